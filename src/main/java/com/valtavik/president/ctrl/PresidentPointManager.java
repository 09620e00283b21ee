/*
 * Keeps a game's running scores per player and turns each finished round into a
 * PresidentGameRound, picking the scoring rule by the rules' win type: 0 scores finish order, 1
 * the figure points left in hand, 2 the cards left, 3 the cards left times a hand-size multiplier.
 * recordGameRound builds and stores the round and adds to the running maps. It then rebuilds the
 * leaders, the standing order and the ranked positions, and calls computePoints once the context
 * reports the game finished. computePoints turns the stored rounds and counters into a point total
 * and an Advice of labelled parts. simulateRound runs the same builders without touching the
 * running maps, and undoLastRound takes the last round back off.
 */
package com.valtavik.president.ctrl;

import com.valtavik.president.model.Advice;
import com.valtavik.president.model.ExchangeHistory;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentGameContext;
import com.valtavik.president.model.PresidentGameRound;
import com.valtavik.president.model.PresidentGameRules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Serializable, so the score state is serialized together with the player controllers and rounds
 * it holds, and that works only if those objects are serializable too.
 */
public class PresidentPointManager implements Serializable {


    private static final long serialVersionUID = -3537607970710809343L;
    /**
     * Running score per player over all recorded rounds; a higher score is better only under win
     * type 0.
     */
    private Map<PresidentPlayerCtrl2, Integer> scoreMap;
    /**
     * Per player, how many recorded rounds they finished first (type 0) or ended with an empty
     * hand (other types).
     */
    private Map<PresidentPlayerCtrl2, Integer> numPresidentMap;
    /**
     * Per player, how many recorded rounds they ended in the last slot of the round's order.
     */
    private Map<PresidentPlayerCtrl2, Integer> numHomelessMap;
    /**
     * Rank from 1 after each recorded round, with tied scores sharing a rank.
     */
    private Map<PresidentPlayerCtrl2, Integer> playerPositionMap;
    /**
     * Players tied on the best running score, rebuilt by recordGameRound.
     */
    private List<PresidentPlayerCtrl2> leaders;
    /**
     * Scored players sorted from best to worst running score for the current win type;
     * undoLastRound and getScoreDifference read it by index.
     */
    private LinkedList<PresidentPlayerCtrl2> playerOrderedList;
    /**
     * Stays null, and computedPoints 0, until computePoints first runs.
     */
    private Advice computedPointAdvice;
    private int computedPoints;
    /**
     * Rounds in recording order; computePoints scores each one and undoLastRound removes from the
     * end.
     */
    private LinkedList<PresidentGameRound> gameRoundList;

    public PresidentPointManager() {
        this.scoreMap = new HashMap<PresidentPlayerCtrl2, Integer>();
        this.numPresidentMap = new HashMap<PresidentPlayerCtrl2, Integer>();
        this.numHomelessMap = new HashMap<PresidentPlayerCtrl2, Integer>();
        this.playerPositionMap = new HashMap<PresidentPlayerCtrl2, Integer>();
        this.leaders = new ArrayList<PresidentPlayerCtrl2>();
        this.playerOrderedList = new LinkedList<PresidentPlayerCtrl2>();
        this.computedPointAdvice = null;
        this.gameRoundList = new LinkedList<PresidentGameRound>();
    }

