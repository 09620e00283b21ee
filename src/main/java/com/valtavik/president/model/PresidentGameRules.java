/*
 * Holds one game's rule options as flags and numbers. Every field has a getter, and all but
 * maxRounds and aiShouldKeepForSuit have a setter. The constructor sets a base configuration.
 * createRules starts from that base, switches to poker mode and turns most optional plays off.
 * startClock records a wall-clock start time, and appendDescription writes every option out as
 * text. The class uses default serialization, so all of these fields travel with a serialized
 * instance.
 */
package com.valtavik.president.model;

import java.io.Serializable;

public class PresidentGameRules implements Serializable {

	/**
	 * Fixed serialization id; changing it makes rule objects serialized before the change fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -1360880469721361328L;

	private boolean allowToReplayAfterPass;

	/**
	 * Game mode code: the constructor sets 0 and createRules sets 3, which is the value
	 * isPokerMode tests for.
	 */
	private int winType;
	/**
	 * Wall-clock milliseconds; it stays zero until startClock or setClockTime stores a value.
	 */
	private long clockTime;
	private boolean clockWise;
	/**
	 * Fixed at construction with a floor of 5; there is no setter afterwards.
	 */
	private int maxRounds;
	private boolean forceToPlay;
	/**
	 * Set to true at declaration, before the constructor body runs; createRules turns it off
	 * again, as it does passOrEqual and allowRevolution.
	 */
	private boolean allowEqual = true;
	private int numCards;
	private boolean passOrEqual = true;
	private boolean equalSquizz;
	private boolean looserStartNextRound;
	private boolean allowRevolution = true;
	private boolean allowToCutWithJoker;
	private boolean allowToCutWithTwo;
	private boolean allowToCompleteWithJoker;
	private boolean cannotEndWithJoker;
	private boolean cannotEndWithTwo;
	private boolean allowToCompleteWithTwo;
	private boolean allowClearTable;
	private boolean canPlayJokerAlone;
	private boolean canPlayTwoAlone;
	private int maxPresidentStreak;
	private int maxPresidentStreakValue;
	private boolean samePlayerCanReplay;
	private boolean pokerExchange;
	private boolean withRandom;
	private boolean cutWithSameCardNum;
	/**
	 * Declared true and left true by both the constructor and createRules.
	 */
	private boolean revolutionStopFold = true;
	/**
	 * There is no setter, so this keeps its default of false unless deserialization restores
	 * another value.
	 */
	private boolean aiShouldKeepForSuit;

	/** At least 5 rounds are played. */
	public PresidentGameRules(final int maxRounds) {
		// Floors the round count: 3 gives 5, 8 stays 8, and any negative value also gives 5.
		this.maxRounds = Math.max(5, maxRounds);
		this.allowToReplayAfterPass = true;
		// Base configuration: a card count of 54, cutting with jokers or twos allowed, and both
		// playable alone. Fields not set here keep their declared defaults.
		this.numCards = 54;
		this.allowToCutWithJoker = true;
		this.allowToCutWithTwo = true;
		this.canPlayTwoAlone = true;
		this.canPlayJokerAlone = true;
		this.looserStartNextRound = true;
		this.maxPresidentStreak = 1;
		this.maxPresidentStreakValue = 4;
		// Win type 0 makes isPokerMode return false for rules built directly by this constructor.
		this.winType = 0;
	}

	/**
	 * Runs the constructor first, so maxRounds gets the same floor of 5, and numCards, the streak
	 * settings and looserStartNextRound keep the constructor's values. The assignments below
	 * override the rest.
	 */
	public static PresidentGameRules createRules(final int maxRounds) {
		final PresidentGameRules rules = new PresidentGameRules(maxRounds);

		rules.winType = 3;
		// Completing with a joker, cutting, equal plays and revolutions are all switched off,
		// reversing the true values set by the constructor and the declarations.
		rules.allowToCompleteWithJoker = false;
		rules.allowToCutWithTwo = false;
		rules.allowToCutWithJoker = false;
		rules.allowToCutWithTwo = false;
		rules.allowEqual = false;
		rules.equalSquizz = false;
		rules.passOrEqual = false;
		rules.allowRevolution = false;
		// These repeat values the constructor already set (jokers and twos playable alone, replay
		// after pass) or fields that are already false. They change nothing, but they spell out
		// the full poker rule set.
		rules.canPlayJokerAlone = true;
		rules.canPlayTwoAlone = true;
		rules.forceToPlay = false;
		rules.cannotEndWithJoker = false;
		rules.cannotEndWithTwo = false;
		rules.allowToReplayAfterPass = true;

		return rules;

	}

	/**
	 * @return true if the win type is 3, poker
	 */
	public final boolean isPokerMode() {
		return this.winType == 3;
	}

