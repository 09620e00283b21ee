/*
 * Collects statistics for play. Per-player counters track jokers, twos, folds won, cards played
 * and figure usage. Game-wide counters track revolutions and human jumps, alongside a few flags
 * that can only be raised. Callers report events through the record and mark methods and read
 * totals back through the getters. A player with no recorded event reads as 0, except for starting
 * hands, which read as -1. reset clears the counters but keeps two of the flags.
 */
package com.valtavik.president.model;

import com.valtavik.president.ctrl.PresidentPlayerCtrl2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PresidentGameStat implements Serializable {

	private static final long serialVersionUID = -7927171955356009108L;

	/**
	 * Per-player counters keyed by controller; a missing key reads as zero through getCount.
	 */
	private Map<PresidentPlayerCtrl2, Integer> numTwoMap = new HashMap<>(7);
	private Map<PresidentPlayerCtrl2, Integer> numJokerMap = new HashMap<>(7);
	private Map<PresidentPlayerCtrl2, Integer> foldWonMap = new HashMap<>(7);
	private Map<PresidentPlayerCtrl2, Integer> numPlayedCards = new HashMap<>(7);

	// eight counters per player, indexed by figure index minus one
	private Map<PresidentPlayerCtrl2, List<Integer>> pokerFigureMap = new HashMap<>(7);

	private int numRevolution;
	private int numCounterRevolution;
	private int numHumanRevolution;
	private int numHumanCounterRevolution;

	private Map<PresidentPlayerCtrl2, Integer> startingHandMap = new HashMap<>();
	private boolean presidentStreakReset;
	private boolean humanClearTable;
	private boolean hasSimulatedRevolution;
	private int numHumanJumped;
	private int numHumanMakeJumped;

	private boolean hasShownCards;

	public PresidentGameStat() {
		super();
	}

	/**
	 * Clears every per-player map and zeroes the counts, but lowers only two of the four flags.
	 * hasSimulatedRevolution and hasShownCards keep their values across a reset.
	 */
	public final void reset() {
		this.numTwoMap.clear();
		this.numJokerMap.clear();
		this.foldWonMap.clear();
		this.pokerFigureMap.clear();
		this.numPlayedCards.clear();
		this.numRevolution = 0;
		this.numCounterRevolution = 0;
		this.numHumanRevolution = 0;
		this.numHumanCounterRevolution = 0;
		this.startingHandMap.clear();
		this.presidentStreakReset = false;
		this.humanClearTable = false;
		this.numHumanJumped = 0;
		this.numHumanMakeJumped = 0;
	}

	public final void markSimulatedRevolution() {
		this.hasSimulatedRevolution = true;
	}

	public final boolean hasSimulatedRevolution() {
		return this.hasSimulatedRevolution;
	}

	public final void markCardsShown() {
		this.hasShownCards = true;
	}

	public final boolean hasShownCards() {
		return this.hasShownCards;
	}

	public final void markHumanClearTable() {
		this.humanClearTable = true;
	}

	public final boolean isHumanClearTable() {
		return this.humanClearTable;
	}

	public final void markPresidentStreakReset() {
		this.presidentStreakReset = true;
	}

	public final boolean isPresidentStreakReset() {
		return this.presidentStreakReset;
	}

	// ========UTIL===========

	private static void addCount(final Map<PresidentPlayerCtrl2, Integer> map,
	        final PresidentPlayerCtrl2 playerCtrl, final int val) {
		// Treats a missing entry as 0. For example, a player's first addCount of 3 stores 3, and a
		// second call adding 2 stores 5.
		Integer i = map.get(playerCtrl);
		if (i == null) {
			i = 0;
		}
		final int j = i + val;
		map.put(playerCtrl, j);
	}

	private static int getCount(final Map<PresidentPlayerCtrl2, Integer> map,
	        final PresidentPlayerCtrl2 playerCtrl2) {
		final Integer i = map.get(playerCtrl2);
		// The null guard makes an unknown player yield 0 instead of failing when the Integer is
		// unboxed.
		return i == null ? 0 : i;
	}

	// counts the cards of figure type 0 or 13 in each starting hand
	public final void recordStartingHands(final List<PresidentPlayerCtrl2> ranking) {
		// Clearing first drops any player from an earlier call who is not in this ranking.
		this.startingHandMap.clear();
		for (final PresidentPlayerCtrl2 presPlayerCtrl2 : ranking) {
			int count = 0;
			// Reads each hand as it is at call time, so the counts reflect the hands at that
			// moment.
			for (final PresidentCard presidentCard : presPlayerCtrl2.getPlayer().getHand()) {
				if (presidentCard.getFigure().getType() == 0
				        || presidentCard.getFigure().getType() == 13) {
					count++;
				}
			}
			this.startingHandMap.put(presPlayerCtrl2, count);
		}
	}

	public final int getStartingHand(final PresidentPlayerCtrl2 presPlayerCtrl2) {
		final Integer i = this.startingHandMap.get(presPlayerCtrl2);
		if (i == null) {
			// -1 marks a player missing from the last recordStartingHands, which keeps it apart
			// from a recorded count of 0.
			return -1;
		}
		return i;
	}

	public final void recordPlayedCards(final PresidentPlayerCtrl2 playerCtrl,
	        final List<PresidentCard> playedCardList, final boolean revolution) {

		// A null or empty play records nothing, not even a zero card count.
		if (playedCardList != null && !playedCardList.isEmpty()) {
			for (final PresidentCard presidentCard : playedCardList) {
				// Jokers are matched against the non-revolution rank, while twos are matched using
				// the current revolution flag. The else-if counts each card as at most one of the
				// two.
				if (presidentCard.getFigureValue(false) == PresidentCardPackage.JOKER.getNormalRank()) {
					addCount(this.numJokerMap, playerCtrl, 1);
				} else if (presidentCard.getFigureValue(revolution) == PresidentCardPackage.TWO
				        .getNormalRank()) {
					addCount(this.numTwoMap, playerCtrl, 1);
				}
			}
			// Every card in the play adds to the played total, jokers and twos included. For
			// example, a three-card play holding one joker adds 1 joker and 3 played cards.
			final int numCards = playedCardList.size();
			addCount(this.numPlayedCards, playerCtrl, numCards);
		}
	}

	public final void recordFigure(final PresidentPlayerCtrl2 playerCtrl, final int typeUsedIndex) {
		List<Integer> list = this.pokerFigureMap.get(playerCtrl);

		// A player's first recorded figure creates and stores its eight zero counters.
		if (list == null) {
			list = new ArrayList<>(8);
			fillZeros(list);
			this.pokerFigureMap.put(playerCtrl, list);
		}
		// Shifts the 1-based index to a list slot, so index 3 increments slot 2. An index outside
		// 1..8 makes the list access throw IndexOutOfBoundsException.
		final int i = typeUsedIndex - 1;
		list.set(i, list.get(i) + 1);
	}

	public final List<Integer> getPokerFigures(final PresidentPlayerCtrl2 playerCtrl) {
		List<Integer> list = this.pokerFigureMap.get(playerCtrl);
		// For an unknown player a fresh zero list is returned but not stored, so changes made to
		// it are lost. For a known player the stored list itself is returned.
		if (list == null) {
			list = new ArrayList<>(8);
			fillZeros(list);
		}
		return list;
	}

	/**
	 * Appends eight zeros, so the list holds exactly eight entries only if it starts empty.
	 */
	public static void fillZeros(final List<Integer> list) {
		for (int i = 0; i < 8; i++) {
			list.add(0);
		}
	}

	// ============FOLD WON==============
	public final void recordFoldWon(final PresidentPlayerCtrl2 winnerCtrl) {
		addCount(this.foldWonMap, winnerCtrl, 1);
	}

	// ================REVOLUTIONS=============
	public final void recordRevolution(final boolean isHuman) {
		// Every revolution adds to the total and a human one also adds to the human count, so the
		// human count is part of the total.
		this.numRevolution++;
		if (isHuman) {
			this.numHumanRevolution++;
		}
	}

	public final void recordCounterRevolution(final boolean isHuman) {
		this.numCounterRevolution++;
		if (isHuman) {
			this.numHumanCounterRevolution++;
		}
	}

	public final int getNumHumanRevolution() {
		return this.numHumanRevolution;
	}

	public final int getNumHumanCounterRevolution() {
		return this.numHumanCounterRevolution;
	}

	public final int getNumRevolution() {
		return this.numRevolution;
	}

	public final int getNumCounterRevolution() {
		return this.numCounterRevolution;
	}

	public final int getNumJoker(final PresidentPlayerCtrl2 presPlayerCtrl) {
		return getCount(this.numJokerMap, presPlayerCtrl);
	}

	public final int getNumTwo(final PresidentPlayerCtrl2 presPlayerCtrl) {
		return getCount(this.numTwoMap, presPlayerCtrl);
	}

	public final int getNumPlayedCards(final PresidentPlayerCtrl2 presPlayerCtrl) {
		return getCount(this.numPlayedCards, presPlayerCtrl);
	}

	public final int getNumFoldWon(final PresidentPlayerCtrl2 presPlayerCtrl) {
		return getCount(this.foldWonMap, presPlayerCtrl);
	}

	public final int getNumHumanJumped() {
		return this.numHumanJumped;
	}

	public final int getNumHumanMakeJumped() {
		return this.numHumanMakeJumped;
	}

	public final void recordHumanJumped() {
		this.numHumanJumped++;
	}

	public final void recordHumanMakeJumped() {
		this.numHumanMakeJumped++;
	}

}