    /**
     * The controller at index 0 of the list is taken as the local player, and the round's stats
     * are read for it. A win type outside 0 to 3 stores no round and leaves the leaders as they
     * were, but the standing order and positions are still rebuilt.
     */
    public final void recordGameRound(final PresidentGameCtrl ctrl) {

        final PresidentGameContext context;
        PresidentGameRound gameRound;

        context = ctrl.getGameContext();
        gameRound = null;

        final PresidentPlayerCtrl2 localPlayer = ctrl.getCtrlList().get(0);
        final int winType = context.getGameRules().getWinType();
        switch (winType) {
        case 0:
            gameRound = buildPositionRound(localPlayer, context, false);
            break;
        case 1:
            gameRound = buildGroupRound(localPlayer, context, false);
            break;
        case 2:
            gameRound = buildCardCountRound(localPlayer, context, false);
            break;
        case 3:
            gameRound = buildTierRound(localPlayer, context, false);
            break;
        }

        if (gameRound != null) {
            gameRoundList.add(gameRound);
        }

        // Starts at the largest int so that under types 1 to 3 the first entry always becomes the
        // lowest score seen.
        int score = Integer.MAX_VALUE;
        switch (winType) {
        case 0:
            // Under type 0 the highest score leads; starting at -1 lets the first score of 0 or
            // more take the lead.
            int maxScore = -1;
            leaders.clear();
            // Ties keep every equal player: with scores 9, 9 and 4 both players on 9 lead.
            for (final Map.Entry<PresidentPlayerCtrl2, Integer> entry : scoreMap
                    .entrySet()) {
                if (maxScore < entry.getValue()) {
                    leaders.clear();
                    leaders.add(entry.getKey());
                    maxScore = entry.getValue();
                }
                else if (maxScore == entry.getValue()) {
                    leaders.add(entry.getKey());

                }
            }
            break;
        // Types 1 to 3 count points or cards left in hand, so the lowest total leads.
        case 1:
            leaders.clear();
            for (final Map.Entry<PresidentPlayerCtrl2, Integer> entry : scoreMap
                    .entrySet()) {
                if (score > entry.getValue()) {
                    leaders.clear();
                    leaders.add(entry.getKey());
                    score = entry.getValue();
                }
                else if (score == entry.getValue()) {
                    leaders.add(entry.getKey());

                }
            }
            break;
        case 2:
            leaders.clear();
            for (final Map.Entry<PresidentPlayerCtrl2, Integer> entry : scoreMap
                    .entrySet()) {
                if (score > entry.getValue()) {
                    leaders.clear();
                    leaders.add(entry.getKey());
                    score = entry.getValue();
                }
                else if (score == entry.getValue()) {
                    leaders.add(entry.getKey());

                }
            }
            break;
        case 3:
            leaders.clear();
            for (final Map.Entry<PresidentPlayerCtrl2, Integer> entry : scoreMap
                    .entrySet()) {
                if (score > entry.getValue()) {
                    leaders.clear();
                    leaders.add(entry.getKey());
                    score = entry.getValue();
                }
                else if (score == entry.getValue()) {
                    leaders.add(entry.getKey());

                }
            }
            break;
        }

        // Rebuilt from the map's keys each time, so only players that already have a score appear.
        playerOrderedList = new LinkedList<PresidentPlayerCtrl2>(scoreMap
                .keySet());
        // Type 0 multiplies by -1 to sort in descending order; the other types sort in ascending
        // order. With scores A 7 and B 3 under type 0, -1 * (7 - 3) = -4, so A comes first.
        Collections.sort(playerOrderedList, new Comparator<PresidentPlayerCtrl2>() {
            @Override
            public int compare(final PresidentPlayerCtrl2 ctrl1,
                    final PresidentPlayerCtrl2 ctrl2) {
                final int a1 = scoreMap.get(ctrl1);
                final int a2 = scoreMap.get(ctrl2);
                return ((winType == 0) ? -1
                        : 1)
                        * (a1 - a2);
            }
        });
        // Positions are read off the sorted list, so this must come after the sort.
        updatePlayerPositions();

        // Points are computed only once the context reports the game over, and they cover every
        // round recorded by then.
        if (context.isFinished()) {
            computePoints(ctrl);
        }
    }

    /**
     * Walks the sorted standing and moves to the next rank only when the score changes: scores 10,
     * 10 and 7 give ranks 1, 1 and 2. Because lastScore starts at -1, a first score of -1 would
     * get rank 0.
     */
    private void updatePlayerPositions() {
        int lastScore = -1;
        int pos = 0;
        for (final PresidentPlayerCtrl2 p : playerOrderedList) {
            final int score = getScore(p);
            if (score != lastScore) {
                pos++;
                lastScore = score;
            }
            playerPositionMap.put(p, pos);
        }
    }

    /**
     * With n finishers the first earns n-1 and the last 0, so four players get 3, 2, 1 and 0. When
     * simulation is true only the returned round carries these scores, and the running maps stay
     * untouched.
     */
    private PresidentGameRound buildPositionRound(
            final PresidentPlayerCtrl2 localPlayer,
            final PresidentGameContext context, boolean simulation) {
        final List<PresidentPlayerCtrl2> roundFinishOrder = context
                .getRoundFinishOrder();
        final Map<PresidentPlayerCtrl2, Integer> scoreRefMap = new HashMap<PresidentPlayerCtrl2, Integer>();

        int pos = roundFinishOrder.size() - 1;
        for (final PresidentPlayerCtrl2 p : roundFinishOrder) {

            // The first finisher is counted as president.
            if (pos == roundFinishOrder.size() - 1 && !simulation) {
                addScore(p, numPresidentMap, 1);
            }
            if (!simulation) {
                addScore(p, scoreMap, pos);
            }
            scoreRefMap.put(p, pos);
            pos--;
        }

        // The guard keeps get(size - 1) off an empty list; the last finisher is counted as
        // homeless.
        if (!roundFinishOrder.isEmpty() && !simulation) {
            addScore(roundFinishOrder.get(roundFinishOrder.size() - 1),
                    numHomelessMap, 1);
        }

        return createRound(context, localPlayer, roundFinishOrder, scoreRefMap);

    }