	public final void setAllowToReplayAfterPass(final boolean allowToReplayAfterPass) {
		this.allowToReplayAfterPass = allowToReplayAfterPass;
	}

	public final boolean isAllowToReplayAfterPass() {
		return this.allowToReplayAfterPass;
	}

	public final void setAllowEqual(final boolean allowEqual) {
		this.allowEqual = allowEqual;
	}

	public final boolean isAllowEqual() {
		return this.allowEqual;
	}

	public final int getWinType() {
		return this.winType;
	}

	/**
	 * Setting 3 turns isPokerMode on without the other poker values that createRules applies.
	 */
	public final void setWinType(final int winType) {
		this.winType = winType;
	}

	public final void setAllowRevolution(final boolean allowRevolution) {
		this.allowRevolution = allowRevolution;
	}

	public final boolean isAllowRevolution() {
		return this.allowRevolution;
	}

	public final long getClockTime() {
		return this.clockTime;
	}

	/**
	 * Stamps the current time into clockTime and returns that same value, so the caller and the
	 * rules hold one start instant; calling it again overwrites the value.
	 */
	public final long startClock() {
		this.clockTime = System.currentTimeMillis();
		return this.clockTime;
	}

	public final void setNumCards(final int numCards) {
		this.numCards = numCards;
	}

	public final int getNumCards() {
		return this.numCards;
	}

	public final boolean isClockWise() {
		return this.clockWise;
	}

	public final void setClockWise(final boolean clockWise) {
		this.clockWise = clockWise;
	}

	/**
	 * Replaces the value that startClock stored, without reading the clock.
	 */
	public final void setClockTime(final long clockTime) {
		this.clockTime = clockTime;
	}

	public final int getMaxRounds() {
		return this.maxRounds;
	}

	public final boolean isPassOrEqual() {
		return this.passOrEqual;
	}

	public final void setPassOrEqual(final boolean passOrEqual) {
		this.passOrEqual = passOrEqual;
	}

	public final void setLooserStartNextRound(final boolean looserStartNextRound) {
		this.looserStartNextRound = looserStartNextRound;
	}

	public final boolean isLooserStartNextRound() {
		return this.looserStartNextRound;
	}

	public final boolean isAllowToCutWithJoker() {
		return this.allowToCutWithJoker;
	}

	public final void setAllowToCutWithJoker(final boolean allowToCutWithJoker) {
		this.allowToCutWithJoker = allowToCutWithJoker;
	}

	public final boolean isAllowToCutWithTwo() {
		return this.allowToCutWithTwo;
	}

	public final void setAllowToCutWithTwo(final boolean allowToCutWithTwo) {
		this.allowToCutWithTwo = allowToCutWithTwo;
	}

	public final void setAllowToCompleteWithJoker(final boolean allowToCompleteWithJoker) {
		this.allowToCompleteWithJoker = allowToCompleteWithJoker;
	}

	public final boolean isAllowToCompleteWithJoker() {
		return this.allowToCompleteWithJoker;
	}

	public final void setCannotEndWithJoker(final boolean cannotEndWithJoker) {
		this.cannotEndWithJoker = cannotEndWithJoker;
	}

	public final boolean isCannotEndWithJoker() {
		return this.cannotEndWithJoker;
	}

	public final void setCannotEndWithTwo(final boolean cannotEndWithTwo) {
		this.cannotEndWithTwo = cannotEndWithTwo;
	}

	public final boolean isCannotEndWithTwo() {
		return this.cannotEndWithTwo;
	}

	public final void setAllowToCompleteWithTwo(final boolean allowToCompleteWithTwo) {
		this.allowToCompleteWithTwo = allowToCompleteWithTwo;
	}

	public final boolean isAllowToCompleteWithTwo() {
		return this.allowToCompleteWithTwo;
	}

	public final void setAllowClearTable(final boolean allowClearTable) {
		this.allowClearTable = allowClearTable;
	}

	public final boolean isAllowClearTable() {
		return this.allowClearTable;
	}

	public final boolean isCanPlayJokerAlone() {
		return this.canPlayJokerAlone;
	}

	public final void setCanPlayJokerAlone(final boolean canPlayJokerAlone) {
		this.canPlayJokerAlone = canPlayJokerAlone;
	}

	public final boolean isCanPlayTwoAlone() {
		return this.canPlayTwoAlone;
	}

	public final void setCanPlayTwoAlone(final boolean canPlayTwoAlone) {
		this.canPlayTwoAlone = canPlayTwoAlone;
	}

	/**
	 * No range check is made; the constructor default is 1.
	 */
	public final void setMaxPresidentStreak(final int maxPresidentStreak) {
		this.maxPresidentStreak = maxPresidentStreak;
	}

	public final int getMaxPresidentStreak() {
		return this.maxPresidentStreak;
	}

