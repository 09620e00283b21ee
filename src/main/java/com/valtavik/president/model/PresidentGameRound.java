/*
 * Records the outcome of one finished round: the finish order, each player's score and
 * coefficient, hand sizes and cards played at the end, and counts of revolutions and human-player
 * events. The public constructors copy their maps and lists and read per-player hand size and
 * played-card count from the game context at that moment, so later play does not change the
 * snapshot. createFromOrder builds a bare round scored purely by position. Lookups by player fall
 * back to 0, or to 1 for the coefficient, and appendRanking prints the order with scores for the
 * game log.
 */
package com.valtavik.president.model;

import com.valtavik.president.ctrl.PresidentPlayerCtrl2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PresidentGameRound implements Serializable {
    private static final long serialVersionUID = -7724332047030373630L;

    /**
     * Keyed by the player controller, so lookups depend on its equals and hashCode.
     */
    private Map<PresidentPlayerCtrl2, Integer> scoreMap = new HashMap<PresidentPlayerCtrl2, Integer>();
    /**
     * Stays empty when the constructor receives null, leaving getCoeff at its default of 1.
     */
    private Map<PresidentPlayerCtrl2, Integer> coeffMap = new HashMap<PresidentPlayerCtrl2, Integer>();
    private Map<PresidentPlayerCtrl2, Integer> handSizeOnEnd = new HashMap<PresidentPlayerCtrl2, Integer>();
    private Map<PresidentPlayerCtrl2, Integer> numPlayedCards = new HashMap<PresidentPlayerCtrl2, Integer>();
    
    private boolean replayMode;

    /**
     * Index 0 is first in the ranking, printed as position 1.
     */
    private LinkedList<PresidentPlayerCtrl2> playerOrder;
    private int numRevolution;
    private int numCounterRevolution;

    private int numHumanJokers;
    private int numHumanTwos;
    private int humanRevolution;
    private int humanCounterRev;
    private boolean isPresidentStreakReset;
    private List<ExchangeHistory> exchangeHistory;
    private boolean humanClearTable;

    private int numHumanJumped;
    private int numHumanMakeJumped;
    /**
     * Empty after the shorter public constructor, a copy after the longer one, and null in a round
     * from createFromOrder.
     */
    private List<Integer> humanPokerCombinationStats;
    /**
     * Zero unless the longer constructor sets it.
     */
    private int malus;
    
    /**
     * The parameter order places numHumanTwos before numHumanJokers. Replay mode is taken from the
     * context at construction.
     */
    public PresidentGameRound(final PresidentGameContext gameContext, final List<PresidentPlayerCtrl2> playerOrder,
            final Map<PresidentPlayerCtrl2, Integer> scoreMap, final Map<PresidentPlayerCtrl2, Integer> coeffMap,
            final List<ExchangeHistory> exchangeHistory,
            final int numRevolution, final int numCounterRevolution,
            final int numHumanTwos, final int numHumanJokers,
            final int humanRevolution, final int humanCounterRev,
            final boolean presidentStreakReset,
            final boolean humanClearTable,
            final int numHumanJumped, final int numHumanMakeJumped) {
        super();
        replayMode = gameContext.isReplayMode();
        this.playerOrder = new LinkedList<PresidentPlayerCtrl2>(playerOrder);
        this.numRevolution = numRevolution;
        this.numCounterRevolution = numCounterRevolution;
        this.scoreMap = new HashMap<PresidentPlayerCtrl2, Integer>(scoreMap);
        if (coeffMap != null) {
            this.coeffMap = new HashMap<PresidentPlayerCtrl2, Integer>(coeffMap);
        }
        this.numHumanJokers = numHumanJokers;
        this.numHumanTwos = numHumanTwos;
        this.humanRevolution = humanRevolution;
        this.humanCounterRev = humanCounterRev;
        this.isPresidentStreakReset = presidentStreakReset;
        this.exchangeHistory = new ArrayList<ExchangeHistory>(exchangeHistory);
        this.humanClearTable = humanClearTable;
        this.numHumanJumped = numHumanJumped;
        this.numHumanMakeJumped = numHumanMakeJumped;
        
        this.humanPokerCombinationStats = new ArrayList<Integer>(8);
        
        // Captured now from live hands and game stats; players missing from the order read 0 from
        // the getters.
        for (PresidentPlayerCtrl2 player : playerOrder) {
            handSizeOnEnd.put(player, player.getPlayer().getHandSize());
            numPlayedCards.put(player, gameContext.getGameStat().getNumPlayedCards(player));
        }
    }

    /**
     * Scores each player by position as size minus index minus one, e.g. four players score 3, 2,
     * 1 and 0; indexOf uses equals, so a player listed twice gets the score of its first place.
     * Replay mode stays false and the exchange history and poker stats stay null.
     */
    private PresidentGameRound(final List<PresidentPlayerCtrl2> playerOrder) {
        super();
        this.playerOrder = new LinkedList<PresidentPlayerCtrl2>(playerOrder);
        for (PresidentPlayerCtrl2 player : playerOrder) {
            scoreMap.put(player, playerOrder.size() - playerOrder.indexOf(player) - 1);
        }
    }

    public PresidentGameRound(PresidentGameContext gameContext, List<PresidentPlayerCtrl2> playerOrder,
            Map<PresidentPlayerCtrl2, Integer> scoreMap, Map<PresidentPlayerCtrl2, Integer> coeffMap, List<ExchangeHistory> exchangeHistory,
            List<Integer> pokerStats, int malus,
            final int numRevolution, final int numCounterRevolution,
            final int numHumanTwos, final int numHumanJokers,
            final int humanRevolution, final int humanCounterRev,
            final boolean presidentStreakReset,
            final boolean humanClearTable,
            final int numHumanJumped, final int numHumanMakeJumped) {
        // Delegates first, then replaces the empty poker stats list with a copy of pokerStats; a
        // null pokerStats throws NullPointerException from the ArrayList constructor.
        this(gameContext, playerOrder, scoreMap, coeffMap, exchangeHistory,
                numRevolution, numCounterRevolution, numHumanTwos, numHumanJokers, humanRevolution, humanCounterRev,
                presidentStreakReset, humanClearTable, numHumanJumped, numHumanMakeJumped);
        this.humanPokerCombinationStats = new ArrayList<Integer>(pokerStats);
        this.malus = malus;
    }
    
    public final List<Integer> getHumanPokerCombinationStats() {
        return humanPokerCombinationStats;
    }

    public static PresidentGameRound createFromOrder(final List<PresidentPlayerCtrl2> playerOrder) {
        return new PresidentGameRound(playerOrder);
    }

    /**
     * Returns the stored coefficient, or 1 for a player with no entry.
     */
    public final int getCoeff(final PresidentPlayerCtrl2 key) {
        int result = 1;
        if (coeffMap != null && coeffMap.get(key) != null) {
            result = coeffMap.get(key);
        }
        return result;
    }

    public final boolean isPresidentStreakReset() {
        return isPresidentStreakReset;
    }

    public final int getNumCounterRevolution() {
        return numCounterRevolution;
    }

    public final int getNumRevolution() {
        return numRevolution;
    }

    public final LinkedList<PresidentPlayerCtrl2> getPlayerOrder() {
        return playerOrder;
    }

    public final int getNumHumanJokers() {
        return numHumanJokers;
    }

    public final List<ExchangeHistory> getExchangeHistory() {
        return exchangeHistory;
    }

    public final int getNumHumanTwos() {
        return numHumanTwos;
    }

    public final int getHumanRevolution() {
        return humanRevolution;
    }

    public final int getHumanCounterRev() {
        return humanCounterRev;
    }

    public final int getNumHumanJumped() {
        return numHumanJumped;
    }

    public final int getNumHumanMakeJumped() {
        return numHumanMakeJumped;
    }

    public final int getMalus() {
        return malus;
    }

    public final boolean isReplayMode() {
        return replayMode;
    }

    /**
     * Positions run from 1, each line like 1. name : score, using getScore so unscored players
     * show 0.
     */
    public final void appendRanking(final StringBuilder result) {
        result.append("\nRanking : ");
        for (int i = 1, iLimit = playerOrder.size(); i <= iLimit; ++i) {
            result.append("\n");
            result.append(i);
            result.append(". ");
            result.append(playerOrder.get(i - 1).getPlayer().getShortName());
            result.append(" : ");
            result.append(getScore(playerOrder.get(i-1)));
        }
    }

    /**
     * Unboxes the stored score, giving 0 for a player with no entry instead of failing.
     */
    public final int getScore(final PresidentPlayerCtrl2 player) {
        Integer result = scoreMap.get(player);
        return result == null ? 0 : result.intValue();
    }

    /**
     * Same fallback of 0 for counts captured at construction; createFromOrder leaves these maps
     * empty.
     */
    public final int getNumPlayedCards(final PresidentPlayerCtrl2 player) {
        Integer result = numPlayedCards.get(player);
        return result == null ? 0 : result.intValue();
    }

    public final int getHandSizeOnEnd(final PresidentPlayerCtrl2 player) {
        Integer result = handSizeOnEnd.get(player);
        return result == null ? 0 : result.intValue();
    }
}