    /**
     * Passes null for the tier map. Every stat comes from the context's game statistics, and the
     * two and joker counts are taken for the local player.
     */
    private static PresidentGameRound createRound(
            final PresidentGameContext context,
            final PresidentPlayerCtrl2 localPlayer,
            final List<PresidentPlayerCtrl2> roundFinishOrder,
            final Map<PresidentPlayerCtrl2, Integer> scoreRefMap) {
        return new PresidentGameRound(
                context,
                roundFinishOrder,
                scoreRefMap,
                null,
                context.getExchangeHistory(),
                context.getGameStat().getNumRevolution(),
                context.getGameStat().getNumCounterRevolution(),
                context.getGameStat().getNumTwo(localPlayer),
                context.getGameStat().getNumJoker(localPlayer),
                context.getGameStat().getNumHumanRevolution(),
                context.getGameStat().getNumHumanCounterRevolution(),
                context.getGameStat().isPresidentStreakReset(),
                context.getGameStat().isHumanClearTable(),
                context.getGameStat().getNumHumanJumped(),
                context.getGameStat().getNumHumanMakeJumped());
    }

    /**
     * Scores the cards left times a multiplier: 0 to 6 cards count x1, 7 to 10 count x2 and more
     * than 10 count x3, so 8 cards give 16 and 12 give 36. An empty hand scores 0 and counts as
     * president. The multipliers go into the round as its tier map.
     */
    private PresidentGameRound buildTierRound(
            final PresidentPlayerCtrl2 localPlayer,
            final PresidentGameContext context, boolean simulation) {
        final Map<PresidentPlayerCtrl2, Integer> scoreRefMap = new HashMap<PresidentPlayerCtrl2, Integer>();
        final Map<PresidentPlayerCtrl2, Integer> tierRefMap = new HashMap<PresidentPlayerCtrl2, Integer>();
        final List<PresidentPlayerCtrl2> roundFinishOrder = context
                .getRoundFinishOrder();
        int counterCount = 0;
        for (final PresidentPlayerCtrl2 p : roundFinishOrder) {
            final int score;
            int penality;
            int handSize = p.getPlayer().getHandSize();
            if (handSize >= 7 && handSize <= 10) {
                penality = 2;
            }
            else if (handSize > 10) {
                penality = 3;
            }
            else {
                penality = 1;
            }
            tierRefMap.put(p, penality);
            score = handSize * penality;
            if (!simulation) {
                addScore(p, scoreMap, score);
            }
            scoreRefMap.put(p, score);
            if (handSize == 0 && !simulation) {
                addScore(p, numPresidentMap, 1);
            }
            // Keeps the multiplier of the last player in finish order who is not an AI and holds
            // more than 6 cards; 0 if there is none.
            if (!p.isAi() && penality > 1) {
                counterCount = penality;
            }
        }
        // Sorts the finish-order list in place by cards left, fewest first. Collections.sort is
        // stable, so players with equal hands keep their finish order.
        Collections.sort(roundFinishOrder, new Comparator<PresidentPlayerCtrl2>() {
            @Override
            public int compare(PresidentPlayerCtrl2 plc1,
                    PresidentPlayerCtrl2 plc2) {
                return plc1.getPlayer().getHandSize()
                        - plc2.getPlayer().getHandSize();
            }
        });

        // Expects at least one player. The last entry, the largest hand or the later finisher
        // among equal hands, is counted as homeless.
        if (!simulation) {
            addScore(roundFinishOrder.get(roundFinishOrder.size() - 1),
                    numHomelessMap, 1);
        }

        // Unlike createRound, this passes the tier map, the local player's poker figures and
        // counterCount.
        return new PresidentGameRound(context, roundFinishOrder, scoreRefMap,
                tierRefMap, context.getExchangeHistory(),
                context.getGameStat().getPokerFigures(localPlayer), counterCount,
                context.getGameStat().getNumRevolution(),
                context.getGameStat().getNumCounterRevolution(),
                context.getGameStat().getNumTwo(localPlayer),
                context.getGameStat().getNumJoker(localPlayer),
                context.getGameStat().getNumHumanRevolution(),
                context.getGameStat().getNumHumanCounterRevolution(),
                context.getGameStat().isPresidentStreakReset(),
                context.getGameStat().isHumanClearTable(),
                context.getGameStat().getNumHumanJumped(),
                context.getGameStat().getNumHumanMakeJumped());
    }

