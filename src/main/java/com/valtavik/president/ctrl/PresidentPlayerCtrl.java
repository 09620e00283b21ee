/*
 * Links a PresidentPlayer to the game rules and a name resource number, and reacts to game events
 * for that player. onRoundDealt stores the player count and each onPlayerFinished lowers it.
 * onCardsDealt records the other players, and the revolution callbacks and card exchange set or
 * clear underRevolution. Hand ordering and card choice go through MoveRules2 comparators and
 * bestCards. The base gives no advice, so its advice methods return null or an empty rule.
 */
package com.valtavik.president.ctrl;

import com.valtavik.president.base.PresidentGameEvents;
import com.valtavik.president.model.AdvicePlayedCards;
import com.valtavik.president.model.AdvicePokerPlayedCards;
import com.valtavik.president.model.PlayerInfo;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentFoldSplit;
import com.valtavik.president.model.PresidentGameRules;
import com.valtavik.president.model.PresidentPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base player control. By default it gives no advice and ignores most game events.
 */
public class PresidentPlayerCtrl implements PresidentGameEvents, PresidentPlayerCtrl2, Serializable {

	private static final long serialVersionUID = 123224466697914760L;

	private int playerName;
	private PresidentPlayer player;
	private List<PlayerInfo> opponents;
	private PresidentGameRules gameRules;
	/**
	 * Players still in the current round: set by onRoundDealt and lowered by one per
	 * onPlayerFinished, so it is only meaningful after a deal.
	 */
	private int numPlayers;
	/**
	 * Package-private. Set true when a revolution starts and reset on card exchange and when
	 * it ends.
	 */
	boolean underRevolution;


	/**
	 * numPlayers and opponents are not set here; they stay 0 and null until onRoundDealt and
	 * onCardsDealt are called.
	 */
	public PresidentPlayerCtrl(final PresidentPlayer pl, final PresidentGameRules gameRules, final int playerName) {
		this.player = pl;
		this.gameRules = gameRules;
		this.playerName = playerName;
	}

	@Override
	public void onRoundDealt(int numPlayers) {
		// Stores the count given at each deal; onPlayerFinished lowers it by one per finisher.
		this.numPlayers = numPlayers;
	}

	@Override
	public final List<PresidentCard> getBestCards(final int count) {
		// Passes this control itself to MoveRules2, which works out the result.
		return MoveRules2.bestCards(this, count);
	}


	@Override
	public final List<PresidentCard> chooseCardsToGiveBack(final int howMany) {
		// Final entry point; subclasses change which cards are given back by overriding
		// pickCardsToGiveBack instead.
		return pickCardsToGiveBack(howMany);
	}
	
	/**
	 * Returns up to the given number of cards from the sorted copy of the player's hand.
	 */
	protected List<PresidentCard> pickCardsToGiveBack(int howMany) {
		// Sorts a new list, so the order of the player's own hand list is left unchanged.
		final List<PresidentCard> playerCards = new ArrayList<>(this.player.getHand());
		// Reverse of the comparator that setHand uses for the hand, with the same false argument.
		final Comparator<PresidentCard> cardComp = MoveRules2.reverseOrderFor(false);
		Collections.sort(playerCards, cardComp);
		// Math.min keeps subList in range: with 3 cards and howMany 5, all 3 are returned, and
		// howMany 0 gives an empty list. The copy detaches the result from the sorted list.
		List<PresidentCard> toHuman = new ArrayList<>(playerCards.subList(0, Math.min(howMany, playerCards.size())));
		return toHuman;
		
	}

	@Override
	public final PresidentPlayer getPlayer() {
		return this.player;
	}

	@Override
	public final int getNameRes() {
		return this.playerName;
	}

	protected final PresidentGameRules getGameRules() {
		return this.gameRules;
	}

	@Override
	public final void setNameRes(final int nameRes) {
		this.playerName = nameRes;
	}

	@Override
	public String toString() {
		return this.player.toString();
	}



	/**
	 * Adds the given cards to the player's hand.
	 */
	@Override
	public final void addCards(final PresidentCard... cards) {
		// Goes through setHand, so cards already held are skipped and the hand ends up sorted.
		setHand(Arrays.asList(cards));
	}
	
	/**
	 * Adds the cards not yet in the player's hand and sorts the hand.
	 */
	@Override
	public final void setHand(final List<PresidentCard> cards) {
		// Works on the player's live hand list, so cards are added in place. A card passed twice
		// in one call is added once, because contains sees the first copy.
		List<PresidentCard> hand = this.player.getHand();
		for (PresidentCard card : cards) {
			if (!hand.contains(card)) {
				hand.add(card);
			}
		}
		// Sorting after all additions leaves the hand in MoveRules2.orderFor(false) order.
		Collections.sort(this.player.getHand(), MoveRules2.orderFor(false));
	}

	@Override
	public final boolean usesPokerRules() {
		return this.gameRules.isPokerMode();
	}

	protected final boolean isUnderRevolution() {
		return this.underRevolution;
	}
	
	@Override
	public void onGameStart() {
		
	}


	@Override
	public void onCardsDealt(List<PlayerInfo> players) {
		// Copies the list so the caller's list is untouched; remove drops the first element equal
		// to this control's player, if there is one.
		opponents = new ArrayList<>(players);
		opponents.remove(player);
	}

	@Override
	public void onSplitFolded(PresidentFoldSplit playedCards) {
		
	}

	@Override
	public void onPlayerFinished(PlayerInfo playerInfo, int finishRank) {
		// Counts down from the value stored by onRoundDealt; no lower bound is applied.
		numPlayers--;
	}

	@Override
	public void onCardsExchanged(int presidentTotNumOfCards, PlayerInfo maxPlayer, PlayerInfo minPlayer) {
		// Card exchange clears the flag even if onRevolutionEnd was never received.
		this.underRevolution = false;
	}

	@Override
	public void onRoundEnd() {
		
	}

	@Override
	public final void onRevolutionStart() {
		this.underRevolution = true;
	}

	@Override
	public final void onRevolutionEnd() {
		this.underRevolution = false;
	}

	@Override
	public AdvicePlayedCards getPlayAdvice(LinkedList<PresidentFoldSplit> players) {
		// The base gives no advice; getSplitAdvice and getPokerPlayAdvice also return null unless
		// a subclass overrides them.
		return null;
	}

	@Override
	public AdvicePlayedCards getSplitAdvice(LinkedList<PresidentFoldSplit> players) {
		return null;
	}

	@Override
	public void onPlayerPassed(PlayerInfo player) {

	}

	@Override
	public boolean isAi() {
		return false;
	}

	@Override
	public String getLastAdviceRule() {
		return "";
	}

	@Override
	public void onFoldSplitSelected(PlayerInfo player, LinkedList<PresidentFoldSplit> players, int calls) {
		
	}

	@Override
	public AdvicePokerPlayedCards getPokerPlayAdvice(LinkedList<PresidentFoldSplit> players) {
		return null;
	}
}
