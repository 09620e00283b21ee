/*
 * Chooses the moves of a computer-controlled President player. getPlayAdvice leads or follows a
 * fold, getSplitAdvice decides whether to match the last split with the same rank and count,
 * getPokerPlayAdvice does both in poker mode through choosePokerLead and evaluatePokerMove, and
 * pickCardsToGiveBack picks cards for the exchange. Each advice carries a rule label that
 * playedAdvice keeps for getLastAdviceRule. All decisions read state that the event overrides
 * maintain: unplayed cards and rank counts, seat order, passers of the current fold, finished
 * players and the fold counter. The card tracking is transient, so writeObject saves it and
 * readObject rebuilds it.
 */
package com.valtavik.president.ctrl.ai;

import com.valtavik.president.ctrl.MoveRules2;
import com.valtavik.president.ctrl.MoveRules;
import com.valtavik.president.ctrl.PresidentPlayerCtrl;
import com.valtavik.president.model.AdvicePlayedCards;
import com.valtavik.president.model.AdvicePokerPlayedCards;
import com.valtavik.president.model.CardMove;
import com.valtavik.president.model.Figure;
import com.valtavik.president.model.PlayerInfo;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentCardPackage;
import com.valtavik.president.model.PresidentFoldSplit;
import com.valtavik.president.model.PresidentGameRules;
import com.valtavik.president.model.PresidentPlayer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PresidentAIPlayerCtrl
extends PresidentPlayerCtrl {
    private static final long serialVersionUID = -1636367063516802324L;
    /**
     * Count of not yet played cards per normal rank, own cards included. onSplitFolded lowers a
     * rank's entry for each played card, never below zero, and onCardsExchanged restores the
     * package's starting table. The countRemaining helpers, countAvailableCards,
     * highestMissingRank and hasRankWithTwoLeft subtract the hand themselves to get what opponents
     * may still hold. writeObject stores it as 14 counts from three to joker.
     */
    private transient Map<Integer, Integer> remainingRankCounts = PresidentCardPackage.copyRankCounts();
    /**
     * Maps each card code to 1 once the card has been played and to 0 before. onSplitFolded sets
     * the flags and onCardsExchanged resets the table. buildLowCardMap and countHigherUnheld treat
     * a 0 entry for a card outside the hand as a card an opponent may still hold.
     */
    private transient Map<Integer, Integer> playedCardIds = PresidentCardPackage.copyCardUsage();
    /**
     * Seed behind randomGenerator. getRandomGenerator rebuilds the generator only when the seed it
     * computes differs, so draws within one fold continue one sequence. Both fields are transient,
     * so a deserialized instance starts with seed 0 and no generator.
     */
    private transient long randomSeed;
    private transient Random randomGenerator;
    /**
     * A player is added in onPlayerPassed, removed in onSplitFolded and cleared in
     * onFoldSplitSelected.
     */
    private List<PlayerInfo> playerPassedThisFold = new ArrayList<PlayerInfo>();
    /**
     * Seat order used by the opponent scans, shouldFollowWithMove, isPlayerBeforeMe and
     * getNextPlayer. onCardsDealt replaces it and reverses it when play is not clockwise.
     */
    private List<PlayerInfo> playerList = new ArrayList<PlayerInfo>();
    /**
     * Filled in onPlayerFinished and cleared only in onCardsExchanged. Every opponent scan
     * skips players listed here.
     */
    private List<PlayerInfo> playerFinishedThisRound = new ArrayList<PlayerInfo>();
    /**
     * Per-round counts of won poker combinations by type, raised in onFoldSplitSelected and
     * cleared in onCardsExchanged. A positive sum of the straight, full house and straight flush
     * counts is one of the conditions under which getPokerPlayAdvice plays a lone joker.
     */
    private int numPlayedStraight = 0;
    private int numPlayedFlush = 0;
    private int numPlayedFullHouse = 0;
    private int numPlayedStraightFlush = 0;
    /**
     * Counts completed folds. It is raised in onFoldSplitSelected and reset in onRoundEnd and
     * onRoundDealt. The heuristics compare it against 2, 3, 4 and 6 to tell early folds from late
     * ones.
     */
    private int foldNum;
    /**
     * Winner of the latest completed fold and the card count of its last split. evaluatePokerMove
     * rates breaking a type 5 move as mild when the current last player is that winner and the
     * move has that same count.
     */
    private PlayerInfo lastFoldWinner;
    private int numCardsWonOnLastFold;
    /**
     * Rule label of the latest advice, or UKNOWN_ADV when that advice had none. It is null only
     * before any advice, which getLastAdviceRule turns into an empty string.
     */
    private String playedAdvice;

    public PresidentAIPlayerCtrl(PresidentPlayer presidentPlayer, PresidentGameRules presidentGameRules, int n) {
        super(presidentPlayer, presidentGameRules, n);
    }

    /**
     * Sorts a copy of the hand with a HandComparator built from that same copy and returns its
     * first n cards. Those are the cards with the lowest rank-plus-copies score, so lone low cards
     * leave before cards that belong to sets. An n larger than the hand makes get throw
     * IndexOutOfBoundsException.
     */
    @Override
    protected final List<PresidentCard> pickCardsToGiveBack(int n) {
        ArrayList<PresidentCard> arrayList = new ArrayList<PresidentCard>(n);
        ArrayList<PresidentCard> arrayList2 = new ArrayList<PresidentCard>(this.getPlayer().getHand());
        Collections.sort(arrayList2, new HandComparator(arrayList2));
        for (int i = 0; i < n; ++i) {
            arrayList.add(arrayList2.get(i));
        }
        return arrayList;
    }

    @Override
    public final String getLastAdviceRule() {
        return this.playedAdvice == null ? "" : this.playedAdvice;
    }

    /**
     * An empty split list means this player leads; otherwise it follows the last split. Inside the
     * decision block, rules are tried in a fixed priority, and the first that fits assigns the
     * advice and leaves with break decision, so moving a rule changes which advice wins. The label
     * of whatever was chosen is stored before returning.
     */
    @Override
    public final AdvicePlayedCards getPlayAdvice(LinkedList<PresidentFoldSplit> linkedList) {
        AdvicePlayedCards advicePlayedCards = null;
        decision: {
            if (linkedList.isEmpty()) {
                PresidentGameRules presidentGameRules = this.getGameRules();
                // ascending runs from low to high and descending from high to low for the current
                // revolution state. The count helpers and loops below stop at the first card out
                // of range, so each must get the order it expects.
                List<PresidentCard> ascending = new ArrayList<PresidentCard>(this.getPlayer().getHand());
                Collections.sort(ascending, MoveRules2.reverseOrderFor(this.isUnderRevolution()));
                List<PresidentCard> descending = new ArrayList<PresidentCard>(this.getPlayer().getHand());
                Collections.sort(descending, MoveRules2.orderFor(this.isUnderRevolution()));
                // Ranks left out of otherCardCount: jokers always, and twos when they may cut or
                // when countRemainingAtLeast finds no unseen card at least a two.
                List<Integer> excludedRanks = new ArrayList<Integer>();
                if (this.getGameRules().isAllowToCutWithTwo() || this.countRemainingAtLeast(PresidentCardPackage.TWO.getNormalRank(), this.getGameRules().isAllowEqual()) == 0) {
                    excludedRanks.add(PresidentCardPackage.TWO.getNormalRank());
                }
                excludedRanks.add(PresidentCardPackage.JOKER.getNormalRank());
                int otherCardCount = MoveRules2.countRanksExcluding(ascending, excludedRanks, this.isUnderRevolution());
                List<PresidentCard> jokers = MoveRules2.cardsOfRank(PresidentCardPackage.JOKER.getNormalRank(), ascending, this.isUnderRevolution());
                List<PresidentCard> twos = MoveRules2.cardsOfRank(PresidentCardPackage.TWO.getNormalRank(), ascending, this.isUnderRevolution());
                // With exactly one other rank counted, a cutting card that may be played alone is
                // led first, every held joker before any two, keeping that last rank for the end.
                if (otherCardCount == 1 && (presidentGameRules.isAllowToCutWithTwo() && presidentGameRules.isCanPlayTwoAlone() || presidentGameRules.isAllowToCutWithJoker() && presidentGameRules.isCanPlayJokerAlone())) {
                    if (presidentGameRules.isAllowToCutWithJoker() && presidentGameRules.isCanPlayJokerAlone() && !jokers.isEmpty()) {
                        advicePlayedCards = new AdvicePlayedCards("RULE_ANY_1_JOKER", jokers);
                        break decision;
                    }
                    if (presidentGameRules.isAllowToCutWithTwo() && presidentGameRules.isCanPlayTwoAlone() && !twos.isEmpty()) {
                        advicePlayedCards = new AdvicePlayedCards("RULE_ANY_1_TWO", twos);
                        break decision;
                    }
                }
                // a four of a kind may be split into pairs when it is not needed for a revolution
                boolean splitQuads = this.getGameRules().isAllowRevolution() && !this.isUnderRevolution() && this.countAtLeast(PresidentCardPackage.ACE.getNormalRank(), new ArrayList<PresidentCard>(0), descending) > 1 && jokers.size() + twos.size() > 1;
                // groups maps each held rank to its cards. groupSizes, as read here, maps a group
                // size to the number of groups of that size, so get(4) != null means a four-card
                // group is held and groupSizes.size() is the number of distinct sizes.
                Map<Integer, List<PresidentCard>> groups = MoveRules2.groupByRank(ascending, this.isUnderRevolution());
                Map<Integer, Integer> groupSizes = MoveRules2.countGroupSizes(groups);
                // Revolution lead. It needs no held two, at least one card from seven to jack
                // (sevensOrBetter above queensOrBetter) and more than two cards at seven or
                // better. The loop keeps the four-card group whose key exceeds the rank of the
                // kept group's first card, and that group is led.
                if (this.getGameRules().isAllowRevolution() && !this.isUnderRevolution() && groupSizes.get(4) != null) {
                    int queensOrBetter = this.countAtLeast(PresidentCardPackage.QUEEN.getNormalRank(), new ArrayList<PresidentCard>(0), descending);
                    int sevensOrBetter = this.countAtLeast(PresidentCardPackage.SEVEN.getNormalRank(), new ArrayList<PresidentCard>(0), descending);
                    if (twos.size() == 0 && sevensOrBetter > queensOrBetter && sevensOrBetter > 2) {
                        List<PresidentCard> quads = null;
                        for (Map.Entry<Integer, List<PresidentCard>> entry : groups.entrySet()) {
                            if (entry.getValue().size() == 4 && (quads == null || quads.get(0).getFigure().getRank(false) < entry.getKey())) {
                                quads = entry.getValue();
                            }
                        }
                        if (quads != null) {
                            advicePlayedCards = new AdvicePlayedCards("RULE_F_3_REVOLUTION", quads);
                            break decision;
                        }
                    }
                }
                // Opponent scan, skipping finished players and this player. minOpp and maxOpp are
                // the smallest and largest hand, and activeOpp is how many opponents still hold
                // cards. With nobody left, minOpp stays 99 and maxOpp 0.
                int minOpp = 99;
                int activeOpp = 0;
                int maxOpp = 0;
                for (PlayerInfo playerInfo : this.playerList) {
                    if (!this.playerFinishedThisRound.contains(playerInfo) && playerInfo != this.getPlayer()) {
                        int count = playerInfo.getHandSize();
                        maxOpp = Math.max(maxOpp, count);
                        minOpp = Math.min(minOpp, count);
                        if (count > 0) {
                            ++activeOpp;
                        }
                    }
                }
                // missingRank is the highest rank with a card neither played nor held, or 0 when
                // there is none.
                int missingRank = this.highestMissingRank(groups);
                // finishRanks lists the ranks the rules bar from ending on. finishLimit is 1 plus
                // one for each barred rank actually held. Example: twos and jokers both barred and
                // one of each held gives 3.
                List<Integer> finishRanks = new ArrayList<Integer>();
                int finishLimit;
                if (presidentGameRules.isCannotEndWithJoker()) {
                    finishRanks.add(PresidentCardPackage.JOKER.getNormalRank());
                    finishLimit = !jokers.isEmpty() ? 2 : 1;
                } else {
                    finishLimit = 1;
                }
                if (presidentGameRules.isCannotEndWithTwo()) {
                    finishRanks.add(PresidentCardPackage.TWO.getNormalRank());
                    if (!twos.isEmpty()) {
                        ++finishLimit;
                    }
                }
                // remaining counts the hand leaving the barred ranks out. When neither two nor
                // joker may cut, either may complete a set, and the hand is exactly two groups
                // while both twos and jokers are held, it holds nothing but those two ranks, so
                // they are played together.
                int remaining = MoveRules2.countRanksExcluding(ascending, finishRanks, this.isUnderRevolution());
                // In the else-if that follows, each half becomes false only when its wildcard rule
                // applies and buildWildcardAdvice returns advice. The assignment inside the
                // condition keeps that advice, so the block runs only when neither the jokers nor
                // the twos produced one. A wildcard rule applies when that rank is held, may
                // complete but not cut, may not end the game, and remaining is below finishLimit.
                if (remaining <= 1 && !presidentGameRules.isAllowToCutWithJoker() && !presidentGameRules.isAllowToCutWithTwo() && (groups.size() == 2 && !twos.isEmpty() && !jokers.isEmpty() && (presidentGameRules.isAllowToCompleteWithJoker() || presidentGameRules.isAllowToCompleteWithTwo()))) {
                    List<PresidentCard> cards = new ArrayList<PresidentCard>(twos);
                    cards.addAll(jokers);
                    advicePlayedCards = new AdvicePlayedCards("RULE_ANY_8_TWO_AND_JOK", cards);
                } else if ((jokers.isEmpty() || !presidentGameRules.isAllowToCompleteWithJoker() || presidentGameRules.isAllowToCutWithJoker() || !presidentGameRules.isCannotEndWithJoker() || remaining >= finishLimit || (advicePlayedCards = this.buildWildcardAdvice(groups, jokers, remaining)) == null) && (twos.isEmpty() || !presidentGameRules.isAllowToCompleteWithTwo() || presidentGameRules.isAllowToCutWithTwo() || !presidentGameRules.isCannotEndWithTwo() || remaining >= finishLimit || (advicePlayedCards = this.buildWildcardAdvice(groups, twos, remaining)) == null)) {
                    if (presidentGameRules.isCannotEndWithTwo()) {
                        twos.size();
                    }
                    if (presidentGameRules.isCannotEndWithJoker()) {
                        jokers.size();
                    }
                    // With one other rank left, every held two is played alone first if allowed,
                    // else every held joker, so the barred cards leave before the last rank.
                    if (remaining == 1) {
                        if (!twos.isEmpty() && presidentGameRules.isCanPlayTwoAlone()) {
                            advicePlayedCards = new AdvicePlayedCards("RULE_ANY_8B_CANNOT_FINISH_WITH_TWO", new ArrayList<PresidentCard>(twos));
                            break decision;
                        }
                        if (!jokers.isEmpty() && presidentGameRules.isCanPlayJokerAlone()) {
                            advicePlayedCards = new AdvicePlayedCards("RULE_ANY_8B_CANNOT_FINISH_WITH_JOK", new ArrayList<PresidentCard>(jokers));
                            break decision;
                        }
                    }
                    // size is the group count, less one when a held two or joker may complete
                    // another group. size 1 goes to the finishing branch, which plays the one real
                    // group together with the wild cards.
                    int size = groups.size();
                    if (presidentGameRules.isAllowToCompleteWithTwo() && !twos.isEmpty() || presidentGameRules.isAllowToCompleteWithJoker() && !jokers.isEmpty()) {
                        --size;
                    }
                    if (size != 1) {
                        // With every opponent under four cards, searches for a set the longest
                        // opponent hand cannot match in size. That is a group larger than maxOpp,
                        // or else a group topped up with jokers, or with twos for groups of two or
                        // more, to exactly maxOpp cards. A later group replaces the kept one if
                        // its key is lower or the kept one used wild cards; topped-up groups only
                        // replace wild-filled moves of higher rank.
                        if (maxOpp < 4) {
                            CardMove move = null;
                            for (Map.Entry<Integer, List<PresidentCard>> entry : groups.entrySet()) {
                                List<PresidentCard> value = entry.getValue();
                                if (entry.getKey() == PresidentCardPackage.TWO.getNormalRank() && !presidentGameRules.isCanPlayTwoAlone() || entry.getKey() == PresidentCardPackage.JOKER.getNormalRank() && !presidentGameRules.isCanPlayJokerAlone()) {
                                    continue;
                                }
                                if (move == null || (move.cardRank > entry.getKey() || move.hasWildCards)) {
                                    if (value.size() > maxOpp) {
                                        move = CardMove.create(value, value.size(), this.isUnderRevolution(), MoveRules2.allSpecialCards(value, this.isUnderRevolution(), this.getGameRules()));
                                    } else if (presidentGameRules.isAllowToCompleteWithJoker() && !this.isSpecialCard(value.get(0)) && (move == null || move.hasWildCards && move.cardRank > entry.getKey()) && value.size() + jokers.size() >= maxOpp && (otherCardCount < 3 || !this.getGameRules().isAllowToCutWithJoker())) {
                                        List<PresidentCard> cards = new ArrayList<PresidentCard>(value);
                                        // Takes maxOpp minus the group size jokers; the size test
                                        // above ensures enough are held. Example: maxOpp 3, a pair
                                        // and one joker give three cards.
                                        for (int i = 0; i < maxOpp - value.size(); ++i) {
                                            cards.add(jokers.get(i));
                                        }
                                        move = CardMove.create(cards, cards.size(), this.isUnderRevolution(), MoveRules2.allSpecialCards(cards, this.isUnderRevolution(), this.getGameRules()));
                                    } else if (presidentGameRules.isAllowToCompleteWithTwo() && !this.isSpecialCard(value.get(0)) && (move == null || move.hasWildCards && move.cardRank > entry.getKey()) && value.size() + twos.size() >= maxOpp && value.size() > 1 && (otherCardCount < 3 || !this.getGameRules().isAllowToCutWithTwo())) {
                                        List<PresidentCard> cards = new ArrayList<PresidentCard>(value);
                                        for (int i = 0; i < maxOpp - value.size(); ++i) {
                                            cards.add(twos.get(i));
                                        }
                                        move = CardMove.create(cards, cards.size(), this.isUnderRevolution(), MoveRules2.allSpecialCards(cards, this.isUnderRevolution(), this.getGameRules()));
                                    }
                                }
                            }
                            // Played when the set has more cards than the smallest opponent hand,
                            // or has two or more cards while that hand is under four.
                            if (move != null && (move.cardNum > minOpp || move.cardNum >= 2 && minOpp < 4)) {
                                advicePlayedCards = new AdvicePlayedCards("RULE_ANY_4_PLAY_MORE_THAN_OPP_HANDS", move.cardList);
                                break decision;
                            }
                        }
                        // With at most four real groups. hasRankWithTwoLeft false means no rank
                        // has two cards unplayed outside this hand, so no opponent holds two cards
                        // of one rank. The first held pair or triple is then led: below ace unless
                        // size is under 3, and never twos or jokers barred from being played
                        // alone.
                        if (size <= 4) {
                            Integer pairCount = groupSizes.get(2);
                            Integer tripleCount = groupSizes.get(3);
                            Integer pairs = pairCount == null ? Integer.valueOf(0) : pairCount;
                            Integer triples = tripleCount == null ? Integer.valueOf(0) : tripleCount;
                            if (!this.hasRankWithTwoLeft(groups) && pairs + triples > 0) {
                                for (Map.Entry<Integer, List<PresidentCard>> entry : groups.entrySet()) {
                                    List<PresidentCard> value = entry.getValue();
                                    if (value.size() > 1 && (entry.getKey() < PresidentCardPackage.ACE.getNormalRank() || size < 3) && (entry.getKey() != PresidentCardPackage.TWO.getNormalRank() || presidentGameRules.isCanPlayTwoAlone()) && (entry.getKey() != PresidentCardPackage.JOKER.getNormalRank() || presidentGameRules.isCanPlayJokerAlone())) {
                                        advicePlayedCards = new AdvicePlayedCards("RULE_ANY_12_OPP_HAVE_NO_DBL", value);
                                        break decision;
                                    }
                                }
                            }
                            if (presidentGameRules.isAllowEqual()) {
                                this.countAbove(missingRank, null, descending);
                            } else {
                                this.countAtLeast(missingRank, null, descending);
                            }
                        }
                        Map<Integer, List<PresidentCard>> unseenGroups;
                        // unseenGroups groups the cards neither played nor held, and is built only
                        // when exactly one opponent still holds cards. Left null, it makes
                        // isSafeToLead accept every group and turns the equal-play check below
                        // off.
                        if (activeOpp == 1) {
                            unseenGroups = this.buildLowCardMap();
                        } else {
                            unseenGroups = null;
                        }
                        // When every group has the same size and opponents are nearly out, counts
                        // held cards with no unseen card at or below their value, or strictly
                        // below when equal plays are allowed. If fewer than two such cards exist,
                        // or the last opponent has one card, the highest acceptable rank is led.
                        if (groupSizes.size() == 1 && (maxOpp == 1 || activeOpp == 1 && maxOpp < 3)) {
                            int unbeatable = 0;
                            for (PresidentCard presidentCard : this.getPlayer().getHand()) {
                                if (this.countRemainingAtMost(presidentCard.getFigureValue(this.isUnderRevolution()), !this.getGameRules().isAllowEqual()) == 0) {
                                    ++unbeatable;
                                }
                            }
                            if (unbeatable < 2 || activeOpp == 1 && minOpp == 1) {
                                List<PresidentCard> best = new ArrayList<PresidentCard>();
                                for (PresidentCard presidentCard : descending) {
                                    // Under equal-play rules with one opponent, a card is passed
                                    // over when its rank is among the unseen ranks. The key loop
                                    // stops once keys pass the rank, relying on groupByRank
                                    // yielding ranks in ascending order.
                                    if (this.getGameRules().isAllowEqual() && unseenGroups != null && (this.getGameRules().isPassOrEqual() || this.getGameRules().isEqualSquizz())) {
                                        int rank = presidentCard.getFigureValue(this.isUnderRevolution());
                                        boolean notHeldByOpponent = true;
                                        for (Integer key : unseenGroups.keySet()) {
                                            if (key > rank) {
                                                break;
                                            }
                                            if (key == rank) {
                                                notHeldByOpponent = false;
                                            }
                                        }
                                        if (!notHeldByOpponent) {
                                            continue;
                                        }
                                    }
                                    int rank = presidentCard.getFigureValue(this.isUnderRevolution());
                                    // best takes every accepted card of the first accepted normal
                                    // rank and stops at the next rank. Twos and jokers barred from
                                    // being played alone are passed over, and cards that
                                    // isSpecialCard flags are accepted only when no opponent has
                                    // more than one card.
                                    if ((rank != PresidentCardPackage.TWO.getNormalRank() || this.getGameRules().isCanPlayTwoAlone()) && (rank != PresidentCardPackage.JOKER.getNormalRank() || this.getGameRules().isCanPlayJokerAlone()) && (maxOpp <= 1 || !this.isSpecialCard(presidentCard))) {
                                        if (best.isEmpty()) {
                                            best.add(presidentCard);
                                        } else {
                                            if (best.get(0).getFigure().getNormalRank() != presidentCard.getFigure().getNormalRank()) {
                                                break;
                                            }
                                            best.add(presidentCard);
                                        }
                                    }
                                }
                                if (!best.isEmpty()) {
                                    advicePlayedCards = new AdvicePlayedCards("RULE_ANY_6_BEST_AFTER_BEST", best);
                                    break decision;
                                }
                            }
                        }
                        // Holding more than two twos and jokers together while every opponent has
                        // over three cards, leads the lowest rank from three up to nine that is
                        // held as a single card.
                        if (jokers.size() + twos.size() > 2 && minOpp > 3) {
                            for (int rank = PresidentCardPackage.THREE.getNormalRank(); rank < PresidentCardPackage.TEN.getNormalRank(); ++rank) {
                                List<PresidentCard> cards = groups.get(rank);
                                if (cards != null && cards.size() == 1) {
                                    advicePlayedCards = new AdvicePlayedCards("RULE_ANY_3_PLAY_LONELY", cards);
                                    break decision;
                                }
                            }
                        }
                        // fewGroups marks a hand of at most three groups, or four when both twos
                        // and jokers are held. It makes the best-move search below switch to a
                        // larger, higher group more readily.
                        int groupLimit = jokers.size() > 0 && twos.size() > 0 ? 4 : 3;
                        boolean fewGroups = groups.size() <= groupLimit;
                        // With at most two other ranks, tries each group below the two's rank
                        // padded with all held twos, or with jokers when twos cannot complete. It
                        // leads the first such set for which countAvailableCards finds no unseen
                        // cut card or rank able to answer and shouldHoldMove does not object.
                        if (otherCardCount <= 2) {
                            List<PresidentCard> wildCards = new ArrayList<PresidentCard>(4);
                            if (!twos.isEmpty() && this.getGameRules().isAllowToCompleteWithTwo()) {
                                wildCards.addAll(twos);
                            } else if (!jokers.isEmpty() && this.getGameRules().isAllowToCompleteWithJoker()) {
                                wildCards.addAll(jokers);
                            }
                            for (Map.Entry<Integer, List<PresidentCard>> entry : groups.entrySet()) {
                                if (entry.getKey() < PresidentCardPackage.TWO.getNormalRank()) {
                                    List<PresidentCard> cards = new ArrayList<PresidentCard>(entry.getValue());
                                    cards.addAll(wildCards);
                                    CardMove move = CardMove.create(cards, cards.size(), this.isUnderRevolution(), false);
                                    if (this.countAvailableCards(move, groups) == 0 && !this.shouldHoldMove(move, twos, jokers, this.getPlayer().getHandSize())) {
                                        advicePlayedCards = new AdvicePlayedCards("RULE_ANY_20_MOVE_WILDCARDS", move.cardList);
                                        break decision;
                                    }
                                }
                            }
                        }
                        // The iterator lives outside the labelled loop, so continue search drops a
                        // rejected first candidate and restarts with move null from the next
                        // group, not from the first. Once the iterator is exhausted, the code
                        // after the inner loop always breaks, so the outer loop ends after that
                        // pass.
                        Iterator<Map.Entry<Integer, List<PresidentCard>>> iterator = groups.entrySet().iterator();
                        search: while (true) {
                            CardMove move = null;
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, List<PresidentCard>> entry = iterator.next();
                                List<PresidentCard> value = entry.getValue();
                                if (!this.isSafeToLead(unseenGroups, value)) {
                                    continue;
                                }
                                // The first safe group becomes the candidate. A candidate made
                                // only of natural twos or jokers that may not be played alone is
                                // discarded through continue search.
                                if (move == null) {
                                    int cardCount = value.size();
                                    if (value.size() == 4 && splitQuads) {
                                        cardCount = 2;
                                    }
                                    move = CardMove.create(value, cardCount, this.isUnderRevolution(), MoveRules2.allSpecialCards(value, this.isUnderRevolution(), this.getGameRules()));
                                    if (!move.hasWildCards && (move.cardRank == PresidentCardPackage.TWO.getNormalRank() && !presidentGameRules.isCanPlayTwoAlone() || move.cardRank == PresidentCardPackage.JOKER.getNormalRank() && !presidentGameRules.isCanPlayJokerAlone())) {
                                        continue search;
                                    }
                                    continue;
                                }
                                // sizeDiff and rankDiff compare each later group with the
                                // candidate. Four-card groups are skipped unless splitQuads is
                                // set, and groups of twos or jokers barred from being played alone
                                // are skipped unless they hold another value.
                                int sizeDiff = value.size() - move.cardNum;
                                int rank = value.get(0).getFigureValue(this.isUnderRevolution());
                                int rankDiff = rank - move.cardRank;
                                if (value.size() == 4 && !splitQuads) {
                                    continue;
                                }
                                if (entry.getKey() == PresidentCardPackage.TWO.getNormalRank() && !this.getGameRules().isCanPlayTwoAlone()) {
                                    boolean hasOther = false;
                                    for (PresidentCard presidentCard : value) {
                                        if (presidentCard.getFigureValue(this.isUnderRevolution()) != PresidentCardPackage.TWO.getNormalRank()) {
                                            hasOther = true;
                                            break;
                                        }
                                    }
                                    if (!hasOther) {
                                        continue;
                                    }
                                }
                                if (entry.getKey() == PresidentCardPackage.JOKER.getNormalRank() && !this.getGameRules().isCanPlayJokerAlone()) {
                                    boolean hasOther = false;
                                    for (PresidentCard presidentCard : value) {
                                        if (presidentCard.getFigureValue(this.isUnderRevolution()) != PresidentCardPackage.JOKER.getNormalRank()) {
                                            hasOther = true;
                                            break;
                                        }
                                    }
                                    if (!hasOther) {
                                        continue;
                                    }
                                }
                                // The group is skipped if it is a cutting two or joker group, or
                                // if all three of these hold. First, it is not larger, or it is
                                // larger by less than its rank gap. Second, it is smaller, or the
                                // candidate lacks no card. Third, fewGroups does not favour it.
                                // Example: candidate pair of fives, group single nine: sizeDiff -1
                                // meets all three, so it is skipped. A triple one rank up has
                                // sizeDiff 1, not below rankDiff 1, so it replaces the pair. A
                                // triple six ranks up, outside fewGroups, has 1 < 6 and is
                                // skipped.
                                if (entry.getKey() == PresidentCardPackage.TWO.getNormalRank() && this.getGameRules().isAllowToCutWithTwo() || entry.getKey() == PresidentCardPackage.JOKER.getNormalRank() && this.getGameRules().isAllowToCutWithJoker() || (sizeDiff <= 0 || sizeDiff < rankDiff) && (sizeDiff < 0 || move.fullSize <= move.cardList.size()) && (!fewGroups || sizeDiff <= 0 || move.cardRank >= PresidentCardPackage.QUEEN.getRank(this.isUnderRevolution()) || this.countAbove(move.cardRank, move.cardList, descending) <= 0 || rankDiff >= 3 && (value.size() <= 2 || rank >= PresidentCardPackage.KING.getRank(this.isUnderRevolution())))) {
                                    continue;
                                }
                                move = CardMove.create(value, value.size(), this.isUnderRevolution(), MoveRules2.allSpecialCards(value, this.isUnderRevolution(), this.getGameRules()));
                            }
                            if (move != null) {
                                advicePlayedCards = new AdvicePlayedCards("RULE_ANY_4_PLAY_BEST_MOVE", move.cardList);
                                break;
                            }
                            // Reached when every group was unsafe or rejected. The default leads
                            // every card of the lowest value; lowestRank 0 marks that nothing has
                            // been taken yet.
                            List<PresidentCard> lowest = new ArrayList<PresidentCard>();
                            int lowestRank = 0;
                            for (PresidentCard presidentCard : ascending) {
                                if (lowestRank == 0) {
                                    lowestRank = presidentCard.getFigureValue(this.isUnderRevolution());
                                    lowest.add(presidentCard);
                                    continue;
                                }
                                if (lowestRank != presidentCard.getFigureValue(this.isUnderRevolution())) {
                                    break;
                                }
                                lowest.add(presidentCard);
                            }
                            advicePlayedCards = new AdvicePlayedCards("RULE_ANY_0_DEFAULT", lowest);
                            break;
                        }
                    } else {
                        // Finishing branch. The first key of groups names the real group, which is
                        // taken with all held twos, or else all held jokers, when they may
                        // complete it.
                        int rank = groups.keySet().iterator().next();
                        List<PresidentCard> cards = new ArrayList<PresidentCard>(groups.get(rank));
                        if (!twos.isEmpty() && presidentGameRules.isAllowToCompleteWithTwo()) {
                            cards.addAll(twos);
                        } else if (!jokers.isEmpty() && presidentGameRules.isAllowToCompleteWithJoker()) {
                            cards.addAll(jokers);
                        }
                        advicePlayedCards = new AdvicePlayedCards("RULE_ANY_11_FINISH_WITH_COMPLETE", cards);
                    }
                }
            } else {
                // Following. lastPlayer made the split to beat; when it is this player, its own
                // split is on top. jokers are picked with revolution off, twos with the current
                // state.
                PlayerInfo lastPlayer = linkedList.getLast().getPlayer();
                List<PresidentCard> ascending = new ArrayList<PresidentCard>(this.getPlayer().getHand());
                Collections.sort(ascending, MoveRules2.reverseOrderFor(this.isUnderRevolution()));
                List<PresidentCard> descending = new ArrayList<PresidentCard>(this.getPlayer().getHand());
                Collections.sort(descending, MoveRules2.orderFor(this.isUnderRevolution()));
                List<PresidentCard> jokers = MoveRules2.cardsOfRank(PresidentCardPackage.JOKER.getNormalRank(), ascending, false);
                List<PresidentCard> twos = MoveRules2.cardsOfRank(PresidentCardPackage.TWO.getNormalRank(), ascending, this.isUnderRevolution());
                // twoLeadSpecial holds when twos cut and may be played alone. twoPlayable also
                // holds when twos may be played alone and countRemainingAtLeast finds no unseen
                // card reaching the two's rank.
                boolean twoLeadSpecial = this.getGameRules().isAllowToCutWithTwo() && this.getGameRules().isCanPlayTwoAlone();
                boolean twoPlayable = twoLeadSpecial || this.getGameRules().isCanPlayTwoAlone() && this.countRemainingAtLeast(PresidentCardPackage.TWO.getNormalRank(), this.getGameRules().isAllowEqual()) == 0;
                List<Integer> specialRanks = new ArrayList<Integer>();
                if (twoPlayable) {
                    specialRanks.add(PresidentCardPackage.TWO.getNormalRank());
                }
                specialRanks.add(PresidentCardPackage.JOKER.getNormalRank());
                Map<Integer, List<PresidentCard>> groups = MoveRules2.groupByRank(ascending, this.isUnderRevolution());
                Map<Integer, Integer> groupSizes = MoveRules2.countGroupSizes(groups);
                int foldCardCount = linkedList.getLast().getCardCount();
                int maxOpp = 0;
                int activeOpp = 0;
                int minOpp = 99;
                for (PlayerInfo playerInfo : this.playerList) {
                    if (!this.playerFinishedThisRound.contains(playerInfo) && playerInfo != this.getPlayer()) {
                        int count = playerInfo.getHandSize();
                        maxOpp = Math.max(maxOpp, count);
                        minOpp = Math.min(minOpp, count);
                        if (count > 0) {
                            ++activeOpp;
                        }
                    }
                }
                // special cards still held by the opponents
                int specialLeft;
                // Unseen jokers count when jokers cut, and unseen twos count when twos cut. Each
                // is the rank's remaining count minus the copies in hand. Under revolution, the
                // three's remaining count is used in place of the two's.
                if (this.getGameRules().isAllowToCutWithJoker()) {
                    specialLeft = this.remainingRankCounts.get(PresidentCardPackage.JOKER.getNormalRank()) + 0 - jokers.size();
                } else {
                    specialLeft = 0;
                }
                if (this.getGameRules().isAllowToCutWithTwo()) {
                    int withTwos;
                    if (this.isUnderRevolution()) {
                        withTwos = specialLeft + this.remainingRankCounts.get(PresidentCardPackage.THREE.getNormalRank());
                    } else {
                        withTwos = specialLeft + this.remainingRankCounts.get(PresidentCardPackage.TWO.getNormalRank());
                    }
                    specialLeft = withTwos - twos.size();
                }
                // hardGroups counts ordinary groups that an unseen card can still answer. A group
                // of two or more cards at least as large as every opponent hand is left out while
                // no cutting card is unseen. With at most one such group, and someone else's split
                // on top, a two or joker cut is tried.
                int hardGroups = 0;
                for (Map.Entry<Integer, List<PresidentCard>> entry : groups.entrySet()) {
                    if (!specialRanks.contains(entry.getKey())) {
                        int size = entry.getValue().size();
                        if ((size <= 1 || size < maxOpp || specialLeft != 0) && this.countRemainingAtLeast(entry.getKey(), this.getGameRules().isAllowEqual()) != 0) {
                            ++hardGroups;
                        }
                    }
                }
                if (hardGroups <= 1 && lastPlayer != this.getPlayer() && (twoPlayable || this.getGameRules().isAllowToCutWithJoker() && this.getGameRules().isCanPlayJokerAlone() || jokers.size() >= foldCardCount)) {
                    int lastCount = linkedList.getLast().getCardCount();
                    // Two cut: a single two when twos cut and the same-count rule is off,
                    // otherwise up to lastCount twos. It is played when the two's value exceeds
                    // the split's rank and shouldHoldMove allows it.
                    if (twoPlayable && (!twos.isEmpty() && !this.getGameRules().isCutWithSameCardNum() || twos.size() >= lastCount)) {
                        List<PresidentCard> cards = new ArrayList<PresidentCard>(lastCount);
                        if (!this.getGameRules().isCutWithSameCardNum() && twoLeadSpecial) {
                            if (!twos.isEmpty()) {
                                cards.add(twos.get(0));
                            }
                        } else {
                            int min = Math.min(twos.size(), lastCount);
                            for (int i = 0; i < min; ++i) {
                                cards.add(twos.get(i));
                            }
                        }
                        if (!cards.isEmpty() && linkedList.getLast().getRank() < cards.get(0).getFigureValue(this.isUnderRevolution()) && !this.shouldHoldMove(CardMove.create(cards, cards.size(), this.isUnderRevolution(), false), twos, jokers, this.getPlayer().getHandSize())) {
                            advicePlayedCards = new AdvicePlayedCards("RULE_F_2_TWO", cards);
                            break decision;
                        }
                    }
                    // Joker cut, mirroring the two cut. When the same-count rule applies or jokers
                    // do not cut, lastCount jokers are taken, and the jokers.size() >= lastCount
                    // test guarantees that many are held.
                    if (this.getGameRules().isAllowToCutWithJoker() && !jokers.isEmpty() && !this.getGameRules().isCutWithSameCardNum() || jokers.size() >= lastCount) {
                        List<PresidentCard> cards = new ArrayList<PresidentCard>(lastCount);
                        if (!this.getGameRules().isCutWithSameCardNum() && this.getGameRules().isAllowToCutWithJoker()) {
                            cards.add(jokers.get(0));
                        } else {
                            for (int i = 0; i < lastCount; ++i) {
                                cards.add(jokers.get(i));
                            }
                        }
                        if (linkedList.getLast().getRank() < cards.get(0).getFigureValue(this.isUnderRevolution()) && !this.shouldHoldMove(CardMove.create(cards, cards.size(), this.isUnderRevolution(), false), twos, jokers, this.getPlayer().getHandSize())) {
                            advicePlayedCards = new AdvicePlayedCards("RULE_F_2_JOKER", cards);
                            break decision;
                        }
                    }
                }
                // possibleMoves are the answers to the last split that
                // MoveRules2.generateMultiMoves gives. Later rules scan it in its own order, and
                // forced play takes its first entry.
                List<CardMove> possibleMoves = MoveRules2.generateMultiMoves(this.getGameRules(), this.getPlayer().getHand(), linkedList.getLast(), this.isUnderRevolution());
                // Against one opponent down to one card, plays the last entry of possibleMoves
                // that is not a cutting move.
                if (minOpp == 1 && activeOpp == 1) {
                    for (int i = possibleMoves.size() - 1; i >= 0; --i) {
                        CardMove move = possibleMoves.get(i);
                        if (!this.isSpecialCardMove(move)) {
                            advicePlayedCards = new AdvicePlayedCards("RULE_F_5_PLAY_BEST_CARD_1_OPP_1_CARD", move.cardList);
                            break decision;
                        }
                    }
                }
                int unseenWild;
                Map<Integer, List<PresidentCard>> unseenGroups;
                // unseenWild adds the unseen jokers and twos that the rules let complete a set.
                // With several opponents still holding cards, no unseen map is built and
                // unseenWild stays 0.
                if (activeOpp == 1) {
                    unseenGroups = this.buildLowCardMap();
                    int unseenJokers;
                    if (this.getGameRules().isAllowToCompleteWithJoker() && unseenGroups.get(PresidentCardPackage.JOKER.getNormalRank()) != null) {
                        unseenJokers = unseenGroups.get(PresidentCardPackage.JOKER.getNormalRank()).size() + 0;
                    } else {
                        unseenJokers = 0;
                    }
                    unseenWild = this.getGameRules().isAllowToCompleteWithTwo() && unseenGroups.get(PresidentCardPackage.TWO.getRank(this.isUnderRevolution())) != null ? unseenJokers + unseenGroups.get(PresidentCardPackage.TWO.getRank(this.isUnderRevolution())).size() : unseenJokers;
                } else {
                    unseenGroups = null;
                    unseenWild = 0;
                }
                if (!possibleMoves.isEmpty()) {
                    int strongCards = this.countStrongCards();
                    for (CardMove move : possibleMoves) {
                        // On its own split, only the first move that shouldHoldMove accepts is
                        // judged. It is played if it empties the hand, or as a natural single when
                        // no pairs or triples are held and at most one other card is lower, or as
                        // a low set; otherwise this player declines.
                        if (lastPlayer == this.getPlayer()) {
                            if (!this.shouldHoldMove(move, twos, jokers, this.getPlayer().getHandSize())) {
                                if (this.getPlayer().getHandSize() == move.cardNum) {
                                    advicePlayedCards = new AdvicePlayedCards("RULE_F_4_PLAY_ON_OWN_TO_FINISH", move.cardList);
                                    break decision;
                                }
                                if (move.cardNum == 1 && !this.getGameRules().isAiShouldKeepForSuit() && !move.hasWildCards && PresidentAIPlayerCtrl.valueOrZero(groupSizes, 2) + PresidentAIPlayerCtrl.valueOrZero(groupSizes, 3) == 0 && !this.isSpecialCardMove(move) && this.countAtLeast(move.cardRank, move.cardList, descending) >= this.getPlayer().getHandSize() - 2) {
                                    advicePlayedCards = new AdvicePlayedCards("RULE_F_4C_PLAY_ON_OWN_ALL_PASSED", move.cardList);
                                    break decision;
                                }
                                // Low means three or more natural cards below ten, two or more
                                // below eight, or a single below six.
                                if (move.cardRank < PresidentCardPackage.TEN.getNormalRank() && move.cardNum > 2 && !move.hasWildCards || move.cardRank < PresidentCardPackage.EIGHT.getNormalRank() && move.cardNum > 1 && !move.hasWildCards || move.cardRank < PresidentCardPackage.SIX.getNormalRank() && move.cardNum == 1) {
                                    advicePlayedCards = new AdvicePlayedCards("RULE_F_4B_PLAY_ON_OWN_LOW", move.cardList);
                                    break decision;
                                }
                                advicePlayedCards = new AdvicePlayedCards("RULE_DONT_PLAY_ON_OWN");
                                break decision;
                            }
                        } else {
                            // Equal-play check with one opponent. A non-cutting move within one
                            // card of the smallest hand is skipped when its rank is among the
                            // unseen ranks and the number of unseen ranks plus unseenWild reaches
                            // its card count.
                            if (unseenGroups != null && !this.isSpecialCardMove(move) && minOpp <= move.cardNum + 1 && this.getGameRules().isAllowEqual() && (this.getGameRules().isPassOrEqual() || this.getGameRules().isEqualSquizz())) {
                                int cardNum = move.cardNum;
                                if (unseenGroups.get(move.cardRank) != null && unseenGroups.size() + unseenWild >= cardNum) {
                                    continue;
                                }
                            }
                            if (this.shouldFollowWithMove(linkedList.getLast().getPlayer(), linkedList.getLast().getRank(), move, possibleMoves.size(), strongCards, groupSizes, groups, twos, jokers, false)) {
                                advicePlayedCards = new AdvicePlayedCards("RULE_F_1", move.cardList);
                                break decision;
                            }
                        }
                    }
                    // When no move was chosen, the forced-play rule takes the first possible move;
                    // otherwise this player declines. With no possible move at all, the advice is
                    // RULE_F_9999_NOTHING.
                    if (this.getGameRules().isForceToPlay()) {
                        advicePlayedCards = new AdvicePlayedCards("RULE_F_3_FORCED", possibleMoves.get(0).cardList);
                    } else {
                        advicePlayedCards = new AdvicePlayedCards("RULE_F_9997_DONTWANT");
                    }
                } else {
                    advicePlayedCards = new AdvicePlayedCards("RULE_F_9999_NOTHING");
                }
            }
        }
        // Keeps the label for getLastAdviceRule; advice without a label is recorded as UKNOWN_ADV.
        if (advicePlayedCards != null && advicePlayedCards.getAdvice() != null) {
            this.playedAdvice = advicePlayedCards.getAdvice().toString();
        } else {
            this.playedAdvice = "UKNOWN_ADV";
        }
        return advicePlayedCards;
    }

    /**
     * True only for a move of natural twos or jokers whose rank is allowed to cut. Wild-completed
     * moves are ordinary, and so is every move when neither rank cuts. Ranks at or above the two's
     * are read as twos or jokers.
     */
    private boolean isSpecialCardMove(CardMove cardMove) {
        if (!this.getGameRules().isAllowToCutWithTwo() && !this.getGameRules().isAllowToCutWithJoker()) {
            return false;
        }
        if (cardMove.hasWildCards) {
            return false;
        }
        return cardMove.cardRank >= PresidentCardPackage.TWO.getNormalRank() && (cardMove.cardRank != PresidentCardPackage.TWO.getNormalRank() || this.getGameRules().isAllowToCutWithTwo()) && (cardMove.cardRank != PresidentCardPackage.JOKER.getNormalRank() || this.getGameRules().isAllowToCutWithJoker());
    }

    /**
     * Decides whether to put down cards of exactly the last split's rank and count. It declines at
     * once when the last split is this player's own and the hand holds more cards than that split.
     */
    @Override
    public final AdvicePlayedCards getSplitAdvice(LinkedList<PresidentFoldSplit> linkedList) {
        AdvicePlayedCards advicePlayedCards;
        if (linkedList.getLast().getPlayer() != this.getPlayer() || this.getPlayer().getHandSize() <= linkedList.getLast().getCardCount()) {
            int sameRankPlayed = 0;
            int minOpp = 0;
            int maxOpp = 0;
            int minActiveOpp = 99;
            // Opponent scan; minActiveOpp leaves out players who passed this fold.
            for (PlayerInfo playerInfo : this.playerList) {
                if (!this.playerFinishedThisRound.contains(playerInfo) && playerInfo != this.getPlayer()) {
                    int count = playerInfo.getHandSize();
                    minOpp = Math.min(minOpp, count);
                    maxOpp = Math.max(maxOpp, count);
                    if (!this.playerPassedThisFold.contains(playerInfo)) {
                        minActiveOpp = Math.min(minActiveOpp, count);
                    }
                }
            }
            List<PresidentCard> ascending = new ArrayList<PresidentCard>(this.getPlayer().getHand());
            Collections.sort(ascending, MoveRules2.reverseOrderFor(this.isUnderRevolution()));
            List<PresidentCard> descending = new ArrayList<PresidentCard>(this.getPlayer().getHand());
            Collections.sort(descending, MoveRules2.orderFor(this.isUnderRevolution()));
            List<PresidentCard> jokers = MoveRules2.cardsOfRank(PresidentCardPackage.JOKER.getNormalRank(), ascending, false);
            List<PresidentCard> twos = MoveRules2.cardsOfRank(PresidentCardPackage.TWO.getNormalRank(), ascending, this.isUnderRevolution());
            int foldCardCount = linkedList.getLast().getCardCount();
            int foldRank = linkedList.getLast().getRank();
            List<PresidentCard> sameRank = new ArrayList<PresidentCard>(foldCardCount);
            // sameRank collects the held cards equal to the split's rank; the ascending order lets
            // the loop stop at the first higher card.
            for (PresidentCard presidentCard : ascending) {
                if (presidentCard.getFigureValue(this.isUnderRevolution()) == foldRank) {
                    sameRank.add(presidentCard);
                }
                if (presidentCard.getFigureValue(this.isUnderRevolution()) > foldRank) {
                    break;
                }
            }
            decision: {
                if (!sameRank.isEmpty()) {
                    Map<Integer, List<PresidentCard>> groups = MoveRules2.groupByRank(ascending, this.isUnderRevolution());
                    Map<Integer, Integer> groupSizes = MoveRules2.countGroupSizes(groups);
                    // The move asks CardMove.create for foldCardCount cards from sameRank. A
                    // different card count in the result means the split cannot be matched.
                    CardMove move = CardMove.create(sameRank, foldCardCount, this.isUnderRevolution(), MoveRules2.allSpecialCards(sameRank, this.isUnderRevolution(), this.getGameRules()));
                    if (move.cardNum != linkedList.getLast().getCardCount()) {
                        advicePlayedCards = new AdvicePlayedCards("RULE_PP_00_CANNOT");
                        break decision;
                    }
                    // Walks the splits backwards while they keep the same rank and counts the
                    // cards of that rank already down. If those plus this move make four, as with
                    // three single sevens played in turn and the last seven held, the move
                    // completes the rank. It is then played when it uses no wild card and
                    // shouldHoldMove agrees, provided more than one other card at least as high is
                    // held, the rank is below ace, a four-card group is held, or only two groups
                    // remain.
                    for (int i = linkedList.size() - 1; i >= 0; --i) {
                        PresidentFoldSplit presidentFoldSplit = linkedList.get(i);
                        if (presidentFoldSplit.getRank() != foldRank) {
                            break;
                        }
                        for (PresidentCard presidentCard : presidentFoldSplit.getCards()) {
                            if (presidentCard.getFigureValue(this.isUnderRevolution()) == foldRank) {
                                ++sameRankPlayed;
                            }
                        }
                    }
                    if (sameRankPlayed == 4 - move.cardNum && !move.hasWildCards && !this.shouldHoldMove(move, twos, jokers, this.getPlayer().getHandSize()) && (this.countAtLeast(move.cardRank, move.cardList, descending) > 1 || move.cardRank < PresidentCardPackage.ACE.getNormalRank() || groupSizes.get(4) != null || groups.size() == 2)) {
                        advicePlayedCards = new AdvicePlayedCards("RULE_PP_2_TABLERASE", move.cardList);
                        break decision;
                    }
                    // Under forced play the matching move is always taken. Otherwise
                    // shouldFollowWithMove decides with samePlay set, which lets a match pass its
                    // early-fold gap test on lowestSingle.
                    if (this.getGameRules().isForceToPlay()) {
                        advicePlayedCards = new AdvicePlayedCards("RULE_PP_3_FORCED", move.cardList);
                        break decision;
                    }
                    if (this.shouldFollowWithMove(linkedList.getLast().getPlayer(), linkedList.getLast().getRank(), move, 1, this.countStrongCards(), groupSizes, groups, twos, jokers, true)) {
                        advicePlayedCards = new AdvicePlayedCards("RULE_PP_1", move.cardList);
                        break decision;
                    }
                } else {
                    advicePlayedCards = new AdvicePlayedCards("RULE_PP_0_CANNOT");
                    break decision;
                }
                advicePlayedCards = new AdvicePlayedCards("RULE_PP_0_DONTWANT");
            }
        } else {
            advicePlayedCards = new AdvicePokerPlayedCards("RULE_PP_DONT_ON_OWN");
        }
        if (advicePlayedCards.getAdvice() != null) {
            this.playedAdvice = advicePlayedCards.getAdvice().toString();
        } else {
            this.playedAdvice = "UKNOWN_ADV";
        }
        return advicePlayedCards;
    }

    /**
     * Counts the leading run of the high-to-low sorted hand whose value is at least one below the
     * rank MoveRules2.wildRank returns for the current rules and revolution state. The first lower
     * card ends the count.
     */
    private int countStrongCards() {
        ArrayList<PresidentCard> arrayList = new ArrayList<PresidentCard>(this.getPlayer().getHand());
        Collections.sort(arrayList, MoveRules2.orderFor(this.isUnderRevolution()));
        int n = MoveRules2.wildRank(this.getGameRules(), this.isUnderRevolution()) - 1;
        int n2 = 0;
        for (PresidentCard presidentCard : arrayList) {
            if (presidentCard.getFigureValue(this.isUnderRevolution()) < n) break;
            if (presidentCard.getFigureValue(this.isUnderRevolution()) < n) continue;
            ++n2;
        }
        return n2;
    }

    /**
     * Decides whether a candidate follow move is worth playing, returning at the first rule that
     * fires. Cutting moves are judged first, by seat distance, players left and the share of
     * special cards. Wild-completed moves are screened next, then the end-game and equal-play
     * cases. Last come refusals for breaking groups, spending high cards early or leaving a weak
     * hand, and a closing test on groups and unseen higher cards. missingCards is how many cards
     * the move lacks from its fullSize.
     */
    private boolean shouldFollowWithMove(PlayerInfo lastPlayer, int foldRank, CardMove cardMove, int moveCount, int strongCards, Map<Integer, Integer> groupSizes, Map<Integer, List<PresidentCard>> groups, List<PresidentCard> twos, List<PresidentCard> jokers, boolean samePlay) {
        int missingCards = cardMove.fullSize - cardMove.cardList.size();
        int cardCount = this.getPlayer().getHandSize();
        // players keeps the seat order without finished players but keeps lastPlayer even if it
        // has finished, so both indexes are found. distance counts seats from lastPlayer forward
        // to this player. Example: five seats, lastPlayer at 3 and this player at 1 give 1 + (5 -
        // 3) = 3.
        int playersLeft = this.playerList.size() - this.playerFinishedThisRound.size();
        List<PlayerInfo> players = new ArrayList<PlayerInfo>(this.playerList);
        for (PlayerInfo playerInfo : this.playerFinishedThisRound) {
            if (playerInfo != lastPlayer) {
                players.remove(playerInfo);
            }
        }
        int lastIndex = players.indexOf(lastPlayer);
        int ownIndex = players.indexOf(this.getPlayer());
        int distance;
        if (lastIndex < ownIndex) {
            distance = ownIndex - lastIndex;
        } else {
            distance = ownIndex + (players.size() - lastIndex);
        }
        // Before fold 4, a wild-completed move is refused whenever more than one move is
        // available.
        if (cardMove.hasWildCards && this.foldNum < 4 && moveCount > 1) {
            return false;
        }
        List<PresidentCard> descending = new ArrayList<PresidentCard>(this.getPlayer().getHand());
        Collections.sort(descending, MoveRules2.orderFor(this.isUnderRevolution()));
        List<PresidentCard> ascending = new ArrayList<PresidentCard>(this.getPlayer().getHand());
        Collections.sort(ascending, MoveRules2.reverseOrderFor(this.isUnderRevolution()));
        // specialCount counts held twos and jokers, each only if its rank may cut.
        int specialCount = (this.getGameRules().isAllowToCutWithTwo() ? twos.size() : 0) + 0 + (this.getGameRules().isAllowToCutWithJoker() ? jokers.size() : 0);
        // For a cutting move, when lastPlayer sits just before this player and holds more than two
        // cards or none, cutting is approved in three cases. The first is more than three special
        // cards. The second is when fewer than three non-special cards would remain and the rank
        // may not end the game. The third is when a hand over six cards faces a short lastPlayer
        // with enough special cards or cards above queen in reserve.
        if (cardMove.cardRank == PresidentCardPackage.TWO.getNormalRank() && this.getGameRules().isAllowToCutWithTwo() || cardMove.cardRank == PresidentCardPackage.JOKER.getNormalRank() && this.getGameRules().isAllowToCutWithJoker()) {
            if (this.isPlayerBeforeMe(lastPlayer) && (lastPlayer.getHandSize() > 2 || lastPlayer.getHandSize() == 0)) {
                if (specialCount > 3) {
                    return true;
                }
                if (cardMove.cardRank == PresidentCardPackage.TWO.getNormalRank() && this.getGameRules().isCannotEndWithTwo() && cardCount - twos.size() - jokers.size() < 3) {
                    return true;
                }
                if (cardMove.cardRank == PresidentCardPackage.JOKER.getNormalRank() && this.getGameRules().isCannotEndWithJoker() && cardCount - twos.size() - jokers.size() < 3) {
                    return true;
                }
                return cardCount > 6 && lastPlayer != null && (lastPlayer.getHandSize() < 4 && (specialCount > 1 || this.countAbove(PresidentCardPackage.QUEEN.getNormalRank(), cardMove.cardList, descending) > 3) || lastPlayer.getHandSize() < 6 && (specialCount > 2 || this.countAbove(PresidentCardPackage.QUEEN.getNormalRank(), cardMove.cardList, descending) > 5));
            }
            // Otherwise cutting is approved when special and other cards are equal in number, when
            // two players remain and lastPlayer is short, when fewer than two cards at or below
            // queen are held, or when special cards outnumber the rest and lastPlayer is not
            // adjacent. It is refused within two seats behind a split above king, or when all but
            // two players have passed. Without any of these, the general rules below decide.
            int otherCount = cardCount - specialCount;
            if (specialCount == otherCount) {
                return true;
            }
            if (playersLeft == 2 && lastPlayer.getHandSize() < 2) {
                return true;
            }
            if (playersLeft == 2 && lastPlayer.getHandSize() < 4 && this.countAtMost(PresidentCardPackage.QUEEN.getRank(this.isUnderRevolution()), new ArrayList<PresidentCard>(0), ascending) < 2) {
                return true;
            }
            if (distance > 1 && specialCount > otherCount) {
                return true;
            }
            if (distance <= 2 && (foldRank > PresidentCardPackage.KING.getRank(false) || this.playerPassedThisFold.size() >= playersLeft - 2)) {
                return false;
            }
        }
        if (this.shouldHoldMove(cardMove, twos, jokers, cardCount)) {
            return false;
        }
        // Wild-completed moves. wildCount counts cards of figure type 13 under the two-completion
        // rule and of type 0 under the joker-completion rule; hasSpecial notes whether such a card
        // may also cut. The move is refused if it spends all strong cards from a short hand, if
        // wild cards make up more than half of it without emptying the hand, if the hand spans
        // more than four groups with under three twos and jokers, or if more than one answer
        // remains to a move that is at most one natural card.
        if (cardMove.hasWildCards) {
            int wildCount = 0;
            boolean hasSpecial = false;
            for (PresidentCard presidentCard : cardMove.cardList) {
                if (presidentCard.getFigure().getType() == 13 && this.getGameRules().isAllowToCompleteWithTwo()) {
                    ++wildCount;
                } else if (presidentCard.getFigure().getType() == 0 && this.getGameRules().isAllowToCompleteWithJoker()) {
                    ++wildCount;
                }
                if (presidentCard.getFigure().getType() == 13 && this.getGameRules().isAllowToCutWithTwo()) {
                    hasSpecial = true;
                }
                if (presidentCard.getFigure().getType() == 0 && this.getGameRules().isAllowToCutWithJoker()) {
                    hasSpecial = true;
                }
            }
            if (cardMove.hasWildCards && cardCount < 5 && cardMove.cardNum < cardCount && strongCards == wildCount) {
                return false;
            }
            // Example: a three-card move with two wild cards has 2 > 3 / 2 = 1, so it is refused
            // unless it empties the hand.
            if (wildCount > cardMove.cardNum / 2 && this.getPlayer().getHandSize() > cardMove.cardNum) {
                return false;
            }
            if (groups.size() > 4 && twos.size() + jokers.size() < 3) {
                return false;
            }
            if (this.countAvailableCards(cardMove, groups) > 1 && hasSpecial && cardMove.cardNum - wildCount <= 1) {
                return false;
            }
        }
        // specialInMove counts natural twos and jokers in the move; wildHeld counts held cards
        // that may complete a set. wildReserve is 2 before fold 4, 1 before fold 6 and 0 later.
        // The refusal below also needs foldNum under 4, so the reserve it uses is always 2: a move
        // with more than one special card is refused while nearly everyone still plays if it would
        // leave two or fewer wild cards.
        int specialInMove = 0;
        for (PresidentCard presidentCard : cardMove.cardList) {
            if (presidentCard.getFigureValue(this.isUnderRevolution()) == PresidentCardPackage.TWO.getNormalRank()) {
                ++specialInMove;
                continue;
            }
            if (presidentCard.getFigureValue(this.isUnderRevolution()) == PresidentCardPackage.JOKER.getNormalRank()) {
                ++specialInMove;
            }
        }
        int wildHeld;
        if (this.getGameRules().isAllowToCompleteWithTwo()) {
            wildHeld = twos.size() + 0;
        } else {
            wildHeld = 0;
        }
        wildHeld = this.getGameRules().isAllowToCompleteWithJoker() ? wildHeld + jokers.size() : wildHeld;
        int wildReserve = this.foldNum < 4 ? 2 : (this.foldNum < 6 ? 1 : 0);
        if (specialInMove > 1 && wildHeld - specialInMove <= wildReserve && playersLeft >= this.playerList.size() - 1 && this.foldNum < 4) {
            return false;
        }
        // With two players left and the opponent on one card, follows when equal-squizz is on and
        // the move matches the split's rank, or when no held card outside the move is above it.
        if (playersLeft == 2 && lastPlayer.getHandSize() == 1) {
            if (this.getGameRules().isEqualSquizz() && foldRank == cardMove.cardRank) {
                return true;
            }
            if (this.countAbove(cardMove.cardRank, cardMove.cardList, descending) == 0) {
                return true;
            }
        }
        if (playersLeft == 2 && this.getGameRules().isEqualSquizz() && cardMove.cardRank == foldRank) {
            return true;
        }
        // Group counts by size for singles, triples and four-card groups, each 0 when absent.
        Integer singles = groupSizes.get(1);
        if (singles == null) {
            singles = 0;
        }
        if (groupSizes.get(2) == null) {
            Integer.valueOf(0);
        }
        Integer tripleCount = groupSizes.get(3);
        Integer triples = tripleCount == null ? Integer.valueOf(0) : tripleCount;
        Integer quadCount = groupSizes.get(4);
        Integer quads = quadCount == null ? Integer.valueOf(0) : quadCount;
        // Finds the lowest pair rank and the lowest triple rank, 99 when absent, scanning from
        // three up to the rank before joker. The loop stops once both are known.
        int lowestPairRank = 99;
        int lowestTripleRank = 99;
        for (int rank = PresidentCardPackage.THREE.getNormalRank(); rank < PresidentCardPackage.JOKER.getNormalRank(); ++rank) {
            List<PresidentCard> list = groups.get(rank);
            if (list != null && list.size() >= 2) {
                if (lowestPairRank == 99 && list.size() == 2) {
                    lowestPairRank = list.get(0).getFigureValue(this.isUnderRevolution());
                }
                if (lowestTripleRank == 99 && list.size() == 3) {
                    lowestTripleRank = list.get(0).getFigureValue(this.isUnderRevolution());
                }
                if (lowestPairRank < 99 && lowestTripleRank < 99) {
                    break;
                }
            }
        }
        // A pair of jokers is kept while the hand has more than two groups, more than three other
        // cards at or below nine, fewer than three above queen, and more than four cards would
        // remain.
        if (cardMove.cardRank == PresidentCardPackage.JOKER.getNormalRank() && cardMove.cardNum == 2 && groups.size() > 2 && (this.countAtMost(PresidentCardPackage.NINE.getNormalRank(), cardMove.cardList, ascending) > 3 && this.countAbove(PresidentCardPackage.QUEEN.getNormalRank(), cardMove.cardList, descending) < 3 && cardCount - cardMove.cardNum > 4)) {
            return false;
        }
        // atLeastRank, aboveRank and belowRank count held cards outside the move at or above,
        // strictly above, and strictly below the move's rank. remainingAbove counts unseen cards
        // at or above that rank when equal plays are allowed, and strictly above it otherwise.
        int atLeastRank = this.countAtLeast(cardMove.cardRank, cardMove.cardList, descending);
        int aboveRank = this.countAtLeast(cardMove.cardRank + 1, cardMove.cardList, descending);
        int belowRank = this.countAtMost(cardMove.cardRank - 1, cardMove.cardList, ascending);
        int remainingAbove = this.countRemainingAtLeast(cardMove.cardRank, this.getGameRules().isAllowEqual());
        // For a single whose fullSize exceeds its card count, loose singles are counted, one less
        // for a cutting joker held and one less again for a cutting two. It follows when fewer
        // than two remain, the card is seven or higher with more than one missing or king or
        // higher with one missing, and lower cards are held. It also follows when the hand is all
        // pairs after fold 2 and the card is eight or higher or more than three lower cards are
        // held.
        if (cardMove.cardNum == 1 && missingCards > 0) {
            Integer ownSingles = groupSizes.get(1);
            if (ownSingles == null) {
                ownSingles = 0;
            }
            if (!jokers.isEmpty() && this.getGameRules().isAllowToCutWithJoker()) {
                ownSingles = ownSingles - 1;
            }
            if ((!twos.isEmpty() && this.getGameRules().isAllowToCutWithTwo() ? Integer.valueOf(ownSingles - 1) : ownSingles) < 2 && ((missingCards > 1 && PresidentCardPackage.SEVEN.getRank(this.isUnderRevolution()) <= cardMove.cardRank || missingCards == 1 && PresidentCardPackage.KING.getRank(this.isUnderRevolution()) <= cardMove.cardRank) && belowRank > 0)) {
                return true;
            }
            Integer pairCount = groupSizes.get(2);
            if ((pairCount == null ? Integer.valueOf(0) : pairCount) == groups.size() && this.foldNum > 2 && (PresidentCardPackage.EIGHT.getRank(this.isUnderRevolution()) <= cardMove.cardRank || belowRank > 3)) {
                return true;
            }
        }
        // lowest playable single that is not a special card
        int lowestSingle = Integer.MAX_VALUE;
        // Relies on groups iterating in ascending rank: the first single that can be played on the
        // split ends the loop, and lowestSingle is set only if that single is not a special card.
        for (Map.Entry<Integer, List<PresidentCard>> entry : groups.entrySet()) {
            if (entry.getValue().size() != 1 || entry.getKey() <= foldRank && (!this.getGameRules().isAllowEqual() || entry.getKey() != foldRank)) {
                continue;
            }
            if (!this.isSpecialCard(entry.getValue().get(0))) {
                lowestSingle = entry.getKey();
            }
            break;
        }
        // Before fold 3, a move with missing cards is played only if all of these hold. There must
        // be at least 5 minus fullSize loose singles, and a same-size group one or two ranks
        // above, or one or two below while the split is at most one rank under the move. The rank
        // must also be more than three below lowestSingle, unless samePlay is set.
        if (this.foldNum < 3 && missingCards > 0) {
            Integer ownSingles = groupSizes.get(1);
            return (ownSingles == null ? Integer.valueOf(0) : ownSingles) >= 5 - cardMove.fullSize && (PresidentAIPlayerCtrl.hasGroupAbove(groups, cardMove.cardRank, cardMove.fullSize) || foldRank >= cardMove.cardRank - 1 && PresidentAIPlayerCtrl.hasGroupBelow(groups, cardMove.cardRank, cardMove.fullSize)) && (cardMove.cardRank < lowestSingle - 3 || samePlay);
        }
        // Refusals follow, each returning false. These are: one missing card while more than three
        // moves exist before fold 6; missing cards below eight with more than two strong cards;
        // one missing card below six; a set of three or more above jack from a hand over seven
        // cards with under four cards above it; and missing cards below queen when another move
        // exists.
        if (this.foldNum < 6 && moveCount > 3 && missingCards == 1) {
            return false;
        }
        if (missingCards > 0 && cardMove.cardRank < PresidentCardPackage.EIGHT.getRank(this.isUnderRevolution()) && strongCards > 2) {
            return false;
        }
        if (cardMove.cardRank < PresidentCardPackage.SIX.getRank(this.isUnderRevolution()) && missingCards == 1) {
            return false;
        }
        if (cardCount > 7 && cardMove.cardNum > 2 && cardMove.cardRank > PresidentCardPackage.JACK.getRank(false) && aboveRank < 4) {
            return false;
        }
        if (missingCards > 0 && cardMove.cardRank < PresidentCardPackage.QUEEN.getRank(this.isUnderRevolution()) && moveCount > 1) {
            return false;
        }
        // Refuses a high card when few cards at its rank or above are kept and jokers and twos are
        // scarce. More cards at or below jack than at king or above must be held, an unseen card
        // must still beat or match it, more than two players must remain after lastPlayer's
        // distance, and neither the hand nor lastPlayer may be close to finishing, with a triple
        // or four-card group needing two unseen answers.
        if (atLeastRank < 2 && (cardMove.cardRank > PresidentCardPackage.KING.getNormalRank() || atLeastRank == 0) && (cardMove.cardRank < PresidentCardPackage.TWO.getNormalRank() || jokers.size() + twos.size() - specialInMove < 2) && (this.countAtMost(PresidentCardPackage.JACK.getNormalRank(), cardMove.cardList, ascending) > this.countAtLeast(PresidentCardPackage.KING.getNormalRank(), cardMove.cardList, descending) && remainingAbove > 0 && (playersLeft > 1 && playersLeft - distance > 2) && ((quads + triples == 0 || remainingAbove > 1) && (lastPlayer.getHandSize() > 2 || singles >= 3)))) {
            return false;
        }
        // When nothing held outside the move reaches its rank and one to three cards would remain,
        // the move is refused if the best leftover card is below ten while an unseen card can
        // still answer, and either two players remain or more than two still play this fold.
        if (atLeastRank == 0 && cardCount - cardMove.cardNum < 4 && cardCount > cardMove.cardNum) {
            int highestOther = 0;
            for (PresidentCard presidentCard : descending) {
                if (!cardMove.cardList.contains(presidentCard)) {
                    highestOther = presidentCard.getFigureValue(this.isUnderRevolution());
                    break;
                }
            }
            int remaining = this.countRemainingAtLeast(cardMove.cardRank, this.getGameRules().isAllowEqual());
            int stillPlaying = playersLeft - this.playerPassedThisFold.size();
            if (highestOther < PresidentCardPackage.TEN.getRank(this.isUnderRevolution()) && remaining > 0 && (playersLeft == 2 || stillPlaying > 2)) {
                return false;
            }
        }
        // Refuses a card above jack with nothing equal or higher kept, right after the preceding
        // player ran out of cards, while more than three cards would remain.
        if (this.isPlayerBeforeMe(lastPlayer) && atLeastRank == 0 && lastPlayer.getHandSize() == 0 && cardMove.cardRank > PresidentCardPackage.JACK.getNormalRank() && this.getPlayer().getHandSize() > cardMove.cardNum + 3) {
            return false;
        }
        // Before fold 3, a cutting move is refused when fewer than three jokers and twos are held,
        // no four-card group is held, and the hand does not have two triples with the lowest at
        // nine or above.
        if (cardMove.cardRank == PresidentCardPackage.TWO.getNormalRank() && this.getGameRules().isAllowToCutWithTwo() || cardMove.cardRank == PresidentCardPackage.JOKER.getNormalRank() && this.getGameRules().isAllowToCutWithJoker()) {
            int specialHeld = jokers.size() + twos.size();
            if (this.foldNum < 3 && specialHeld < 3 && (triples < 2 || lowestTripleRank < PresidentCardPackage.NINE.getNormalRank()) && quads <= 0) {
                return false;
            }
        }
        // Refuses a card above queen when fewer than three cards at its rank or above are kept,
        // more than five cards at or below ten are held, fewer than two strong cards exist, and
        // more than one unseen card can answer it.
        if (atLeastRank < 3 && cardMove.cardRank > PresidentCardPackage.QUEEN.getNormalRank() && this.countAtMost(PresidentCardPackage.TEN.getNormalRank(), cardMove.cardList, ascending) > 5 && this.countStrongCards() < 2 && this.countRemainingAtLeast(cardMove.cardRank, this.getGameRules().isAllowEqual()) > 1) {
            return false;
        }
        int kingsOrBetter = this.countAtLeast(PresidentCardPackage.KING.getNormalRank(), cardMove.cardList, descending);
        int ninesOrLower = this.countAtMost(PresidentCardPackage.NINE.getNormalRank(), cardMove.cardList, ascending);
        int remaining = this.countRemainingAtLeast(cardMove.cardRank, this.getGameRules().isAllowEqual());
        int remainingStrict = this.countRemainingAtLeast(cardMove.cardRank, false);
        // With exactly two groups, nothing above the move kept, more than two players and unseen
        // answers only of equal rank (remainingStrict 0, remaining positive), the move is played
        // only when all but two players have passed or equal plays are not allowed.
        if (groups.size() == 2 && aboveRank == 0 && playersLeft > 2 && remainingStrict == 0 && remaining > 0) {
            return this.playerPassedThisFold.size() == playersLeft - 2 || !this.getGameRules().isAllowEqual();
        }
        // Final test. The move is accepted for a rank below ace with higher cards kept, a hand of
        // at most four groups, at most three unseen answers, three or more kings or better, or
        // fewer than five cards at or below nine. A natural two that may not cut then also needs
        // few groups, or remainingStrict other than 2 with remaining under 4. Everything else is
        // refused.
        if (cardMove.cardRank < PresidentCardPackage.ACE.getNormalRank() && aboveRank != 0 || groups.size() <= 4 || remaining <= 3 || kingsOrBetter >= 3 || ninesOrLower < 5) {
            return cardMove.cardRank != PresidentCardPackage.TWO.getNormalRank() || this.getGameRules().isAllowToCutWithTwo() || groups.size() <= 4 || remainingStrict != 2 && remaining < 4;
        }
        return false;
    }

    /**
     * Returns true when playing the move would leave only cards the rules bar from ending on: the
     * barred twos and jokers left after it make up the whole rest of the hand. A move of a barred
     * rank itself is never held while other cards remain. Example: hand seven, two, two with twos
     * barred; playing the seven leaves 2 twos as the 2 remaining cards, so it is held.
     */
    private boolean shouldHoldMove(CardMove cardMove, List<PresidentCard> list, List<PresidentCard> list2, int n) {
        int n2;
        if (this.getGameRules().isCannotEndWithJoker() || this.getGameRules().isCannotEndWithTwo()) {
            if (cardMove.cardRank == PresidentCardPackage.TWO.getNormalRank() && this.getGameRules().isCannotEndWithTwo() && n > cardMove.cardNum) {
                return false;
            }
            if (cardMove.cardRank == PresidentCardPackage.JOKER.getNormalRank() && this.getGameRules().isCannotEndWithJoker() && n > cardMove.cardNum) {
                return false;
            }
            int n3 = 0;
            int n4 = 0;
            // Counts jokers and twos in the move that only complete a lower rank, so that those
            // spent are not counted as left over.
            for (PresidentCard presidentCard : cardMove.cardList) {
                if (cardMove.cardRank < PresidentCardPackage.JOKER.getNormalRank() && presidentCard.getFigureValue(this.isUnderRevolution()) == PresidentCardPackage.JOKER.getNormalRank()) {
                    ++n3;
                    continue;
                }
                if (cardMove.cardRank >= PresidentCardPackage.TWO.getNormalRank() || presidentCard.getFigureValue(this.isUnderRevolution()) != PresidentCardPackage.TWO.getNormalRank()) continue;
                ++n4;
            }
            n2 = 0;
            if (this.getGameRules().isCannotEndWithJoker()) {
                n2 += list2.size() - n3;
            }
            if (this.getGameRules().isCannotEndWithTwo()) {
                n2 += list.size() - n4;
            }
            if (n2 > 0 && n - cardMove.cardNum == n2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when some group of exactly n2 cards has a key one or two ranks above n.
     */
    private static boolean hasGroupAbove(Map<Integer, List<PresidentCard>> map, int n, int n2) {
        for (Map.Entry<Integer, List<PresidentCard>> entry : map.entrySet()) {
            if (entry.getKey() == n || entry.getKey() <= n || n < entry.getKey() - 2 || entry.getValue().size() != n2) continue;
            return true;
        }
        return false;
    }

    /**
     * True when some group of exactly n2 cards has a key one or two ranks below n.
     */
    private static boolean hasGroupBelow(Map<Integer, List<PresidentCard>> map, int n, int n2) {
        for (Map.Entry<Integer, List<PresidentCard>> entry : map.entrySet()) {
            if (entry.getKey() == n || entry.getKey() >= n || entry.getKey() < n - 2 || entry.getValue().size() != n2) continue;
            return true;
        }
        return false;
    }

    /**
     * Poker-mode advice. Builds every legal move of the hand and groups them by poker type, then
     * classifies held cards by how many unseen cards beat them. It then either hands the lead to
     * choosePokerLead or walks a priority list of follow rules. Types 1, 2 and 3 are read as moves
     * of one, two and three cards, as the foldCardCount lookups show.
     */
    @Override
    public final AdvicePokerPlayedCards getPokerPlayAdvice(LinkedList<PresidentFoldSplit> linkedList) {
        List<PresidentCard> hand = this.getPlayer().getHand();
        List<PresidentCard> sortedHand = new ArrayList<PresidentCard>(hand);
        Collections.sort(sortedHand, MoveRules.getCardOrderReversed());
        List<CardMove> moves = MoveRules.legalMoves(this.getGameRules(), sortedHand, null);
        Collections.sort(moves, MoveRules.getMoveOrder());
        int minActiveOpp = 99;
        int minOpp = 99;
        int maxOpp = 0;
        int oneCardOpps = 0;
        for (PlayerInfo playerInfo : this.playerList) {
            if (!this.playerFinishedThisRound.contains(playerInfo) && playerInfo != this.getPlayer()) {
                int count = playerInfo.getHandSize();
                minOpp = Math.min(minOpp, count);
                maxOpp = Math.max(maxOpp, count);
                if (count == 1) {
                    ++oneCardOpps;
                }
                if (!this.playerPassedThisFold.contains(playerInfo)) {
                    minActiveOpp = Math.min(minActiveOpp, count);
                }
            }
        }
        Map<Integer, List<CardMove>> movesByType = MoveRules.groupByPokerType(moves);
        List<PresidentCard> cutCards = new ArrayList<PresidentCard>(6);
        List<PresidentCard> topCards = new ArrayList<PresidentCard>(6);
        List<PresidentCard> highCards = new ArrayList<PresidentCard>(6);
        List<PresidentCard> descending = new ArrayList<PresidentCard>(sortedHand);
        Collections.sort(descending, MoveRules.getCardOrder());
        // Walks the hand in getCardOrder order. topCards have no unseen card above them by rank
        // and then suit, and highCards are twos or have at most one such card. cutCards take every
        // joker, each two when no unseen card reaches the two's rank, and then top cards until the
        // first card that something unseen beats, where the loop stops.
        for (PresidentCard presidentCard : descending) {
            if (this.countHigherUnheld(presidentCard) == 0) {
                topCards.add(presidentCard);
            }
            if (presidentCard.getFigureValue(false) == PresidentCardPackage.TWO.getNormalRank() || this.countHigherUnheld(presidentCard) <= 1) {
                highCards.add(presidentCard);
            }
            if (presidentCard.getFigureValue(false) == PresidentCardPackage.JOKER.getNormalRank()) {
                cutCards.add(presidentCard);
                continue;
            }
            if (presidentCard.getFigureValue(false) == PresidentCardPackage.TWO.getNormalRank() && this.countRemainingAtLeast(presidentCard.getFigureValue(false), this.getGameRules().isAllowEqual()) == 0) {
                cutCards.add(presidentCard);
                continue;
            }
            if (this.countHigherUnheld(presidentCard) != 0) break;
            cutCards.add(presidentCard);
        }
        AdvicePokerPlayedCards advicePokerPlayedCards = null;
        decision: {
            if (linkedList.isEmpty()) {
                advicePokerPlayedCards = this.choosePokerLead(sortedHand, moves, movesByType, topCards, cutCards, highCards, minOpp, maxOpp, oneCardOpps);
            } else {
                // playable are the legal answers to the last split, grouped by type like moves.
                // With exactly four cards in hand and a playable type 8 move, that move is
                // returned with type 8 under the RULE_POK_CANNOT label.
                List<CardMove> playable = MoveRules.legalMoves(this.getGameRules(), sortedHand, linkedList.getLast());
                Map<Integer, List<CardMove>> playableByType = MoveRules.groupByPokerType(playable);
                if (this.getPlayer().getHandSize() == 4 && playableByType.get(8) != null) {
                    List<PresidentCard> cardList = playableByType.get(8).get(0).cardList;
                    advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_CANNOT", cardList, 8);
                } else if (playable.isEmpty()) {
                    advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_CANNOT");
                } else {
                    Collections.sort(playable, MoveRules.getMoveOrder());
                    PlayerInfo lastPlayer = linkedList.getLast().getPlayer();
                    int size = playable.size();
                    int foldCardCount = linkedList.getLast().getCardCount();
                    // When the split holds at least all but one of this hand's cards and a top
                    // card is held, a single split is cut with the first cut card and a two-card
                    // split is answered with the first playable pair.
                    if (foldCardCount >= this.getPlayer().getHandSize() - 1 && !topCards.isEmpty()) {
                        if (foldCardCount == 1) {
                            List<PresidentCard> cards = Collections.singletonList(cutCards.get(0));
                            advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_CUT_TO_WIN_8", cards, 1);
                            break decision;
                        }
                        if (foldCardCount == 2 && playableByType.get(2) != null) {
                            Iterator<CardMove> iterator = playableByType.get(2).iterator();
                            if (iterator.hasNext()) {
                                CardMove move = iterator.next();
                                topCards.get(topCards.size() - 1).getFigureValue(false);
                                advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_CUT_PAIR_TO_WIN_9", move.cardList, 2);
                                break decision;
                            }
                        }
                    }
                    // On its own split, takes same-size moves in reversed move order and replays
                    // the first that breaks nothing (evaluatePokerMove at most 0) if it is low
                    // enough: a single under queen, a pair under jack or a triple under eight. The
                    // search stops at that first non-breaking move even when it is too high. This
                    // player then declines unless the hand has no more cards than the split.
                    if (lastPlayer == this.getPlayer()) {
                        List<CardMove> sameSize;
                        if (foldCardCount == 1) {
                            sameSize = playableByType.get(1);
                        } else if (foldCardCount == 2) {
                            sameSize = playableByType.get(2);
                        } else if (foldCardCount == 3) {
                            sameSize = playableByType.get(3);
                        } else {
                            sameSize = null;
                        }
                        if (sameSize != null) {
                            Collections.sort(sameSize, MoveRules.getMoveOrderReversed());
                            for (CardMove move : sameSize) {
                                if (this.evaluatePokerMove(null, moves, movesByType, cutCards, minOpp, maxOpp, move) > 0) {
                                    continue;
                                }
                                if (foldCardCount == 1 && move.cardRank < PresidentCardPackage.QUEEN.getNormalRank() || (foldCardCount == 2 && move.cardRank < PresidentCardPackage.JACK.getNormalRank() || foldCardCount == 3 && move.cardRank < PresidentCardPackage.EIGHT.getNormalRank())) {
                                    advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_REPLAY_OWN_7", move.cardList, move.pokerType);
                                    break decision;
                                }
                                break;
                            }
                        }
                        if (this.getPlayer().getHandSize() > foldCardCount) {
                            advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_DONT_ON_OWN");
                            break decision;
                        }
                    }
                    // singles are hand cards used by no multi-card legal move; freeSingles are the
                    // playable single cards with the same property.
                    List<PresidentCard> singles = PresidentAIPlayerCtrl.subtractMoves(sortedHand, moves);
                    List<PresidentCard> freeSingles = PresidentAIPlayerCtrl.unclaimedCards(playableByType.get(1), moves);
                    // When the next player holds one card and a single of rank four or lower is
                    // down, plays a free cut card if the first legal move is a combination.
                    // Failing that, it plays the first free single of six or higher that is not a
                    // cut card, else the last cut card of six or higher met in that scan.
                    if (foldCardCount == 1 && this.getNextPlayer().getHandSize() == 1 && linkedList.getLast().getRank() <= PresidentCardPackage.FOUR.getNormalRank()) {
                        if (!cutCards.isEmpty() && moves.get(0).pokerType > 1 && freeSingles.contains(cutCards.get(0))) {
                            List<PresidentCard> cards = Collections.singletonList(cutCards.get(0));
                            advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_10_CUT_TO_PLACE_BIGGER", cards, 1);
                            break decision;
                        }
                        List<PresidentCard> candidates = new ArrayList<PresidentCard>(freeSingles);
                        Collections.sort(candidates, MoveRules.getCardOrder());
                        PresidentCard secondChoice = null;
                        for (PresidentCard presidentCard : candidates) {
                            if (presidentCard.getFigureValue(false) < PresidentCardPackage.SIX.getNormalRank()) {
                                break;
                            }
                            if (!cutCards.contains(presidentCard)) {
                                List<PresidentCard> cards = Collections.singletonList(presidentCard);
                                advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_11_HIGH_SINGLE", cards, 1);
                                break decision;
                            }
                            secondChoice = presidentCard;
                        }
                        if (secondChoice != null) {
                            List<PresidentCard> cards = Collections.singletonList(secondChoice);
                            advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_11_HIGH_SINGLE_2NDCHOICE", cards, 1);
                            break decision;
                        }
                    }
                    // When the last player holds fewer than four cards and this hand has a cut
                    // card or a type 8 move, it first answers a single with a free non-cut single,
                    // in card order when an active opponent holds one card. Next it plays the
                    // first same-size move when it starts with a top card and the hand is easy to
                    // clear; countMovesToClear returning -1 also passes the at-most-2 test. Last
                    // comes the first type 8 move in reversed order.
                    if (lastPlayer.getHandSize() < 4 && (!cutCards.isEmpty() || movesByType.get(8) != null)) {
                        if (foldCardCount == 1 && cutCards.size() < freeSingles.size() && !cutCards.isEmpty()) {
                            List<PresidentCard> candidates = new ArrayList<PresidentCard>(freeSingles);
                            if (minActiveOpp == 1) {
                                Collections.sort(candidates, MoveRules.getCardOrder());
                            }
                            for (PresidentCard presidentCard : candidates) {
                                if (!cutCards.contains(presidentCard)) {
                                    List<PresidentCard> cards = Collections.singletonList(presidentCard);
                                    advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_PLAY_HIGH_SINGLE_001", cards, 1);
                                    break decision;
                                }
                            }
                        }
                        if (foldCardCount < 4) {
                            List<CardMove> sameSize = playableByType.get(foldCardCount);
                            if (sameSize != null) {
                                Collections.sort(sameSize, MoveRules.getMoveOrder());
                                CardMove move = sameSize.get(0);
                                int movesToClear = this.countMovesToClear(moves, move.cardList);
                                if (topCards.contains(move.cardList.get(0)) && (foldCardCount == 1 || movesToClear <= 2 || minOpp < 3 || topCards.size() > foldCardCount)) {
                                    advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_PLAY_CUT_MOV_3", move.cardList, move.pokerType);
                                    break decision;
                                }
                            }
                        }
                        List<CardMove> quadMoves = playableByType.get(8);
                        if (quadMoves != null) {
                            Collections.sort(quadMoves, MoveRules.getMoveOrderReversed());
                            CardMove move = quadMoves.get(0);
                            advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_PLAY_CUT_CARRE_MOV_4", move.cardList, move.pokerType);
                            break decision;
                        }
                    }
                    // bestMove is the first legal move of the whole hand. beatsReference tells
                    // whether it beats a fixed five-card type 6 move made of three threes, a four
                    // and an ace; when it does, a lone joker needs one of the other conditions to
                    // be played.
                    CardMove bestMove = moves.get(0);
                    List<PresidentCard> reference = new ArrayList<PresidentCard>(5);
                    reference.add(PresidentCardPackage.CLOVER_THREE);
                    reference.add(PresidentCardPackage.SPADE_THREE);
                    reference.add(PresidentCardPackage.HEART_THREE);
                    reference.add(PresidentCardPackage.CLOVER_FOUR);
                    reference.add(PresidentCardPackage.HEART_ACE);
                    boolean beatsReference = MoveRules.beats(bestMove, CardMove.createTyped(reference, 5, 6));
                    --size;
                    CardMove secondMove = null;
                    boolean secondInGroup = false;
                    // Scans playable from its last entry to its first; size doubles as the index,
                    // so size 0 marks the first entry. nextSecond carries secondMove through the
                    // labelled candidate block, and paths that pick a new second move continue
                    // straight to the next index.
                    for (; size >= 0; --size) {
                        CardMove move = playable.get(size);
                        CardMove nextSecond;
                        candidate: {
                            // A lone joker is played from a hand over six cards when one of
                            // several triggers holds, and the greedy count of disjoint moves of
                            // type 3 or above is over two. It is also played when that count is
                            // one, lastPlayer is not the seat just before this one, a cut card is
                            // held and a fold has completed. Before fold 2, against a lastPlayer
                            // with over six cards, it is skipped.
                            if (move.cardNum == 1 && move.cardRank == PresidentCardPackage.JOKER.getNormalRank()) {
                                int disjoint = PresidentAIPlayerCtrl.countDisjointMoves(movesByType, null, 3);
                                if (sortedHand.size() > 6 && (!beatsReference || minOpp < 8 || this.foldNum > 3 || this.getGameRules().isWithRandom() && this.randomChance(4) || this.numPlayedStraightFlush + this.numPlayedFullHouse + this.numPlayedStraight > 0) && (disjoint > 2 || disjoint == 1 && !this.isPlayerBeforeMe(lastPlayer) && cutCards.size() > 0 && this.foldNum > 0)) {
                                    advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_PLAY_JOK_2", move.cardList, move.pokerType);
                                    break decision;
                                }
                                if (this.foldNum < 2 && lastPlayer.getHandSize() > 6) {
                                    nextSecond = secondMove;
                                    break candidate;
                                }
                            }
                            // A single cut card is played outright once the hand is down to five
                            // cards or fewer.
                            if (move.cardNum == 1 && cutCards.contains(move.cardList.get(0)) && sortedHand.size() <= 5) {
                                advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_CUT_9", move.cardList, move.pokerType);
                                break decision;
                            }
                            // Early in the round, a single of rank two or higher is held back with
                            // fewer than two cut cards and fewer than three such high cards. The
                            // exception is answering the only split on the table, of ace or
                            // higher, after fold 1 from a hand over ten cards while another card
                            // at least as high is kept.
                            if (move.cardNum == 1 && cutCards.size() < 2 && move.cardRank >= PresidentCardPackage.TWO.getNormalRank() && this.countAtLeast(PresidentCardPackage.TWO.getNormalRank(), null, this.getPlayer().getHand()) < 3 && this.foldNum < 3) {
                                if (linkedList.size() == 1 && linkedList.getLast().getRank() >= PresidentCardPackage.ACE.getNormalRank() && this.foldNum > 1 && this.getPlayer().getHandSize() > 10 && this.countAtLeast(move.cardRank, move.cardList, this.getPlayer().getHand()) > 0) {
                                    advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_HIGH_9B", move.cardList, move.pokerType);
                                    break decision;
                                }
                                nextSecond = secondMove;
                            } else if ((move.cardNum <= 1 || (minOpp <= 5 && (topCards.isEmpty() || topCards.contains(move.cardList.get(0))) || move.pokerType >= 4) || (move.cardRank < PresidentCardPackage.TWO.getNormalRank() || this.getPlayer().getHandSize() <= 9) && (move.cardRank < PresidentCardPackage.JOKER.getNormalRank() || this.getPlayer().getHandSize() <= 7)) && (foldCardCount != 1 || this.getPlayer().getHandSize() != 2 || move.cardRank < PresidentCardPackage.ACE.getNormalRank() || topCards.contains(move.cardList.get(0)) || this.countHigherUnheld(move.cardList.get(0)) <= 0 || minOpp <= 2)) {
                                // Reached for moves the general test admits. The first playable
                                // entry, if it is a combination, is played at once when no top
                                // card is held and an opponent is short.
                                if (move.pokerType >= 2 && size == 0 && topCards.isEmpty() && (minOpp <= 3 || lastPlayer != null && lastPlayer != this.getPlayer() && lastPlayer.getHandSize() < 6)) {
                                    advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_1C", move.cardList, move.pokerType);
                                    break decision;
                                }
                                nextSecond = secondMove;
                                int rating = this.evaluatePokerMove(lastPlayer, moves, movesByType, cutCards, minOpp, maxOpp, move);
                                // A rating of 1 makes the move a fallback. The first one found is
                                // kept, and on a single split a later single in no pair or triple
                                // replaces a kept single that is in one.
                                if (rating == 1) {
                                    if (nextSecond == null) {
                                        secondMove = move;
                                        if (foldCardCount == 1) {
                                            secondInGroup = PresidentAIPlayerCtrl.isInPairOrTriple(secondMove.cardList.get(0), movesByType);
                                        }
                                        continue;
                                    }
                                    // a single that breaks no pair or triple replaces one that does
                                    if (foldCardCount == 1 && secondInGroup && !PresidentAIPlayerCtrl.isInPairOrTriple(move.cardList.get(0), movesByType)) {
                                        secondMove = move;
                                        secondInGroup = false;
                                        continue;
                                    }
                                } else if (rating <= 0 && (singles.size() <= 2 || move.cardRank < PresidentCardPackage.TWO.getNormalRank() || minOpp <= 2 || move.cardNum <= 1 || this.getPlayer().getHandSize() >= 7)) {
                                    // A rating of 0 or less plays the move, except a full house
                                    // (type 6) from a hand over eight cards with fewer than two
                                    // other disjoint moves of type 4 or above. Such a full house
                                    // is skipped when it uses cards of rank two or higher and
                                    // either such cards are scarce or fewer than three folds are
                                    // done.
                                    if (move.pokerType == 6 && this.getPlayer().getHandSize() > 8 && PresidentAIPlayerCtrl.countDisjointMoves(movesByType, move.cardList, 4) < 2) {
                                        int twosOrBetter = this.countAtLeast(PresidentCardPackage.TWO.getNormalRank(), null, this.getPlayer().getHand());
                                        int highInMove = 0;
                                        for (PresidentCard presidentCard : move.cardList) {
                                            if (presidentCard.getFigure().getNormalRank() >= PresidentCardPackage.TWO.getNormalRank()) {
                                                ++highInMove;
                                            }
                                        }
                                        if (highInMove > 0 && (twosOrBetter <= highInMove + 1 || this.foldNum < 3)) {
                                            break candidate;
                                        }
                                    }
                                    advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_1", move.cardList, move.pokerType);
                                    break decision;
                                }
                            } else {
                                nextSecond = secondMove;
                            }
                        }
                        secondMove = nextSecond;
                    }
                    // Without a played move, the kept fallback is used. Otherwise, against a short
                    // opponent on a single split with a hand over five cards, the last top card
                    // that is among the playable singles is cut, or the last such cut card when no
                    // top card exists; that case also needs a 1 in cutCards.size() + 1 draw.
                    if (secondMove != null) {
                        advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_1B_SECOND", secondMove.cardList, secondMove.pokerType);
                    } else {
                        if (minOpp <= 5 && foldCardCount == 1 && !cutCards.isEmpty() && (!topCards.isEmpty() || this.randomChance(cutCards.size() + 1)) && this.getPlayer().getHandSize() > 5) {
                            List<CardMove> singleMoves = playableByType.get(1);
                            if (singleMoves != null) {
                                List<PresidentCard> singleCards = new ArrayList<PresidentCard>(singleMoves.size());
                                for (CardMove move : singleMoves) {
                                    singleCards.addAll(move.cardList);
                                }
                                if (singleMoves != null) {
                                    PresidentCard cutCard = null;
                                    if (!topCards.isEmpty()) {
                                        for (int i = topCards.size() - 1; i >= 0; --i) {
                                            if (singleCards.contains(topCards.get(i))) {
                                                cutCard = topCards.get(i);
                                                break;
                                            }
                                        }
                                    } else {
                                        for (int i = cutCards.size() - 1; i >= 0; --i) {
                                            if (singleCards.contains(cutCards.get(i))) {
                                                cutCard = cutCards.get(i);
                                                break;
                                            }
                                        }
                                    }
                                    if (cutCard != null) {
                                        List<PresidentCard> cards = Collections.singletonList(cutCard);
                                        advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_5_CUT", cards, 1);
                                        break decision;
                                    }
                                }
                            }
                        }
                        advicePokerPlayedCards = new AdvicePokerPlayedCards("RULE_POK_999_DONTWANT");
                    }
                }
            }
        }
        if (advicePokerPlayedCards.getAdvice() != null) {
            this.playedAdvice = advicePokerPlayedCards.getAdvice().toString();
        } else {
            this.playedAdvice = "UKNOWN_ADV";
        }
        return advicePokerPlayedCards;
    }

    /**
     * Greedily counts moves of type n or higher that share no card with list or with moves already
     * counted, in map and list order; each counted move's cards join the used set. Example: with a
     * full house and a straight that share a card, only the first met is counted.
     */
    private static int countDisjointMoves(Map<Integer, List<CardMove>> map, List<PresidentCard> list, int n) {
        int n2 = 0;
        ArrayList<PresidentCard> arrayList = new ArrayList<PresidentCard>(13);
        if (list != null) {
            arrayList.addAll(list);
        }
        for (Map.Entry<Integer, List<CardMove>> entry : map.entrySet()) {
            if (entry.getKey() < n) continue;
            for (CardMove cardMove : entry.getValue()) {
                int n4 = 0;
                for (PresidentCard presidentCard : arrayList) {
                    if (!cardMove.cardList.contains(presidentCard)) continue;
                    n4 = 1;
                }
                if (n4 != 0) continue;
                ++n2;
                arrayList.addAll(cardMove.cardList);
            }
        }
        return n2;
    }

    /**
     * Chooses a poker-mode lead from all legal moves. It tries a five-card combination when hand
     * and table favour it. Then, with short opponents, it tries a triple, a pair or a high single,
     * and next a low single or a low pair. Last it scans moves by evaluatePokerMove cost, ending
     * on the last legal move.
     */
    private AdvicePokerPlayedCards choosePokerLead(List<PresidentCard> hand, List<CardMove> moves, Map<Integer, List<CardMove>> movesByType, List<PresidentCard> topCards, List<PresidentCard> cutCards, List<PresidentCard> highCards, int minOpp, int maxOpp, int oneCardOpps) {
        if (moves.isEmpty()) {
            return new AdvicePokerPlayedCards("RULE_POK_ANY_CANNOT");
        }
        List<PresidentCard> singles = PresidentAIPlayerCtrl.subtractMoves(hand, moves);
        Collections.sort(singles, MoveRules.getCardOrderReversed());
        // lowestSingle is the value of the first loose single after sorting, or 99 when none
        // exists.
        int lowestSingle = !singles.isEmpty() ? singles.get(0).getFigureValue(false) : 99;
        int handLimit;
        // handLimit is 6, 7 or 8 when randomness is on, else 8; getRandomGenerator returns
        // non-null only when randomness is on, so nextInt always has a generator here.
        if (this.getGameRules().isWithRandom()) {
            handLimit = this.getRandomGenerator().nextInt(3) + 6;
        } else {
            handLimit = 8;
        }
        List<CardMove> pairs = movesByType.get(2);
        // safePairs keeps pairs ranked at most two whose breaking cost, with both opponent counts
        // passed as 9, is 0 or less.
        List<CardMove> safePairs = new ArrayList<CardMove>();
        if (pairs != null) {
            for (CardMove cardMove : pairs) {
                if (cardMove.cardRank <= PresidentCardPackage.TWO.getNormalRank() && this.evaluatePokerMove(null, moves, movesByType, cutCards, 9, 9, cardMove) <= 0) {
                    safePairs.add(cardMove);
                }
            }
        }
        // The five-card attempt runs in any of these cases: no high card in a hand over handLimit;
        // no top card with at most handLimit cards; no top card after fold 2 with fewer than two
        // safe pairs and some loose single; an opponent at four cards or fewer; a first hand card
        // below ace; or a 1 in cutCards.size() + 2 draw while the lowest loose single is above
        // five.
        if (highCards.isEmpty() && this.getPlayer().getHand().size() > handLimit || (topCards.isEmpty() && this.getPlayer().getHand().size() <= handLimit || topCards.isEmpty() && this.foldNum > 2 && safePairs.size() < 2 && !singles.isEmpty() || minOpp <= 4 || this.getPlayer().getHand().get(0).getFigureValue(false) < PresidentCardPackage.ACE.getNormalRank() || this.randomChance(cutCards.size() + 2) && lowestSingle > PresidentCardPackage.FIVE.getNormalRank())) {
            List<CardMove> fiveCardMoves = new ArrayList<CardMove>();
            for (CardMove cardMove : moves) {
                if (cardMove.cardNum == 5) {
                    fiveCardMoves.add(cardMove);
                }
            }
            if (!fiveCardMoves.isEmpty()) {
                Collections.sort(fiveCardMoves, MoveRules.getMoveOrderReversed());
                // Five-card moves are tried in reversed move order. With a hand over six cards and
                // no opponent at two or fewer, moves holding two cards of rank two or higher, or
                // one while more than two loose singles remain, are passed over. Types 4 and 5 are
                // skipped if they break something. For type 6 or above, a failed early random draw
                // ends the attempt.
                for (CardMove cardMove : fiveCardMoves) {
                    if (this.getPlayer().getHandSize() > 6 && minOpp > 2) {
                        int highCount = 0;
                        for (PresidentCard presidentCard : cardMove.cardList) {
                            if (presidentCard.getFigureValue(false) >= PresidentCardPackage.TWO.getNormalRank()) {
                                ++highCount;
                            }
                        }
                        if (highCount > 1 || highCount == 1 && singles.size() > 2) {
                            continue;
                        }
                    }
                    if (cardMove.pokerType != 4 && cardMove.pokerType != 5) {
                        if (cardMove.pokerType >= 6 && this.getGameRules().isWithRandom() && this.foldNum < 2 && !this.randomChance(cutCards.size() + 2)) {
                            break;
                        }
                    } else if (this.evaluatePokerMove(null, moves, movesByType, cutCards, minOpp, maxOpp, cardMove) > 0) {
                        continue;
                    }
                    return new AdvicePokerPlayedCards("RULE_POK_ANY_4_COMBI", cardMove.cardList, cardMove.pokerType);
                }
            }
        }
        if (minOpp <= 4) {
            List<CardMove> triples = movesByType.get(3);
            if (triples != null) {
                Collections.sort(triples, MoveRules.getMoveOrderReversed());
                // The triple first in reversed order is led when it is below ace, an opponent has
                // one card, or this hand has at most four cards.
                if (triples.get(0).cardRank < PresidentCardPackage.ACE.getNormalRank() || minOpp == 1 || this.getPlayer().getHandSize() <= 4) {
                    return new AdvicePokerPlayedCards("RULE_POK_ANY_5_BRELAN", triples.get(0).cardList, triples.get(0).pokerType);
                }
            }
            if (pairs != null) {
                Collections.sort(pairs, MoveRules.getMoveOrderReversed());
                boolean playPair;
                // The first pair in reversed order is led outright unless all of these hold: loose
                // singles exist, no opponent has one card or one has five or more, the pair is
                // above queen, and the next player does not have one card while the highest loose
                // single is five or below. In that case it is led when the hand is at most two
                // cards beyond its pairs, the pair is at most ace and isSafeSingle approves it.
                // Otherwise it needs two or more one-card opponents, a hand over three, and rank
                // at most ace unless maxOpp is 1.
                if (!singles.isEmpty() && (minOpp != 1 || maxOpp >= 5) && pairs.get(0).cardRank > PresidentCardPackage.QUEEN.getNormalRank() && (this.getNextPlayer().getHandSize() != 1 || singles.isEmpty() || singles.get(singles.size() - 1).getFigureValue(false) > PresidentCardPackage.FIVE.getNormalRank())) {
                    if (this.getPlayer().getHandSize() <= pairs.size() * 2 + 2 && pairs.get(0).cardRank <= PresidentCardPackage.ACE.getNormalRank()) {
                        playPair = this.isSafeSingle(pairs.get(0).cardList.get(0));
                    } else if (oneCardOpps <= 1 || this.getPlayer().getHandSize() <= 3 || pairs.get(0).cardRank > PresidentCardPackage.ACE.getNormalRank() && maxOpp != 1) {
                        playPair = false;
                    } else {
                        playPair = true;
                    }
                } else {
                    playPair = true;
                }
                if (playPair) {
                    return new AdvicePokerPlayedCards("RULE_POK_ANY_6_PAIR", pairs.get(0).cardList, pairs.get(0).pokerType);
                }
            }
            // Singles are considered for an opponent on one card or a hand under four. Candidates
            // go in card order and the scan ends below six.
            if (!singles.isEmpty() && (minOpp < 2 || this.getPlayer().getHandSize() < 4)) {
                List<PresidentCard> candidates = new ArrayList<PresidentCard>(singles);
                Collections.sort(candidates, MoveRules.getCardOrder());
                PresidentCard keptCut = null;
                for (PresidentCard presidentCard : candidates) {
                    if (presidentCard.getFigureValue(false) < PresidentCardPackage.SIX.getNormalRank()) {
                        break;
                    }
                    // Cards of ten or more, or any card once a cut card is kept and the next
                    // player has one card, are candidates. A cut card is played to win when the
                    // hand has at most one card beyond its cut cards. Aces and higher are skipped
                    // when no opponent has one card. A cut card is kept aside with at most one
                    // one-card opponent or a hand of two, and anything else is led.
                    if (presidentCard.getFigureValue(false) >= PresidentCardPackage.TEN.getNormalRank() || this.getNextPlayer().getHandSize() <= 1 && keptCut != null) {
                        if (cutCards.contains(presidentCard) && this.getPlayer().getHandSize() <= cutCards.size() + 1) {
                            return new AdvicePokerPlayedCards("RULE_POK_CAN_PLAY_CUT_TO_WIN", Collections.singletonList(presidentCard), 1);
                        }
                        if (presidentCard.getFigureValue(false) >= PresidentCardPackage.ACE.getNormalRank() && oneCardOpps == 0) {
                            continue;
                        }
                        if (cutCards.contains(presidentCard) && (oneCardOpps <= 1 || this.getPlayer().getHandSize() <= 2)) {
                            keptCut = presidentCard;
                            continue;
                        }
                        return new AdvicePokerPlayedCards("RULE_POK_ANY_7_HIGH_SINGLE", Collections.singletonList(presidentCard), 1);
                    }
                    // Below ten, the first candidate is led only when no cut card was kept, the
                    // next player has one card, fewer than three unseen cards beat it and some
                    // opponent has more than one card; otherwise the scan ends.
                    if (keptCut == null && this.getNextPlayer().getHandSize() == 1 && this.countHigherUnheld(presidentCard) < 3 && maxOpp > 1) {
                        return new AdvicePokerPlayedCards("RULE_POK_ANY_7B_HIGH_SINGLE", Collections.singletonList(presidentCard), 1);
                    }
                    break;
                }
                // After the scan, a kept cut card is led when the next player holds one card.
                if (this.getNextPlayer().getHandSize() == 1 && keptCut != null) {
                    return new AdvicePokerPlayedCards("RULE_POK_ANY_7B_HIGH_SINGLE", Collections.singletonList(keptCut), 1);
                }
            }
        }
        // With more than four loose singles, the lowest one is led.
        if (singles.size() > 4) {
            return new AdvicePokerPlayedCards("RULE_POK_ANY_3_LOW_SINGLE", Collections.singletonList(singles.get(0)), 1);
        }
        if (pairs != null) {
            List<CardMove> sortedPairs = new ArrayList<CardMove>(pairs);
            Collections.sort(sortedPairs, MoveRules.getMoveOrderReversed());
            // With an opponent under eight cards, leads the lowest pair below queen that breaks
            // nothing.
            if (minOpp < 8) {
                for (CardMove cardMove : sortedPairs) {
                    if (cardMove.cardRank < PresidentCardPackage.QUEEN.getNormalRank() && this.evaluatePokerMove(null, moves, movesByType, cutCards, minOpp, maxOpp, cardMove) == 0) {
                        return new AdvicePokerPlayedCards("RULE_POK_ANY_7_LOW_PAIR", cardMove.cardList, 2);
                    }
                }
            } else if (pairs.size() > 3 && (topCards.size() < 2 || highCards.size() < 3 || this.randomChance(highCards.size())) && PresidentAIPlayerCtrl.countDisjointMoves(movesByType, null, 6) == 0) {
                // Here minOpp is at least 8, so the in-place sort of pairs under minOpp <= 4 never
                // ran and pairs keeps groupByPokerType's order; the walk runs from its last entry.
                // The randomChance call is reached only with highCards.size() at least 3. The walk
                // ends at a pair more than two ranks above the lowest single, which never happens
                // with lowestRank 999, or at jack plus up to three ranks as folds pass. Example:
                // at fold 1 it stops at a pair one rank above jack.
                int lowPairs = 0;
                for (CardMove cardMove : pairs) {
                    if (cardMove.cardRank < PresidentCardPackage.QUEEN.getNormalRank()) {
                        ++lowPairs;
                    }
                }
                if (lowPairs >= 3 || singles.isEmpty() || singles.get(0).getFigureValue(false) > pairs.get(pairs.size() - 1).cardRank) {
                    int size = pairs.size();
                    int lowestRank;
                    if (singles.isEmpty()) {
                        lowestRank = 999;
                    } else {
                        lowestRank = singles.get(0).getFigureValue(false);
                    }
                    for (int i = size - 1; i >= 0; --i) {
                        CardMove cardMove = pairs.get(i);
                        if (lowestRank < cardMove.cardRank - 2 || cardMove.cardRank >= PresidentCardPackage.JACK.getNormalRank() + Math.min(this.foldNum, 3)) {
                            break;
                        }
                        if (this.evaluatePokerMove(null, moves, movesByType, cutCards, minOpp, maxOpp, cardMove) <= 0) {
                            return new AdvicePokerPlayedCards("RULE_POK_ANY_7B_LOW_PAIR", cardMove.cardList, 2);
                        }
                    }
                }
            }
        }
        CardMove secondMove = null;
        // Walks moves from the last. A move rated 0, or rated 1 once a secondMove is kept, is led
        // unless skipped. It is set aside as secondMove instead if it is a single of ace or higher
        // while some card is in a combination and earlier moves remain. The first rating-1 move
        // also becomes secondMove. Led moves still skip several cases: high small sets in a
        // combination-heavy hand, early singles above ten, type 8 moves that leave more than one
        // move to clear, high multi-card sets from a hand over eight with loose singles, and cut
        // cards above two while more than one other card remains.
        for (int i = moves.size() - 1; i >= 0; --i) {
            CardMove cardMove = moves.get(i);
            int rating = this.evaluatePokerMove(null, moves, movesByType, cutCards, minOpp, maxOpp, cardMove);
            if (rating <= 1) {
                if (rating != 1 || secondMove != null) {
                    if (cardMove.cardNum != 1 || cardMove.cardRank < PresidentCardPackage.ACE.getNormalRank() || singles.size() >= this.getPlayer().getHandSize() || i <= 0) {
                        if (cardMove.cardNum <= 2 && cardMove.cardRank >= PresidentCardPackage.ACE.getNormalRank() && hand.size() - singles.size() > 8 || this.foldNum < 2 && cardMove.cardNum == 1 && cardMove.cardRank > PresidentCardPackage.TEN.getNormalRank() || cutCards.containsAll(cardMove.cardList) && cardMove.cardRank > PresidentCardPackage.TWO.getNormalRank() && this.getPlayer().getHandSize() > cutCards.size() + 1) {
                            continue;
                        }
                        int movesToClear = this.countMovesToClear(moves, cardMove.cardList);
                        if (cardMove.pokerType == 8 && movesToClear > 1 || cardMove.cardNum > 1 && cardMove.cardRank >= PresidentCardPackage.ACE.getNormalRank() && this.getPlayer().getHandSize() > 8 && singles.size() > 0) {
                            continue;
                        }
                        return new AdvicePokerPlayedCards("RULE_POK_ANY_2_OPTI", cardMove.cardList, cardMove.pokerType);
                    }
                    if (secondMove != null) {
                        continue;
                    }
                }
                secondMove = cardMove;
            }
        }
        if (secondMove != null) {
            return new AdvicePokerPlayedCards("RULE_POK_ANY_2B_SECOND", secondMove.cardList, secondMove.pokerType);
        }
        // moves is non-empty here because of the early return, so the last legal move exists.
        CardMove lastMove = moves.get(moves.size() - 1);
        return new AdvicePokerPlayedCards("RULE_POK_ANY_1", lastMove.cardList, lastMove.pokerType);
    }

    /**
     * Returns a copy of list without the cards of every multi-card move; the loop stops early once
     * nothing is left.
     */
    private static List<PresidentCard> subtractMoves(List<PresidentCard> list, List<CardMove> list2) {
        ArrayList<PresidentCard> arrayList = new ArrayList<PresidentCard>(list);
        for (CardMove cardMove : list2) {
            if (cardMove.cardNum > 1) {
                arrayList.removeAll(cardMove.cardList);
            }
            if (!arrayList.isEmpty()) continue;
            break;
        }
        return arrayList;
    }

    private static boolean isInPairOrTriple(PresidentCard presidentCard, Map<Integer, List<CardMove>> map) {
        if (map.get(2) != null) {
            for (CardMove cardMove : map.get(2)) {
                if (!cardMove.cardList.contains(presidentCard)) continue;
                return true;
            }
        }
        if (map.get(3) != null) {
            for (CardMove cardMove : map.get(3)) {
                if (!cardMove.cardList.contains(presidentCard)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the cards of the given single moves and removes those used by any multi-card move
     * in list2. A null list, as when no single can be played, gives an empty list.
     */
    private static List<PresidentCard> unclaimedCards(List<CardMove> list, List<CardMove> list2) {
        if (list == null) {
            return new ArrayList<PresidentCard>(0);
        }
        ArrayList<PresidentCard> arrayList = new ArrayList<PresidentCard>(list.size());
        for (CardMove cardMove : list) {
            arrayList.addAll(cardMove.cardList);
        }
        for (CardMove cardMove : list2) {
            if (cardMove.cardNum > 1) {
                arrayList.removeAll(cardMove.cardList);
            }
            if (!arrayList.isEmpty()) continue;
            break;
        }
        return arrayList;
    }

    /**
     * Starting from list2, greedily adds in list order each move that shares no card with the
     * collected cards. It returns how many moves were added once the collected cards reach the
     * hand size, or -1 if they never do. Example: seven cards, list2 a pair, then a disjoint
     * triple and a disjoint pair: 2 + 3 + 2 = 7, so the result is 2.
     */
    private int countMovesToClear(List<CardMove> list, List<PresidentCard> list2) {
        ArrayList<PresidentCard> arrayList = new ArrayList<PresidentCard>(list2);
        int n = list.size();
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            CardMove cardMove = list.get(i);
            boolean bl = false;
            for (PresidentCard presidentCard : cardMove.cardList) {
                if (!arrayList.contains(presidentCard)) continue;
                bl = true;
                break;
            }
            if (!bl) {
                arrayList.addAll(cardMove.cardList);
                ++n2;
            }
            if (arrayList.size() >= this.getPlayer().getHandSize()) break;
        }
        if (arrayList.size() >= this.getPlayer().getHandSize()) {
            return n2;
        }
        return -1;
    }

    /**
     * Rates the cost of playing cardMove by the stronger combinations it would break. 0 means
     * nothing worth keeping is broken, 1 is a mild cost, and 2 to 4 are growing costs, set by the
     * first stronger move that decides. Type 8 moves, moves that empty the hand, and answers to a
     * last player with four cards or fewer all rate 0; the last case needs no cut card held or a
     * move of more than two cards.
     */
    private int evaluatePokerMove(PlayerInfo lastPlayer, List<CardMove> moves, Map<Integer, List<CardMove>> movesByType, List<PresidentCard> cutCards, int minOpp, int maxOpp, CardMove cardMove) {
        if (cardMove.pokerType == 8) {
            return 0;
        }
        if (cardMove.cardNum == this.getPlayer().getHandSize()) {
            return 0;
        }
        if (lastPlayer != null && lastPlayer.getHandSize() <= 4 && (cutCards.isEmpty() || cardMove.cardNum > 2)) {
            return 0;
        }
        int cardRank = cardMove.cardRank;
        int cardNum = cardMove.cardNum;
        int ownOfRank = this.countOwnCardsOfRank(cardRank);
        List<PresidentCard> cardList = cardMove.cardList;
        // Relies on moves being ordered by descending poker type: the loop ends at the first move
        // whose type is not above cardMove's, and only stronger moves sharing a card with cardMove
        // are weighed.
        for (CardMove stronger : moves) {
            if (stronger.pokerType <= cardMove.pokerType) {
                break;
            }
            boolean shares = false;
            for (PresidentCard presidentCard : cardList) {
                if (stronger.cardList.contains(presidentCard)) {
                    shares = true;
                    break;
                }
            }
            if (!shares) {
                continue;
            }
            // A stronger pair sharing the card is ignored, with an opponent at five or fewer and
            // over five cards held, when a pair of an adjacent rank exists. Otherwise the cost is
            // 1 when there are more than two pairs, the answer is to another player, and the card
            // is below ten or has fewer than two unseen cards above it. In all other cases it is
            // 2.
            if (stronger.pokerType == 2) {
                if (minOpp <= 5 && this.getPlayer().getHand().size() > 5) {
                    boolean noNeighbour = true;
                    for (CardMove pair : movesByType.get(2)) {
                        if (pair.cardRank != stronger.cardRank && (pair.cardRank == stronger.cardRank + 1 || pair.cardRank == stronger.cardRank - 1)) {
                            noNeighbour = false;
                            break;
                        }
                    }
                    if (!noNeighbour) {
                        continue;
                    }
                }
                if (movesByType.get(2).size() > 2 && lastPlayer != null && lastPlayer != this.getPlayer() && (PresidentCardPackage.TEN.getNormalRank() > cardMove.cardRank || this.countHigherUnheld(cardMove.cardList.get(0)) < 2)) {
                    return 1;
                }
                return 2;
            }
            // Breaking a type 7 or type 8 move costs 4.
            if (stronger.pokerType == 8 || stronger.pokerType == 7) {
                return 4;
            }
            // A stronger type 6 move is ignored when an opponent has two or fewer cards and maxOpp
            // is under 8. Its cards outside cardMove are covered if a type 8 move uses one of
            // them. They are also covered if another type 6 move sharing nothing with cardMove,
            // and not containing the whole stronger move, uses at least two of them; for a
            // cardMove below two, such a move whose first card is two or higher does not count.
            // Uncovered costs 3.
            if (stronger.pokerType == 6) {
                if (minOpp <= 2 && maxOpp < 8) {
                    continue;
                }
                List<PresidentCard> rest = new ArrayList<PresidentCard>(stronger.cardList);
                rest.removeAll(cardList);
                boolean covered = false;
                if (movesByType.get(8) != null) {
                    quadSearch: for (CardMove quad : movesByType.get(8)) {
                        for (PresidentCard presidentCard : rest) {
                            if (quad.cardList.contains(presidentCard)) {
                                covered = true;
                                break quadSearch;
                            }
                        }
                    }
                }
                if (!covered) {
                    for (CardMove fullHouse : movesByType.get(6)) {
                        boolean disjoint = true;
                        for (PresidentCard presidentCard : cardList) {
                            if (fullHouse.cardList.contains(presidentCard)) {
                                disjoint = false;
                                break;
                            }
                        }
                        if (disjoint && !fullHouse.cardList.containsAll(stronger.cardList)) {
                            // Sorts that full house's own card list in place before reading its
                            // first card.
                            Collections.sort(fullHouse.cardList, MoveRules.getCardOrder());
                            if (cardList.get(0).getFigureValue(false) < PresidentCardPackage.TWO.getNormalRank() && fullHouse.cardList.get(0).getFigureValue(false) >= PresidentCardPackage.TWO.getNormalRank()) {
                                continue;
                            }
                            int inRest = 0;
                            for (PresidentCard presidentCard : fullHouse.cardList) {
                                if (rest.contains(presidentCard)) {
                                    ++inRest;
                                }
                            }
                            if (inRest >= 2) {
                                covered = true;
                                break;
                            }
                        }
                    }
                }
                if (!covered) {
                    return 3;
                }
            } else if (stronger.pokerType == 4) {
                // A stronger type 4 move counts when this player holds no more cards of cardMove's
                // rank than cardMove uses and canBreakMove allows breaking it. It costs 1 if the
                // type 4 move is itself costly to play, 1 if it is below eight with no cut card
                // and fewer than three cards of rank two or higher, and 3 otherwise. The recursive
                // call only weighs types above 4, so it ends.
                if (ownOfRank <= cardNum && this.canBreakMove(movesByType, stronger, cardList, cutCards, cardMove.cardNum)) {
                    if (this.evaluatePokerMove(lastPlayer, moves, movesByType, cutCards, minOpp, maxOpp, stronger) > 0) {
                        return 1;
                    }
                    if (stronger.cardRank < PresidentCardPackage.EIGHT.getNormalRank() && cutCards.isEmpty() && this.countAtLeast(PresidentCardPackage.TWO.getNormalRank(), null, this.getPlayer().getHand()) < 3) {
                        return 1;
                    }
                    return 3;
                }
            } else if (lastPlayer == null || cardNum <= 1 && movesByType.get(1) != null || this.foldNum <= 2 || !cutCards.isEmpty() || movesByType.get(8) != null || this.isPlayerBeforeMe(lastPlayer) && minOpp >= 7) {
                // Other stronger types count only in these cases: no lastPlayer, a single played
                // while single moves exist, fold 2 or earlier, a cut card or type 8 move held, or
                // the preceding seat on top with every opponent at seven or more. Any type other
                // than 5 then costs 2.
                if (stronger.pokerType != 5) {
                    return 2;
                }
                if (this.countAbove(PresidentCardPackage.ACE.getNormalRank(), null, this.getPlayer().getHand()) > 3) {
                    Figure twoFigure = PresidentCardPackage.TWO;
                }
                // For type 5, countCardsOfRank counts held cards at or below ace in the suit of
                // the stronger move's first card. With five or fewer, and at most two of the
                // move's cards in held pairs or the keep-for-suit rule on, the cost is 1 when that
                // move is costly itself or repeats the last fold's winner and card count, else 3.
                int suit = stronger.cardList.get(0).getColorIndex();
                int aceRank = PresidentCardPackage.ACE.getNormalRank();
                if (PresidentAIPlayerCtrl.countCardsOfRank(this.getPlayer().getHand(), suit, aceRank) <= 5 && (this.countPairsOverMove(movesByType, stronger) <= 2 || this.getGameRules().isAiShouldKeepForSuit())) {
                    if (this.evaluatePokerMove(lastPlayer, moves, movesByType, cutCards, minOpp, maxOpp, stronger) > 0) {
                        return 1;
                    }
                    if (stronger.cardRank < PresidentCardPackage.KING.getNormalRank() && lastPlayer != null && lastPlayer == this.lastFoldWinner && this.numCardsWonOnLastFold == cardMove.cardNum && cardMove.cardNum > 1 && cutCards.isEmpty()) {
                        return 1;
                    }
                    return 3;
                }
            }
        }
        return 0;
    }

    /**
     * Counts, for each card of cardMove, the pair moves containing it whose rank this player holds
     * at most twice, so a card in two such pairs counts twice.
     */
    private int countPairsOverMove(Map<Integer, List<CardMove>> map, CardMove cardMove) {
        List<CardMove> list = map.get(2);
        int n = 0;
        if (list != null) {
            for (PresidentCard presidentCard : cardMove.cardList) {
                for (CardMove cardMove2 : list) {
                    if (this.countOwnCardsOfRank(cardMove2.cardRank) > 2 || !cardMove2.cardList.contains(presidentCard)) continue;
                    ++n;
                }
            }
        }
        return n;
    }

    /**
     * Returns whether the type 4 move cardMove may be broken to play list; rest holds cardMove's
     * cards not in list. A list starting at five or below with the keep-for-suit rule always
     * allows it. Otherwise, dense pairs near the move's rank, or another type 4 move that could be
     * formed from rest, forbid it. The cards of all type 8, 6 and 7 moves are gathered first for
     * that last check.
     */
    private boolean canBreakMove(Map<Integer, List<CardMove>> map, CardMove cardMove, List<PresidentCard> list, List<PresidentCard> list2, int n) {
        ArrayList<PresidentCard> arrayList = new ArrayList<PresidentCard>(cardMove.cardList);
        arrayList.removeAll(list);
        if (list.get(0).getFigureValue(false) <= PresidentCardPackage.FIVE.getNormalRank() && this.getGameRules().isAiShouldKeepForSuit()) {
            return true;
        }
        List<CardMove> list3 = map.get(8);
        ArrayList<PresidentCard> arrayList2 = new ArrayList<PresidentCard>(13);
        if (list3 != null) {
            for (CardMove cardMove2 : list3) {
                arrayList2.addAll(cardMove2.cardList);
            }
        }
        if ((list3 = map.get(6)) != null) {
            for (CardMove cardMove3 : list3) {
                arrayList2.addAll(cardMove3.cardList);
            }
        }
        if ((list3 = map.get(7)) != null) {
            for (CardMove cardMove2 : list3) {
                arrayList2.addAll(cardMove2.cardList);
            }
        }
        // Counts pair moves whose rank lies from cardMove's rank up to four above it; a pair move
        // of the same rank as the last counted one takes one back. Three or more such pairs with
        // fewer than two others forbid breaking, and so do two or more when no cut card is held
        // and n is at least 2.
        if ((list3 = map.get(2)) != null) {
            int n3 = cardMove.cardRank;
            int n2 = cardMove.cardRank + 4;
            int n4 = 0;
            int n5 = -1;
            for (CardMove cardMove4 : list3) {
                if (n5 == cardMove4.cardRank) {
                    --n4;
                    continue;
                }
                if (cardMove4.cardRank < n3 || cardMove4.cardRank > n2) continue;
                ++n4;
                n5 = cardMove4.cardRank;
            }
            if (n4 >= 3 && list3.size() < n4 + 2) {
                return false;
            }
            if (list2.isEmpty() && n >= 2 && n4 >= 2) {
                return false;
            }
        }
        // map.get(4) is not null because the caller passes a type 4 move from the same moves.
        // Another type 4 move that lacks part of rest, shares no card with list, uses no type 8, 6
        // or 7 card and holds at least three cards of rest forbids breaking; otherwise breaking is
        // allowed.
        list3 = map.get(4);
        for (CardMove cardMove3 : list3) {
            if (cardMove3.cardList.containsAll(arrayList)) continue;
            boolean disjoint = true;
            for (PresidentCard presidentCard : list) {
                if (!cardMove3.cardList.contains(presidentCard)) continue;
                disjoint = false;
                break;
            }
            if (!disjoint) continue;
            int n2 = 0;
            boolean bl2 = true;
            for (PresidentCard presidentCard2 : cardMove3.cardList) {
                if (arrayList2.contains(presidentCard2)) {
                    bl2 = false;
                    break;
                }
                if (!arrayList.contains(presidentCard2)) continue;
                ++n2;
            }
            if (bl2 && n2 >= 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts cards of color index n whose value is at most n2; an n2 of -1 means no upper limit.
     */
    private static int countCardsOfRank(List<PresidentCard> list, int n, int n2) {
        int n3 = 0;
        for (PresidentCard presidentCard : list) {
            if (presidentCard.getColorIndex() != n || n2 != -1 && presidentCard.getFigureValue(false) > n2) continue;
            ++n3;
        }
        return n3;
    }

    /**
     * Counts held cards of value n, ignoring revolution.
     */
    private int countOwnCardsOfRank(int n) {
        int n2 = 0;
        for (PresidentCard presidentCard : this.getPlayer().getHand()) {
            if (presidentCard.getFigureValue(false) != n) continue;
            ++n2;
        }
        return n2;
    }

    /**
     * With an unseen-card map, a group is unsafe when some unseen rank above it, or equal under
     * equal play, has at least as many cards. That is when the group has several cards while at
     * most three ranks are unseen, or when that rank equals the group's while at most five ranks
     * are unseen under pass-or-equal or equal-squizz rules. Without the map every group is safe.
     */
    private boolean isSafeToLead(Map<Integer, List<PresidentCard>> map, List<PresidentCard> list) {
        if (map == null) {
            return true;
        }
        int n = list.get(0).getFigureValue(this.isUnderRevolution());
        int n2 = list.size();
        int n3 = map.size();
        for (Map.Entry<Integer, List<PresidentCard>> entry : map.entrySet()) {
            if (entry.getKey() <= n && !(entry.getKey() == n && this.getGameRules().isAllowEqual()) || entry.getValue().size() < n2) continue;
            int n4 = entry.getKey() == n && n3 <= 5 && this.getGameRules().isAllowEqual() && (this.getGameRules().isPassOrEqual() || this.getGameRules().isEqualSquizz()) ? 1 : 0;
            if (n2 > 1 && n3 <= 3) {
                return false;
            }
            if (n4 == 0) continue;
            return false;
        }
        return true;
    }

    /**
     * Groups by rank the deck cards, for the game's card count and revolution state, that are
     * neither played nor in this hand, after sorting them with reverseOrderFor.
     */
    private Map<Integer, List<PresidentCard>> buildLowCardMap() {
        ArrayList<PresidentCard> arrayList = new ArrayList<PresidentCard>();
        for (PresidentCard presidentCard : PresidentCardPackage.getDeck(this.getGameRules().getNumCards(), this.isUnderRevolution())) {
            if (this.playedCardIds.get(presidentCard.getCode()) != 0 || this.getPlayer().getHand().contains(presidentCard)) continue;
            arrayList.add(presidentCard);
        }
        Collections.sort(arrayList, MoveRules2.reverseOrderFor(this.isUnderRevolution()));
        return MoveRules2.groupByRank(arrayList, this.isUnderRevolution());
    }

    private boolean isSpecialCard(PresidentCard presidentCard) {
        return MoveRules2.isWildCard(presidentCard, this.getGameRules(), this.isUnderRevolution());
    }

    /**
     * Counts cards of list2 at or above n, skipping those in list (null for none). list2 must run
     * from high to low, since the first card below n ends the count. Example: values ace, king,
     * nine, seven with n the queen's rank count 2.
     */
    private int countAtLeast(int n, List<PresidentCard> list, List<PresidentCard> list2) {
        int n2 = 0;
        for (PresidentCard presidentCard : list2) {
            if (list != null && list.contains(presidentCard)) continue;
            if (presidentCard.getFigureValue(this.isUnderRevolution()) < n) break;
            ++n2;
        }
        return n2;
    }

    /**
     * Like countAtLeast but strict: a card equal to n ends the count.
     */
    private int countAbove(int n, List<PresidentCard> list, List<PresidentCard> list2) {
        int n2 = 0;
        for (PresidentCard presidentCard : list2) {
            if (list != null && list.contains(presidentCard)) continue;
            if (presidentCard.getFigureValue(this.isUnderRevolution()) <= n) break;
            ++n2;
        }
        return n2;
    }

    /**
     * Counts cards of list2 at or below n, skipping those in list. list2 must run from low to
     * high, since the first card above n ends the count.
     */
    private int countAtMost(int n, List<PresidentCard> list, List<PresidentCard> list2) {
        int n2 = 0;
        for (PresidentCard presidentCard : list2) {
            if (list != null && list.contains(presidentCard)) continue;
            if (presidentCard.getFigureValue(this.isUnderRevolution()) > n) break;
            ++n2;
        }
        return n2;
    }

    /**
     * Picks the group with strictly the fewest cards, keeping the first met on ties and skipping
     * later groups made only of the given wild cards. If it has under four cards, all wild cards
     * not in it are added when n is 1 and the total stays within four; otherwise just the first
     * wild card is added, so list must not be empty. Returns null when the chosen group has four
     * or more cards.
     */
    private AdvicePlayedCards buildWildcardAdvice(Map<Integer, List<PresidentCard>> map, List<PresidentCard> list, int n) {
        CardMove cardMove = null;
        for (Map.Entry<Integer, List<PresidentCard>> entry : map.entrySet()) {
            List<PresidentCard> list2 = entry.getValue();
            if (cardMove != null && (cardMove.cardNum <= list2.size() || list.containsAll(list2))) continue;
            cardMove = CardMove.create(list2, list2.size(), this.isUnderRevolution(), MoveRules2.allSpecialCards(list2, this.isUnderRevolution(), this.getGameRules()));
        }
        if (cardMove != null && cardMove.cardNum < 4) {
            List<PresidentCard> list3 = cardMove.cardList;
            if (list.size() + list3.size() <= 4 && n == 1) {
                for (PresidentCard presidentCard : list) {
                    if (list3.contains(presidentCard)) continue;
                    list3.add(presidentCard);
                }
            } else if (!list3.contains(list.get(0))) {
                list3.add(list.get(0));
            }
            return new AdvicePlayedCards("RULE_ANY_2_WILDCARD", list3);
        }
        return null;
    }

    /**
     * Sums remainingRankCounts over ranks from n, or from the next rank when bl is false, up to
     * joker, then subtracts each held card above n, or equal to it when bl is true. Under
     * revolution, the sum runs from n, or one below, down to three, adding the jokers unless the
     * start is the joker's rank. Example without revolution, bl false, n the king's rank: 3 aces,
     * 4 twos and 2 jokers unplayed with one two held give 3 + 4 + 2 - 1 = 8.
     */
    private int countRemainingAtLeast(int n, boolean bl) {
        boolean revolution = this.isUnderRevolution();
        int n2 = 0;
        int n3;
        if (revolution) {
            n3 = bl ? n : n - 1;
            if (n3 != PresidentCardPackage.JOKER.getNormalRank()) {
                n2 = this.remainingRankCounts.get(PresidentCardPackage.JOKER.getNormalRank());
            }
            for (; n3 >= PresidentCardPackage.THREE.getNormalRank(); --n3) {
                n2 += this.remainingRankCounts.get(n3).intValue();
            }
        } else {
            n3 = bl ? n : n + 1;
            for (; n3 <= PresidentCardPackage.JOKER.getNormalRank(); ++n3) {
                n2 += this.remainingRankCounts.get(n3).intValue();
            }
        }
        for (PresidentCard presidentCard : this.getPlayer().getHand()) {
            if (presidentCard.getFigureValue(this.isUnderRevolution()) <= n && (!bl || n != presidentCard.getFigureValue(this.isUnderRevolution()))) continue;
            --n2;
        }
        return n2;
    }

    /**
     * Sums the counts from n, or one below when bl is false, down to three, then subtracts each
     * held card below n, or equal to it when bl is true. Unlike countRemainingAtLeast, it has no
     * revolution case.
     */
    private int countRemainingAtMost(int n, boolean bl) {
        int n2 = 0;
        int n3 = bl ? n : n - 1;
        for (; n3 >= PresidentCardPackage.THREE.getNormalRank(); --n3) {
            n2 += this.remainingRankCounts.get(n3).intValue();
        }
        for (PresidentCard presidentCard : this.getPlayer().getHand()) {
            if (presidentCard.getFigureValue(this.isUnderRevolution()) >= n && (!bl || n != presidentCard.getFigureValue(this.isUnderRevolution()))) continue;
            --n2;
        }
        return n2;
    }

    private static int sizeOfRank(Map<Integer, List<PresidentCard>> map, int n) {
        List<PresidentCard> list = map.get(n);
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    private static int valueOrZero(Map<Integer, Integer> map, int n) {
        Integer n2 = map.get(n);
        if (n2 == null) {
            return 0;
        }
        return n2;
    }

    /**
     * Counts the ways opponents could answer the move. It adds unseen jokers when jokers cut and
     * unseen twos when twos cut. It adds one for each rank from the move's rank, or the next rank
     * without equal play, up to joker whose unseen cards, topped up with unseen twos or jokers
     * where completion is allowed, reach the move's card count. Example: a natural pair of queens
     * without equal play or cut or completion rules counts each of king, ace, two and joker with
     * at least two unseen cards.
     */
    private int countAvailableCards(CardMove cardMove, Map<Integer, List<PresidentCard>> map) {
        int n2 = this.remainingRankCounts.get(PresidentCardPackage.JOKER.getNormalRank()) - PresidentAIPlayerCtrl.sizeOfRank(map, PresidentCardPackage.JOKER.getNormalRank());
        int n3 = this.remainingRankCounts.get(PresidentCardPackage.TWO.getNormalRank()) - PresidentAIPlayerCtrl.sizeOfRank(map, PresidentCardPackage.TWO.getNormalRank());
        int n;
        if (this.getGameRules().isAllowToCutWithJoker()) {
            n = n2 + 0;
        } else {
            n = 0;
        }
        if (this.getGameRules().isAllowToCutWithTwo()) {
            n += n3;
        }
        int n5 = this.getGameRules().isAllowEqual() ? cardMove.cardRank : cardMove.cardRank + 1;
        while (n5 <= PresidentCardPackage.JOKER.getNormalRank()) {
            int n6 = this.remainingRankCounts.get(n5).intValue() - PresidentAIPlayerCtrl.sizeOfRank(map, n5);
            if (n6 >= cardMove.cardNum) {
                ++n;
            } else if (n5 != PresidentCardPackage.TWO.getNormalRank() && this.getGameRules().isAllowToCompleteWithTwo() && n3 + n6 >= cardMove.cardNum) {
                ++n;
            } else if (n5 != PresidentCardPackage.JOKER.getNormalRank() && this.getGameRules().isAllowToCompleteWithJoker() && n6 + n2 >= cardMove.cardNum) {
                ++n;
            }
            ++n5;
        }
        return n;
    }

    /**
     * Walks down from joker in a 54-card game, else from two, and returns the first rank with a
     * card neither played nor held, or 0 when every rank down to three is accounted for.
     */
    private int highestMissingRank(Map<Integer, List<PresidentCard>> map) {
        int n = this.getGameRules().getNumCards() == 54 ? PresidentCardPackage.JOKER.getNormalRank() : PresidentCardPackage.TWO.getNormalRank();
        int n2 = n;
        while (true) {
            int n3;
            if (n2 < PresidentCardPackage.THREE.getNormalRank()) {
                return 0;
            }
            n = map.get(n2) == null ? 0 : map.get(n2).size();
            n3 = this.remainingRankCounts.get(n2);
            if (n3 - n > 0) {
                return n2;
            }
            --n2;
        }
    }

    /**
     * Same walk, returning true at the first rank with two or more cards neither played nor held.
     */
    private boolean hasRankWithTwoLeft(Map<Integer, List<PresidentCard>> map) {
        int n = this.getGameRules().getNumCards() == 54 ? PresidentCardPackage.JOKER.getNormalRank() : PresidentCardPackage.TWO.getNormalRank();
        int n2 = n;
        while (true) {
            int n3;
            if (n2 < PresidentCardPackage.THREE.getNormalRank()) {
                return false;
            }
            n = map.get(n2) == null ? 0 : map.get(n2).size();
            n3 = this.remainingRankCounts.get(n2);
            if (n3 - n >= 2) {
                return true;
            }
            --n2;
        }
    }

    /**
     * Counts cards never played and not held that beat this card by rank, or by color index at
     * equal rank, with revolution ignored.
     */
    private int countHigherUnheld(PresidentCard presidentCard) {
        int n = presidentCard.getFigureValue(false);
        int n2 = presidentCard.getColorIndex();
        int n3 = 0;
        for (Map.Entry<Integer, Integer> entry : this.playedCardIds.entrySet()) {
            if (entry.getValue() != 0) continue;
            PresidentCard presidentCard2 = PresidentCardPackage.getCardById(entry.getKey().intValue());
            if (presidentCard2 == null || presidentCard2.getFigureValue(false) <= n && (presidentCard2.getFigureValue(false) != n || presidentCard2.getColorIndex() <= n2) || this.getPlayer().getHand().contains(presidentCard2)) continue;
            ++n3;
        }
        return n3;
    }

    /**
     * Walks ranks from joker down to the card's own rank. At its own rank, the card scores a point
     * when its color index is below 2 and the rank's unplayed count is 4. At each higher rank,
     * exactly two cards neither played nor held score a point, and more than two return false at
     * once. The card is safe with fewer than two points.
     */
    private boolean isSafeSingle(PresidentCard presidentCard) {
        int n = presidentCard.getFigureValue(false);
        ArrayList<PresidentCard> arrayList = new ArrayList<PresidentCard>(this.getPlayer().getHand());
        Collections.sort(arrayList, MoveRules2.reverseOrderFor(this.isUnderRevolution()));
        int n2 = 0;
        for (int i = PresidentCardPackage.JOKER.getNormalRank(); i >= n; --i) {
            if (i == presidentCard.getFigureValue(false)) {
                if (presidentCard.getColorIndex() >= 2 || this.remainingRankCounts.get(i) != 4) continue;
                ++n2;
                continue;
            }
            List<PresidentCard> list = MoveRules2.cardsOfRank(i, arrayList, false);
            int n3 = this.remainingRankCounts.get(i) - list.size();
            if (n3 > 2) {
                return false;
            }
            if (n3 != 2) continue;
            ++n2;
        }
        return n2 < 2;
    }

    /**
     * Drops finished players other than playerInfo, then checks that playerInfo sits immediately
     * before this player, wrapping from the first seat to the last. Example: seats A, B, C with
     * this player at A give true only for C.
     */
    private boolean isPlayerBeforeMe(PlayerInfo playerInfo) {
        ArrayList<PlayerInfo> arrayList = new ArrayList<PlayerInfo>(this.playerList);
        for (PlayerInfo finished : this.playerFinishedThisRound) {
            if (playerInfo == finished) continue;
            arrayList.remove(finished);
        }
        int n = arrayList.indexOf(this.getPlayer());
        int n2 = arrayList.indexOf(playerInfo);
        return n > 0 && n2 == n - 1 || n == 0 && n2 == arrayList.size() - 1;
    }

    /**
     * Next seat after this player in playerList, wrapping to the first; finished players are not
     * skipped.
     */
    private PlayerInfo getNextPlayer() {
        if (this.playerList.indexOf(this.getPlayer()) == this.playerList.size() - 1) {
            return this.playerList.get(0);
        }
        return this.playerList.get(this.playerList.indexOf(this.getPlayer()) + 1);
    }

    /**
     * Copies the dealt player list as the seat order, reversed when play is not clockwise, so that
     * the scans treat index + 1 as the next seat.
     */
    @Override
    public final void onCardsDealt(List<PlayerInfo> list) {
        super.onCardsDealt(list);
        this.playerList = new ArrayList<PlayerInfo>(list);
        if (!this.getGameRules().isClockWise()) {
            Collections.reverse(this.playerList);
        }
    }

    /**
     * foldNum restarts at the end of a round and again in onRoundDealt.
     */
    @Override
    public final void onRoundEnd() {
        super.onRoundEnd();
        this.foldNum = 0;
    }

    /**
     * Records each passer once per fold; onSplitFolded takes a player out again when it plays.
     */
    @Override
    public final void onPlayerPassed(PlayerInfo playerInfo) {
        super.onPlayerPassed(playerInfo);
        if (!this.playerPassedThisFold.contains(playerInfo)) {
            this.playerPassedThisFold.add(playerInfo);
        }
    }

    @Override
    public final void onRoundDealt(int n) {
        super.onRoundDealt(n);
        this.foldNum = 0;
    }

    /**
     * Counts the fold, remembers its winner and clears the passers even when the split list is
     * empty. Only a non-empty list updates numCardsWonOnLastFold and, in poker mode, the counter
     * for the last split's type when it is 4 to 7.
     */
    @Override
    public final void onFoldSplitSelected(PlayerInfo playerInfo, LinkedList<PresidentFoldSplit> linkedList, int n) {
        super.onFoldSplitSelected(playerInfo, linkedList, n);
        ++this.foldNum;
        this.lastFoldWinner = playerInfo;
        this.playerPassedThisFold.clear();
        if (linkedList.isEmpty()) {
            return;
        }
        this.numCardsWonOnLastFold = linkedList.getLast().getCardCount();
        if (this.getGameRules().isPokerMode()) {
            switch (linkedList.getLast().getPokerType()) {
                case 4: {
                    ++this.numPlayedStraight;
                    break;
                }
                case 5: {
                    ++this.numPlayedFlush;
                    break;
                }
                case 6: {
                    ++this.numPlayedFullHouse;
                    break;
                }
                case 7: {
                    ++this.numPlayedStraightFlush;
                }
            }
        }
    }

    /**
     * Adds the player only once, so playersLeft in shouldFollowWithMove, the list size minus this
     * one, does not count a player down twice.
     */
    @Override
    public final void onPlayerFinished(PlayerInfo playerInfo, int n) {
        super.onPlayerFinished(playerInfo, n);
        if (!this.playerFinishedThisRound.contains(playerInfo)) {
            this.playerFinishedThisRound.add(playerInfo);
        }
    }

    /**
     * Marks every card of the split as played and lowers its rank count by one, floored at zero.
     * It then removes the split's player from the passers, so a player who plays after passing no
     * longer counts as passed.
     */
    @Override
    public final void onSplitFolded(PresidentFoldSplit presidentFoldSplit) {
        super.onSplitFolded(presidentFoldSplit);
        for (PresidentCard presidentCard : presidentFoldSplit.getCards()) {
            this.playedCardIds.put(presidentCard.getCode(), 1);
            int n = presidentCard.getFigure().getNormalRank();
            Integer n2 = Math.max(0, this.remainingRankCounts.get(n) - 1);
            this.remainingRankCounts.put(n, n2);
        }
        this.playerPassedThisFold.remove(presidentFoldSplit.getPlayer());
    }

    /**
     * Returns null when randomness is off. Otherwise the seed is the rules' clock time plus the
     * absolute hash of the player's name plus foldNum, so each fold and each named player gets its
     * own sequence, and an unchanged seed reuses the existing generator.
     */
    private Random getRandomGenerator() {
        if (!this.getGameRules().isWithRandom()) {
            return null;
        }
        long l = this.getGameRules().getClockTime() + Math.abs(this.getPlayer().getName().hashCode()) + this.foldNum;
        if (l != this.randomSeed) {
            this.randomGenerator = new Random(l);
            this.randomSeed = l;
        }
        return this.randomGenerator;
    }

    /**
     * True with probability 1 in n when randomness is on, false otherwise; n must be positive for
     * nextInt. Example: randomChance(4) holds for about one draw in four.
     */
    private boolean randomChance(int n) {
        Random random = this.getRandomGenerator();
        if (random == null) {
            return false;
        }
        return random.nextInt(n) == 0;
    }

    /**
     * A new exchange starts fresh card tracking: played flags and rank counts return to the
     * package's tables, and finished players, combination counts and the last fold record are
     * cleared. foldNum and the passer list keep their own resets.
     */
    @Override
    public final void onCardsExchanged(int n, PlayerInfo playerInfo, PlayerInfo playerInfo2) {
        super.onCardsExchanged(n, playerInfo, playerInfo2);
        this.playedCardIds = PresidentCardPackage.copyCardUsage();
        this.remainingRankCounts = PresidentCardPackage.copyRankCounts();
        this.playerFinishedThisRound.clear();
        this.numPlayedFlush = 0;
        this.numPlayedStraight = 0;
        this.numPlayedStraightFlush = 0;
        this.numPlayedFullHouse = 0;
        this.lastFoldWinner = null;
        this.numCardsWonOnLastFold = 0;
    }

    /**
     * After the default fields, writes the codes of played cards packed into a 54-slot array, with
     * zeros after the last code, then the 14 remaining counts from three to joker, because both
     * maps are transient.
     */
    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();
        int[] arrn = new int[54];
        int n = 0;
        for (Integer n2 : this.playedCardIds.keySet()) {
            if (this.playedCardIds.get(n2).intValue() != 1) continue;
            arrn[n] = n2;
            ++n;
        }
        objectOutputStream.writeObject(arrn);
        arrn = new int[14];
        for (int i = PresidentCardPackage.THREE.getNormalRank(); i <= PresidentCardPackage.JOKER.getNormalRank(); ++i) {
            arrn[i - PresidentCardPackage.THREE.getNormalRank()] = this.remainingRankCounts.get(i);
        }
        objectOutputStream.writeObject(arrn);
    }

    /**
     * Reads the two arrays in the order writeObject wrote them. Both maps start from fresh package
     * tables, codes of 0 or below are skipped so the zero padding adds nothing, and counts fill
     * ranks upward from three. randomGenerator and randomSeed are not restored.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        objectInputStream.defaultReadObject();
        int[] arrn = (int[])objectInputStream.readObject();
        this.playedCardIds = PresidentCardPackage.copyCardUsage();
        for (int n : arrn) {
            if (n <= 0) continue;
            this.playedCardIds.put(n, 1);
        }
        arrn = (int[])objectInputStream.readObject();
        this.remainingRankCounts = PresidentCardPackage.copyRankCounts();
        int n = 0;
        for (int i : arrn) {
            this.remainingRankCounts.put(PresidentCardPackage.THREE.getNormalRank() + n, i);
            ++n;
        }
    }

    @Override
    public final boolean isAi() {
        return true;
    }

    /**
     * Orders cards by normal rank plus a bonus for figures held in several copies, so grouped
     * cards sort later. pickCardsToGiveBack takes the lowest.
     */
    public static final class HandComparator
    implements Comparator {
        private Map<Integer, Integer> cardCounts = new HashMap<Integer, Integer>(20);

        @Override
        public final int compare(Object object, Object object2) {
            PresidentCard presidentCard = (PresidentCard)object;
            PresidentCard presidentCard2 = (PresidentCard)object2;
            if (presidentCard == null) {
                return 1;
            }
            if (presidentCard2 == null) {
                return -1;
            }
            int n = presidentCard.getFigure().getNormalRank();
            int n3 = presidentCard2.getFigure().getNormalRank();
            int n2 = this.cardCounts.get(presidentCard.getFigure().getType());
            int n4 = this.cardCounts.get(presidentCard2.getFigure().getType());
            int i = 0;
            // Each card gains 1 + 2 + ... + its copy count, so both cards are scored alike. When
            // the scores are equal, the figure held fewer times sorts first.
            for (int j = 0; j < n2; ++j) {
                n += j + 1;
            }
            while (i < n4) {
                ++i;
                n3 += i;
            }
            if (n == n3) {
                return n2 - n4;
            }
            return n - n3;
        }

        public HandComparator(List<PresidentCard> list) {
            for (PresidentCard presidentCard : list) {
                Map<Integer, Integer> map = this.cardCounts;
                Integer n2 = map.get(presidentCard.getFigure().getType());
                Integer n = n2 == null ? Integer.valueOf(1) : Integer.valueOf(n2 + 1);
                map.put(presidentCard.getFigure().getType(), n);
            }
        }
    }

}