    /**
     * Uses the same rule choice as recordGameRound but never changes scores, president counts or
     * homeless counts, and returns null for a win type outside 0 to 3. The card-count, group and
     * tier builders still sort the context's finish-order list.
     */
    public final PresidentGameRound simulateRound(
            final PresidentGameContext context,
            final PresidentPlayerCtrl2 ctrlPlayer) {

        PresidentGameRound gameRound = null;

        switch (context.getGameRules().getWinType()) {
        case 0:
            gameRound = buildPositionRound(ctrlPlayer, context, true);
            break;
        case 1:
            gameRound = buildGroupRound(ctrlPlayer, context, true);
            break;
        case 2:
            gameRound = buildCardCountRound(ctrlPlayer, context, true);
            break;
        case 3:
            gameRound = buildTierRound(ctrlPlayer, context, true);
            break;
        }

        return gameRound;
    }

    /**
     * Scores each player by cards left in hand, so lower is better; an empty hand scores 0 and
     * counts as president. The list is then sorted with the fewest cards first. The last entry,
     * holding the most cards, is counted as homeless, which needs at least one player.
     */
    private PresidentGameRound buildCardCountRound(
            final PresidentPlayerCtrl2 localPlayer,
            final PresidentGameContext context, boolean simulation) {
        final List<PresidentPlayerCtrl2> roundFinishOrder = context
                .getRoundFinishOrder();
        final Map<PresidentPlayerCtrl2, Integer> scoreRefMap = new HashMap<PresidentPlayerCtrl2, Integer>();

        for (final PresidentPlayerCtrl2 p : roundFinishOrder) {
            if (!simulation) {
                addScore(p, scoreMap, p.getPlayer().getHandSize());
            }
            scoreRefMap.put(p, p.getPlayer().getHandSize());
            if (p.getPlayer().getHandSize() == 0 && !simulation) {
                addScore(p, numPresidentMap, 1);
            }
        }

        Collections.sort(roundFinishOrder,
                new Comparator<PresidentPlayerCtrl2>() {
                    @Override
                    public int compare(PresidentPlayerCtrl2 plc1,
                            PresidentPlayerCtrl2 plc2) {
                        return plc1.getPlayer().getHandSize()
                                - plc2.getPlayer().getHandSize();
                    }
                });

        if (!simulation) {
            addScore(roundFinishOrder.get(roundFinishOrder.size() - 1),
                    numHomelessMap, 1);
        }

        return createRound(context, localPlayer, roundFinishOrder, scoreRefMap);
    }

    /**
     * Scores each player by the sum of the normal points of the figures still in hand. An empty
     * hand adds 0, so that player still gets an entry in both maps and sorts with a total of 0.
     * counts holds only this round's totals and becomes the round's score map.
     */
    private PresidentGameRound buildGroupRound(
            final PresidentPlayerCtrl2 localPlayer,
            final PresidentGameContext context, boolean simulation) {
        final Map<PresidentPlayerCtrl2, Integer> counts = new HashMap<PresidentPlayerCtrl2, Integer>();
        final List<PresidentPlayerCtrl2> roundFinishOrder = context
                .getRoundFinishOrder();
        for (final PresidentPlayerCtrl2 p : roundFinishOrder) {
            for (final PresidentCard card : p.getPlayer().getHand()) {
                if (!simulation) {
                    addScore(p, scoreMap, card.getFigure().getNormalPoints());
                }
                addScore(p, counts, card.getFigure().getNormalPoints());
            }
            if (p.getPlayer().getHandSize() == 0) {
                if (!simulation) {
                    addScore(p, numPresidentMap, 1);
                    addScore(p, scoreMap, 0);
                }
                addScore(p, counts, 0);
            }
        }

        // A missing total sorts to the end; otherwise the fewest points come first, so the last
        // entry, the highest total, is counted as homeless.
        Collections.sort(roundFinishOrder,
                new Comparator<PresidentPlayerCtrl2>() {
                    @Override
                    public int compare(PresidentPlayerCtrl2 plc1,
                            PresidentPlayerCtrl2 plc2) {
                        final Integer plc1Count = counts.get(plc1);
                        final Integer plc2Count = counts.get(plc2);
                        if (plc1Count == null)
                            return 1;
                        if (plc2Count == null)
                            return -1;
                        return plc1Count - plc2Count;
                    }
                });

        if (!simulation) {
            addScore(roundFinishOrder.get(roundFinishOrder.size() - 1),
                    numHomelessMap, 1);
        }

        return createRound(context, localPlayer, roundFinishOrder, counts);
    }