	/**
	 * No range check is made; the constructor default is 4.
	 */
	public final void setMaxPresidentStreakValue(final int maxPresidentStreakValue) {
		this.maxPresidentStreakValue = maxPresidentStreakValue;
	}

	public final int getMaxPresidentStreakValue() {
		return this.maxPresidentStreakValue;
	}

	public final void setEqualSquizz(final boolean equalSquizz) {
		this.equalSquizz = equalSquizz;
	}

	public final boolean isEqualSquizz() {
		return this.equalSquizz;
	}

	public final boolean isForceToPlay() {
		return this.forceToPlay;
	}

	public final void setForceToPlay(final boolean forceToPlay) {
		this.forceToPlay = forceToPlay;
	}

	public final void setSamePlayerCanReplay(final boolean samePlayerCanReplay) {
		this.samePlayerCanReplay = samePlayerCanReplay;
	}

	public final boolean isSamePlayerCanReplay() {
		return this.samePlayerCanReplay;
	}

	public final void setPokerExchange(final boolean pokerExchange) {
		this.pokerExchange = pokerExchange;
	}

	public final boolean isPokerExchange() {
		return this.pokerExchange;
	}

	public final void setWithRandom(final boolean withRandom) {
		this.withRandom = withRandom;
	}

	public final boolean isWithRandom() {
		return this.withRandom;
	}

	public final void setCutWithSameCardNum(final boolean cutWithSameCardNum) {
		this.cutWithSameCardNum = cutWithSameCardNum;
	}

	public final boolean isCutWithSameCardNum() {
		return this.cutWithSameCardNum;
	}

	public final void setRevolutionStopFold(final boolean revolutionStopFold) {
		this.revolutionStopFold = revolutionStopFold;
	}

	public final boolean isRevolutionStopFold() {
		return this.revolutionStopFold;
	}

	public final boolean isAiShouldKeepForSuit() {
		return this.aiShouldKeepForSuit;
	}

	/**
	 * Appends one "\nname : value" line per field, in its own order rather than declaration order.
	 * The output therefore starts with a newline and follows whatever the builder already holds;
	 * the builder is not cleared. serialVersionUID is the only field left out.
	 */
	public final void appendDescription(final StringBuilder sBuilder) {
		sBuilder.append("\nwinType : ").append(this.winType);
		sBuilder.append("\nclockTime : ").append(this.clockTime);
		sBuilder.append("\nmaxRounds : ").append(this.maxRounds);
		sBuilder.append("\nforceToPlay : ").append(this.forceToPlay);
		sBuilder.append("\nallowToReplayAfterPass : ").append(this.allowToReplayAfterPass);
		sBuilder.append("\nallowEqual : ").append(this.allowEqual);
		sBuilder.append("\nnumCards : ").append(this.numCards);
		sBuilder.append("\nclockWise : ").append(this.clockWise);
		sBuilder.append("\npassOrEqual : ").append(this.passOrEqual);
		sBuilder.append("\nequalSquizz : ").append(this.equalSquizz);
		sBuilder.append("\nlooserStartNextRound : ").append(this.looserStartNextRound);
		sBuilder.append("\nallowRevolution : ").append(this.allowRevolution);
		sBuilder.append("\nallowToCutWithJoker : ").append(this.allowToCutWithJoker);
		sBuilder.append("\nallowToCutWithTwo : ").append(this.allowToCutWithTwo);
		sBuilder.append("\nallowToCompleteWithJoker : ").append(this.allowToCompleteWithJoker);
		sBuilder.append("\nallowToCompleteWithTwo : ").append(this.allowToCompleteWithTwo);
		sBuilder.append("\ncannotEndWithJoker : ").append(this.cannotEndWithJoker);
		sBuilder.append("\ncannotEndWithTwo : ").append(this.cannotEndWithTwo);
		sBuilder.append("\nallowClearTable : ").append(this.allowClearTable);
		sBuilder.append("\ncanPlayTwoAlone : ").append(this.canPlayTwoAlone);
		sBuilder.append("\ncanPlayJokerAlone : ").append(this.canPlayJokerAlone);
		sBuilder.append("\nmaxPresidentStreak : ").append(this.maxPresidentStreak);
		sBuilder.append("\nmaxPresidentStreakValue : ").append(this.maxPresidentStreakValue);
		sBuilder.append("\nsamePlayerCanReplay : ").append(this.samePlayerCanReplay);
		sBuilder.append("\npokerExchange : ").append(this.pokerExchange);
		sBuilder.append("\nwithRandom : ").append(this.withRandom);
		sBuilder.append("\ncutWithSameCardNum : ").append(this.cutWithSameCardNum);
		sBuilder.append("\nrevolutionStopFold : ").append(this.revolutionStopFold);
		sBuilder.append("\naiShouldKeepForSuit : ").append(this.aiShouldKeepForSuit);

	}
}
