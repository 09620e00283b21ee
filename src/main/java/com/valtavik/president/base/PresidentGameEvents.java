/*
 * Declares the callbacks a listener of the President game controller must implement, with no
 * default bodies, so every implementer handles all eleven. Player-related events carry PlayerInfo,
 * fold events carry PresidentFoldSplit values, and dealing and exchange events carry plain counts.
 */
package com.valtavik.president.base;

import com.valtavik.president.model.PlayerInfo;
import com.valtavik.president.model.PresidentFoldSplit;

import java.util.LinkedList;
import java.util.List;

/**
 * Events fired by the game controller to its listeners.
 */
public interface PresidentGameEvents {

	void onGameStart();

	void onCardsDealt(List<PlayerInfo> players);

	void onRoundDealt(int playerCount);

	void onRoundEnd();

	void onSplitFolded(PresidentFoldSplit split);

	void onPlayerFinished(PlayerInfo player, int finishRank);

	void onPlayerPassed(PlayerInfo player);

	void onFoldSplitSelected(PlayerInfo player, LinkedList<PresidentFoldSplit> fold, int endCondition);

	void onRevolutionStart();

	void onRevolutionEnd();

	void onCardsExchanged(int numRound, PlayerInfo first, PlayerInfo last);
}