    /**
     * Needs at least one stored round, since removeLast throws NoSuchElementException on an empty
     * list. It walks the current standing order for as many entries as the removed round had. The
     * first entry loses one president count, each entry loses that round's score for it, and the
     * last loses one homeless count if it has an entry. Leaders, standing order and positions are
     * not rebuilt here.
     */
    public final void undoLastRound() {
        final PresidentGameRound lastRound;

        lastRound = gameRoundList.removeLast();

        final int roundSize;
        roundSize = lastRound.getPlayerOrder().size();

        for (int i = 0; i < roundSize; i++) {
            final PresidentPlayerCtrl2 ctrl;
            ctrl = playerOrderedList.get(i);
            if (i == 0) {
                subtractScore(ctrl, numPresidentMap, 1);
            }
            subtractScore(ctrl, scoreMap, lastRound.getScore(ctrl));

            if (numHomelessMap.get(ctrl) != null && i == roundSize - 1) {
                subtractScore(ctrl, numHomelessMap, 1);
            }
        }
    }

    /**
     * Compares the local player with the best other player in the standing: the leader, or the
     * runner-up when the local player leads. The sign is flipped for types other than 0, so a
     * positive result means ahead. Under type 1 with 12 points against a leader on 8 it gives -1 *
     * (12 - 8) = -4. Needs the local player in the score map and at least two players in the
     * standing.
     */
    public final int getScoreDifference(final PresidentGameRules rules,
            final PresidentPlayerCtrl2 localPlayer) {

        final int localPlayerScore;
        int opponentScore;
        final Integer plr;
        int idx;

        plr = scoreMap.get(localPlayer);
        localPlayerScore = plr;

        opponentScore = 0;
        idx = playerOrderedList.indexOf(localPlayer);
        if (idx == 0) {
            opponentScore = scoreMap.get(playerOrderedList.get(1));
        }
        else {
            opponentScore = scoreMap.get(playerOrderedList.get(0));
        }

        return (rules.getWinType() == 0 ? 1 : -1)
                * (localPlayerScore - opponentScore);
    }

