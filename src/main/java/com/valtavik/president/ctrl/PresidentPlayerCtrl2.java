/*
 * Declares the calls that scoring and game code make on one player's controller: the player model
 * and hand, whether an AI plays it, which cards to give back or the best cards, and advice on what
 * to play for the current fold splits, with poker-rule and split variants, plus the game event
 * calls inherited from PresidentGameEvents.
 */
package com.valtavik.president.ctrl;

import com.valtavik.president.base.PresidentGameEvents;
import com.valtavik.president.model.AdvicePlayedCards;
import com.valtavik.president.model.AdvicePokerPlayedCards;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentFoldSplit;
import com.valtavik.president.model.PresidentPlayer;

import java.util.LinkedList;
import java.util.List;

public interface PresidentPlayerCtrl2 extends PresidentGameEvents {

	int getNameRes();

	void setNameRes(int nameRes);

	PresidentPlayer getPlayer();

	void addCards(PresidentCard... cards);

	void setHand(List<PresidentCard> hand);

	boolean isAi();

	List<PresidentCard> chooseCardsToGiveBack(int count);

	List<PresidentCard> getBestCards(int count);

	AdvicePlayedCards getPlayAdvice(LinkedList<PresidentFoldSplit> foldSplits);

	AdvicePokerPlayedCards getPokerPlayAdvice(
			LinkedList<PresidentFoldSplit> foldSplits);

	public String getLastAdviceRule();

	boolean usesPokerRules();

	AdvicePlayedCards getSplitAdvice(LinkedList<PresidentFoldSplit> foldSplits);

}