    /**
     * Fills a fresh Advice with one labelled entry per part, keyed by message names. Shown cards,
     * a simulated revolution or fewer than two rounds give 0 points and a single reason entry.
     * Otherwise the total adds a leader bonus, per-round place, streak and bonus scores, a
     * revolution score, an average-score bonus, and a plus or minus for holding the most president
     * or homeless counts.
     */
    public final void computePoints(final PresidentGameCtrl ctrl) {
        final PresidentPlayerCtrl2 localPlayer;
        boolean isWinPosition;
        int lastPos;
        int localPlayerA;
        Integer localPlayerB;
        int score;
        int wonRounds;
        int globalPosScore;
        int globalBonusScore;
        int globalRevolutionScore;
        final int globalScore;
        int localPlayerMaxPresident;
        int loser;
        final int LEADER_BASE_SCORE = 25;

        final int numRounds;
        numRounds = gameRoundList.size();
        computedPointAdvice = new Advice();

        if (ctrl.getGameContext().getGameStat().hasShownCards()) {
            computedPointAdvice.add("points_has_shown_cards");
            computedPoints = 0;
            return;
        }
        if (ctrl.getGameContext().getGameStat().hasSimulatedRevolution()) {
            computedPointAdvice.add("points_has_simulated_rev");
            computedPoints = 0;
            return;
        }
        if (numRounds < 2) {
            computedPointAdvice.add("points_not_enough_rounds");
            computedPoints = 0;
            return;
        }

        localPlayer = ctrl.getCtrlList().get(0);
        final int winType = ctrl.getGameRules().getWinType();
        isWinPosition = (winType == 0);

        globalScore = 0;
        score = 0;
        // Leading or sharing the lead is worth 25. A sole leader adds max(5, 3 * (own - best
        // other) / rounds), where the best other score counts only above 0. Under type 0, 20
        // against 14 over 3 rounds adds 3 * 6 / 3 = 6, for 31. Under types 1 to 3 the sole leader
        // has the lowest score, so the difference is negative and the floor of 5 applies.
        if (leaders.contains(localPlayer)) {
            score = LEADER_BASE_SCORE;
            if (leaders.size() == 1) {
                localPlayerA = 0;
                localPlayerB = 0;
                loser = 0;
                for (final Map.Entry<PresidentPlayerCtrl2, Integer> entry : scoreMap
                        .entrySet()) {
                    if (entry.getKey() != localPlayer) {
                        localPlayerB = entry.getValue();
                        if (localPlayerB != null
                                && localPlayerB.intValue() > loser) {
                            loser = localPlayerB.intValue();
                        }
                    }
                    else {
                        localPlayerA = entry.getValue();
                    }
                }

                score += Math.max(5, 3 * (localPlayerA - loser) / numRounds);
                computedPointAdvice.addPair("points_win_alone",
                        Integer.toString(score));
            } else {
                computedPointAdvice.addPair("points_win",
                        Integer.toString(LEADER_BASE_SCORE));
            }
        }

        final float numPlayers;
        // Held as a float, so pos is compared against it as a float; small int positions convert
        // exactly.
        numPlayers = ctrl.getCtrlList().size();

        globalBonusScore = 0;
        lastPos = -1;
        globalPosScore = 0;
        globalRevolutionScore = 0;
        for (final PresidentGameRound gameRound : gameRoundList) {
            final int posNumber;

            int posScore = 0;

            posNumber = gameRound.getPlayerOrder().size();
            int pos = -1;
            int scoreRef = -1;
            int i;
            // Finds the local player's place in the round's stored order, with equal round scores
            // sharing the index of the first of them: for scores 9, 6, 6, 0 with the local player
            // third, pos is 1. If the local player is absent, pos becomes -1.
            for (i = 0; i < posNumber; i++) {
                final PresidentPlayerCtrl2 plc = gameRound.getPlayerOrder()
                        .get(i);
                if (scoreRef != gameRound.getScore(plc)) {
                    scoreRef = gameRound.getScore(plc);
                    pos = i;
                }
                if (plc == localPlayer) {
                    break;
                }
            }
            // local player not part of this round
            if (i == posNumber) {
                pos = -1;
            }
            // The top two places score +5 and +3, and the last two -3 and -5, counted from the
            // player total. The first matching branch wins, so with 3 players place 1 scores +3,
            // not -3.
            if (pos == 0) {
                posScore = 5;
            }
            else if (pos == 1) {
                posScore = 3;
            }
            else if (pos == numPlayers - 2) {
                posScore = -3;
            }
            else if (pos == numPlayers - 1) {
                posScore = -5;
            }
            // Under type 0, when the previous round placed the local player and this round does
            // not reset the president streak, the change of place is added: moving from place 3 to
            // place 1 gives +2, and from 0 to 2 gives -2.
            if (lastPos != -1 && !gameRound.isPresidentStreakReset()
                    && isWinPosition) {
                if (lastPos > pos) {
                    posScore += (lastPos - pos);
                }
                else if (lastPos < pos) {
                    posScore -= (pos - lastPos);
                }
            }
            else if (winType == 3
                    && ctrl.getGameRules().isPokerExchange()
                    && gameRound.getExchangeHistory() != null
                    && !gameRound.getExchangeHistory().isEmpty()) {
                // Otherwise, under type 3 with poker exchange, the round's first exchange decides:
                // having given it adds the player count minus one, and having received it
                // subtracts the current place.
                if (((ExchangeHistory) gameRound.getExchangeHistory().get(0)).getGiver() == localPlayer.getPlayer()) {
                    posScore += numPlayers - 1;
                }
                else if (((ExchangeHistory) gameRound.getExchangeHistory().get(0)).getRecipient() == localPlayer
                        .getPlayer()) {
                    posScore -= pos;
                }
            }

            // With no twos or jokers counted for the round, first place earns +15, second +8 and
            // any other place but last +2. More than one costs 5 per card in last place and 2 per
            // card one place above last; exactly one changes nothing.
            if (gameRound
                    .getNumHumanTwos()
                    + gameRound.getNumHumanJokers() == 0) {
                if (pos == 0) {
                    globalBonusScore += 15;
                } else if (pos == 1) {
                    globalBonusScore += 8;
                } else if (pos != numPlayers - 1) {
                    globalBonusScore += 2;
                }
            } else if (gameRound.getNumHumanTwos()
                    + gameRound.getNumHumanJokers() > 1) {
                if (pos == numPlayers - 1) {
                    globalBonusScore -= 5 * (gameRound.getNumHumanTwos()
                            + gameRound.getNumHumanJokers());
                } else if (pos == numPlayers - 2) {
                    globalBonusScore -= 2 * (gameRound.getNumHumanTwos()
                            + gameRound.getNumHumanJokers());
                }
            }

            // Each revolution or counter-revolution counted for the round adds 5.
            if (gameRound.getHumanRevolution() + gameRound.getHumanCounterRev() > 0) {
                globalRevolutionScore += (gameRound.getHumanRevolution() + gameRound
                        .getHumanCounterRev()) * 5;
            }

            System.out.println(">> POSITION : " + pos + " - " + posScore);
            globalPosScore += posScore;
            // Kept for the next round's streak check; a round without the local player stores -1,
            // which turns the streak off for the following round.
            lastPos = pos;
        }
        if (globalRevolutionScore > 0) {
            computedPointAdvice.addPair("points_revolution_score",
                    Integer.toString(globalRevolutionScore));
            score += globalRevolutionScore;
        }
        computedPointAdvice.addPair("points_position_score",
                Integer.toString(globalPosScore));
        computedPointAdvice.addPair("points_bonus_score",
                Integer.toString(globalBonusScore));
        score += (globalPosScore + globalBonusScore);
        if (isWinPosition) {
            computedPointAdvice.addPair("points_diff_position_score",
                    Integer.toString(globalScore));
            score += globalScore;
        }
        else if (ctrl.getGameRules().isPokerMode()) {

            // In poker mode the truncated average score per round maps to a bonus: 0 gives 35, 1
            // to 3 give 20, 4 or 5 give 10, 6 or 7 give 5, and 8 or more give 0. The local player
            // must have a score entry for the unboxing.
            wonRounds = (int) (scoreMap.get(localPlayer) / (float) numRounds);
            if (wonRounds == 0)
                wonRounds = 35;
            else if (wonRounds < 4)
                wonRounds = 20;
            else if (wonRounds < 6)
                wonRounds = 10;
            else if (wonRounds < 8)
                wonRounds = 5;
            else
                wonRounds = 0;
            computedPointAdvice.addPair("points_avg_score_bonus",
                    Integer.toString(wonRounds));
            score += wonRounds;
        }
        else {
            // Otherwise the truncated average earns 5 per point below a cap: 3 for type 2 and 10
            // for the rest. Under type 1, 18 points over 3 rounds average 6 and give (10 - 6) * 5
            // = 20; under type 2 an average of 1 gives 10.
            wonRounds = (int) (scoreMap.get(localPlayer) / (float) numRounds);
            if (winType == 2) {
                wonRounds = Math.max(0, 3 - wonRounds) * 5;
            }
            else {
                wonRounds = Math.max(0, 10 - wonRounds) * 5;
            }
            computedPointAdvice.addPair("points_avg_score_bonus",
                    Integer.toString(wonRounds));
            score += wonRounds;
        }

        // A player never counted as president has no entry, so it counts as 0.
        localPlayerB = numPresidentMap.get(localPlayer);
        if (localPlayerB == null) {
            localPlayerB = Integer.valueOf(0);
        }
        boolean unique;
        localPlayerMaxPresident = 0;
        unique = false;
        // Finds the highest president count and whether one player alone holds it: a new maximum
        // sets unique, and a later equal value clears it. A maximum of 0 earns nothing, because
        // the local count must be above 0.
        for (final Integer value : numPresidentMap.values()) {
            if (value.intValue() > localPlayerMaxPresident) {
                localPlayerMaxPresident = value;
                unique = true;
            }
            else if (value.intValue() == localPlayerMaxPresident) {
                unique = false;
            }
        }
        // Holding the highest count alone earns 20, sharing it earns 10.
        if (localPlayerB.intValue() > 0
                && localPlayerB.intValue() == localPlayerMaxPresident) {
            if (unique) {
                score += 20;
                computedPointAdvice.addPair("points_max_pres_alone",
                        Integer.toString(20));
            } else {
                score += 10;
                computedPointAdvice
                        .addPair("points_max_pres", Integer.toString(10));
            }
        }

        // Same scan for homeless counts, which take 20 off alone or 10 shared; the advice key
        // names homeless under type 0 and last place otherwise.
        localPlayerB = numHomelessMap.get(localPlayer);
        if (localPlayerB == null) {
            localPlayerB = Integer.valueOf(0);
        }
        localPlayerMaxPresident = 0;
        unique = false;
        for (final Integer value : numHomelessMap.values()) {
            if (value.intValue() > localPlayerMaxPresident) {
                localPlayerMaxPresident = value;
                unique = true;
            }
            else if (value.intValue() == localPlayerMaxPresident) {
                unique = false;
            }
        }
        if (localPlayerB.intValue() > 0
                && localPlayerB.intValue() == localPlayerMaxPresident) {
            if (unique) {
                score -= 20;
                computedPointAdvice.addPair(isWinPosition ? "points_max_homeless_alone" : "points_max_last_alone", Integer.toString(-20));
            } else {
                score -= 10;
                computedPointAdvice.addPair(isWinPosition ? "points_max_homeless" : "points_max_last", Integer.toString(-10));
            }
        }

        computedPoints = score;
    }

    /**
     * Null until computePoints has run.
     */
    public final Advice getComputedPointAdvice() {
        return computedPointAdvice;
    }

    public final int getComputedPoints() {
        return computedPoints;
    }

    /**
     * Returns a copy, so callers cannot change the stored leaders.
     */
    public final List<PresidentPlayerCtrl2> getLeaders() {
        return new ArrayList<PresidentPlayerCtrl2>(leaders);
    }

    /**
     * A missing entry counts as 0, so the first call stores the increment itself.
     */
    private static void addScore(final PresidentPlayerCtrl2 player,
            final Map<PresidentPlayerCtrl2, Integer> map, int increment) {
        final Integer score;
        score = map.get(player);
        map.put(player,
                (score == null) ? Integer.valueOf(increment) : score
                        + increment);
    }

    /**
     * A missing entry counts as 0, so the first call stores the negated amount.
     */
    private static void subtractScore(final PresidentPlayerCtrl2 player,
            final Map<PresidentPlayerCtrl2, Integer> map, int increment) {
        final Integer score;
        score = map.get(player);
        map.put(player,
                (score == null) ? Integer.valueOf(-increment) : score
                        - increment);
    }

    /**
     * Returns 0 for a player with no recorded score.
     */
    public final int getScore(final PresidentPlayerCtrl2 player) {
        final Integer score;
        score = scoreMap.get(player);
        return (score == null) ? 0 : score.intValue();
    }

    /**
     * Returns 0 for a player without a position; ranks otherwise start at 1.
     */
    public final int getPlayerPosition(final PresidentPlayerCtrl2 player) {
        final Integer position;
        if (playerPositionMap == null) {
            return 0;
        }
        position = playerPositionMap.get(player);
        return (position == null) ? 0 : position.intValue();
    }

    /**
     * True as soon as any stored round is in replay mode.
     */
    public final boolean hasSpecialRound() {
        for (final PresidentGameRound gameRound : gameRoundList) {
            if (gameRound.isReplayMode()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the live list, so changes made by callers affect computePoints and undoLastRound.
     */
    public final LinkedList<PresidentGameRound> getGameRoundList() {
        return gameRoundList;
    }

    /**
     * Returns the live list, which recordGameRound replaces with a new one each time.
     */
    public final LinkedList<PresidentPlayerCtrl2> getPlayerOrderedList() {
        return playerOrderedList;
    }

    /**
     * Appends one line per round: the round number, each player in the round's stored order as
     * place.name(score), then the streak-reset flag and the exchange count, for example "1 :
     * 1.P1(3) 2.P2(0)  -- false / 2". Each round's exchange history must be non-null.
     */
    public final void appendHistory(final StringBuilder sb) {
        sb.append("\nGameHistory: \n");
        int numRound = 0;
        for (final PresidentGameRound round : gameRoundList) {
            sb.append(++numRound);
            sb.append(" : ");
            int place = 0;
            for (final PresidentPlayerCtrl2 player : round.getPlayerOrder()) {
                sb.append(++place);
                sb.append(".");
                sb.append(player.getPlayer().getName());
                sb.append("(");
                sb.append(round.getScore(player));
                sb.append(") ");
            }
            sb.append(" -- ");
            sb.append(round.isPresidentStreakReset());
            sb.append(" / ");
            sb.append(round.getExchangeHistory().size());
            sb.append("\n");
        }
    }

}
