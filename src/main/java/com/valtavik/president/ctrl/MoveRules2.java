/*
 * Checks whether a chosen set of cards may be played on the current fold, and builds candidate
 * plays from a hand, under normal or revolution ranking. isValidPlay and the two move generators
 * sort copies of the cards in ascending order with reverseOrderFor. They then pick out cards of
 * one rank with collectRank or groupByRank, which depend on that ascending order. Jokers and twos
 * act as fillers or cutting cards according to PresidentGameRules flags, tested in
 * countUnmatchedRanks, allSpecialCards and isWildCard. Every method that sorts copies its input
 * first, so callers' lists keep their order.
 */
package com.valtavik.president.ctrl;

import com.valtavik.president.model.CardMove;
import com.valtavik.president.model.Figure;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentCardPackage;
import com.valtavik.president.model.PresidentFoldSplit;
import com.valtavik.president.model.PresidentGameRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class MoveRules2 {
    /**
     * Shared comparator presets: the default sorts by descending rank, the reversed ones by
     * ascending rank, and the revolution ones compare each figure's revolution rank.
     */
    private static CardRankComparator defaultOrder = new CardRankComparator();
    private static CardRankComparator reversedOrder = new CardRankComparator(true, false);
    private static CardRankComparator revolutionOrder = new CardRankComparator(false, true);
    private static CardRankComparator reversedRevolutionOrder = new CardRankComparator(true, true);

    /**
     * Descending-rank comparator, which bestCards uses to put the highest cards first.
     */
    public static CardRankComparator orderFor(boolean revolution) {
        return revolution ? revolutionOrder : defaultOrder;
    }

    /**
     * Ascending-rank comparator; the early break in collectRank relies on lists sorted with it.
     */
    public static CardRankComparator reverseOrderFor(boolean revolution) {
        return revolution ? reversedRevolutionOrder : reversedOrder;
    }

    /**
     * Relies on the equals and hashCode of T and stops at the first repeat; an empty list gives
     * false.
     */
    public static <T> boolean hasDuplicates(List<T> collection) {
        Set<T> seen = new HashSet<>(collection.size());
        for (T item : collection) {
            if (!seen.add(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidPlay(PresidentGameRules rules,
                                      LinkedList<PresidentFoldSplit> fold,
                                      List<PresidentCard> cards,
                                      boolean allMatchFigure,
                                      boolean revolution) {
        // In poker mode the whole check is handed to MoveRules.canPlay, and none of the rules
        // below apply.
        if (rules.isPokerMode()) {
            return MoveRules.canPlay(fold, cards);
        }
        // A null or empty play, more than seven cards, or the same card listed twice is rejected
        // before any rank logic runs.
        if (cards == null || cards.isEmpty() || cards.size() > 7 || hasDuplicates(cards)) {
            return false;
        }
        // Sorting a copy in ascending order makes played.get(0) the lowest card.
        List<PresidentCard> played = new ArrayList<>(cards);
        Collections.sort(played, reverseOrderFor(revolution));
        // An empty fold means the player is leading, which shows below as lastCount 0 and lastRank
        // 0.
        int lastCount = fold.isEmpty() ? 0 : fold.getLast().getCardCount();
        // With the same-count rule, a play on an existing fold must match its card count; a lead
        // skips this check.
        boolean validCutCount = fold.isEmpty() || !rules.isCutWithSameCardNum() ? true : lastCount == cards.size();
        if (!validCutCount) {
            return false;
        }
        int lastRank = fold.isEmpty() ? 0 : fold.getLast().getRank();
        // In this mode the play must repeat the fold's count, and its lowest card must have
        // exactly the fold's rank, e.g. two sevens on two sevens.
        if (allMatchFigure) {
            if (played.size() != lastCount) return false;
            return played.get(0).getFigureValue(revolution) == lastRank;
        }
        List<Integer> ranks = new ArrayList<>(4);
        PresidentCard largest = null;
        for(PresidentCard card : played) {
            boolean firstAsBiggest = (largest == null || card.getFigureValue(revolution) < largest.getFigureValue(revolution));
            if (firstAsBiggest) {
                largest = card;
            }
        }
        // Collects each distinct rank once, so [8, 8, joker] gives one entry for the eights and
        // one for the joker.
        for(PresidentCard card : played) {
            int rank = card.getFigure().getRank(revolution);
            if (!ranks.contains(rank)) {
                ranks.add(rank);
            }
        }
        // if there is more than one value
        // order them by rank, the smaller one will be the one to compare
        // with the rule
        int usedWCCount = countUnmatchedRanks(ranks, rules, revolution);
        // Only one rank may come from ordinary cards, and every other rank must be a joker or two
        // that the rules allow as filler, so [8, 8, 9] fails.
        if (usedWCCount > 1) {
            return false;
        }
        if (ranks.size() > 1) {
            Collections.sort(ranks);
        }
        // After sorting, the smallest distinct rank stands for the whole play.
        int actualValue = ranks.get(0);
        // Leading with twos or jokers alone can be forbidden; these two checks apply only when
        // lastCount is 0.
        if (!rules.isCanPlayTwoAlone() && actualValue == PresidentCardPackage.TWO.getNormalRank() && lastCount == 0) {
            return false;
        }
        if (!rules.isCanPlayJokerAlone() && actualValue == PresidentCardPackage.JOKER.getNormalRank() && lastCount == 0) {
            return false;
        }
        // A play made only of twos, or only of jokers, cuts whatever the fold's rank when the rule
        // allows it; with the same-count rule it still needs the fold's count unless it is a lead.
        if (rules.isAllowToCutWithTwo() && ranks.size() == 1 && actualValue == PresidentCardPackage.TWO.getNormalRank()) {
            return !rules.isCutWithSameCardNum() || played.size() == lastCount || lastCount == 0;
        } else if (rules.isAllowToCutWithJoker() && ranks.size() == 1 && actualValue == PresidentCardPackage.JOKER.getNormalRank()) {
            return !rules.isCutWithSameCardNum() || played.size() == lastCount || lastCount == 0;
        }
        // Any other lead is legal once the checks above have passed.
        if (lastCount == 0) {
            return true;
        }
        // Otherwise the play needs the fold's count and a higher rank, or an equal rank when
        // allowEqual is set; e.g. a pair of 8s beats a pair of 7s but not three 7s.
        return played.size() == lastCount && (actualValue > lastRank || ((actualValue == lastRank) && rules.isAllowEqual()));
    }

    /**
     * Counts the distinct ranks that are not a joker or a two usable as filler under the rules;
     * isValidPlay allows at most one such rank.
     */
    private static int countUnmatchedRanks(List<Integer> ranks, PresidentGameRules rules, boolean revolution) {
        int count = 0;
        for (Integer oneRank : ranks) {
            boolean allowedWCCard = (oneRank == PresidentCardPackage.JOKER.getNormalRank() && rules.isAllowToCompleteWithJoker()) ||
                    (oneRank == PresidentCardPackage.TWO.getRank(revolution) && rules.isAllowToCompleteWithTwo());
            if (!allowedWCCard) {
                count++;
            }
        }
        return count;
    }

    public static List<CardMove> generateMoves(PresidentGameRules rules,
                                                final List<PresidentCard> allCards,
                                                final PresidentFoldSplit lastMove,
                                                boolean revolution) {
        List<CardMove> moves = new ArrayList<>();
        // numNeeded is the fold's card count, and only plays of exactly the fold's rank, that is
        // equal plays, are built here.
        int numNeeded = lastMove.getCardCount();
        List<PresidentCard> sorted = new ArrayList<>(allCards);
        Collections.sort(sorted, reverseOrderFor(revolution));
        List<PresidentCard> allowed = cardsOfRank(lastMove.getRank(), sorted, revolution);
        List<PresidentCard> jokers = collectRank(PresidentCardPackage.JOKER.getNormalRank(), sorted, revolution);
        List<PresidentCard> twos = collectRank(PresidentCardPackage.TWO.getNormalRank(), sorted, revolution);
        if(!allowed.isEmpty()){
            if(allowed.size() >= numNeeded) {
                // When the rank alone has enough cards, a single move is made and fillers are not
                // tried.
                moves.add(CardMove.create(allowed, numNeeded, revolution, allSpecialCards(allowed, revolution, rules)));
            } else {
                // When the rank is short, the gap is filled from the jokers, and separately from
                // the twos, each giving its own move; e.g. one six and two jokers against a
                // three-card fold adds both jokers. The size check keeps jokers.get(i) within
                // bounds.
                if ((allowed.size() + jokers.size() >= numNeeded) && rules.isAllowToCompleteWithJoker()) {
                    List<PresidentCard> jokerFilled = new ArrayList<>(allowed);
                    for(int i = 0, j = numNeeded - allowed.size(); i < j; i++) {
                        jokerFilled.add(jokers.get(i));
                    }
                    moves.add(CardMove.create(jokerFilled, numNeeded, revolution, allSpecialCards(jokerFilled, revolution, rules)));
                }
                if ((allowed.size() + twos.size() >= numNeeded) && rules.isAllowToCompleteWithTwo()) {
                    List<PresidentCard> twoFilled = new ArrayList<>(allowed);
                    for(int i = 0, j = numNeeded - allowed.size(); i < j; i++) {
                        twoFilled.add(twos.get(i));
                    }
                    moves.add(CardMove.create(twoFilled, numNeeded, revolution, allSpecialCards(twoFilled, revolution, rules)));
                }
            }
        }
        // The list is empty when the hand has no card of the fold's rank, even if jokers or twos
        // are held.
        return moves;
    }

    public static List<CardMove> generateMultiMoves(PresidentGameRules rules,
                                                     final List<PresidentCard> allCards,
                                                     final PresidentFoldSplit lastMove,
                                                     boolean revolution) {
        int numNeeded = lastMove.getCardCount();
        int lastRank = lastMove.getRank();
        // Ranks are tried from the fold's own rank, if equal plays are allowed, or from the next
        // rank up, through wildRank inclusive; e.g. lastRank 9 without allowEqual starts at 10.
        int currentRank = (rules.isAllowEqual()) ? lastRank : lastRank + 1;
        boolean isAllowedWithGarbageCards = (rules.isAllowToCompleteWithJoker() || rules.isAllowToCompleteWithTwo());
        List<CardMove> moves = new ArrayList<>();
        List<PresidentCard> sorted = new ArrayList<>(allCards);
        Collections.sort(sorted, reverseOrderFor(revolution));
        List<PresidentCard> jokers = collectRank(PresidentCardPackage.JOKER.getNormalRank(), sorted, revolution);
        List<PresidentCard> twos = collectRank(PresidentCardPackage.TWO.getNormalRank(), sorted, revolution);
        // groupByRank keys cards by figure value, so a rank with no cards maps to null, and each
        // branch below checks for that.
        Map<Integer, List<PresidentCard>> groupCards = groupByRank(sorted, revolution);
        while (currentRank <= wildRank(rules, revolution)) {
            List<PresidentCard> allowedList = groupCards.get(currentRank);
            // The cutting rank is the two normally, the three's rank under revolution, or the
            // joker, and each is gated by its cut rule.
            boolean specialCase = (currentRank == PresidentCardPackage.TWO.getRank(revolution) && rules.isAllowToCutWithTwo() && !revolution) ||
                    (currentRank == PresidentCardPackage.THREE.getRank(revolution) && rules.isAllowToCutWithTwo() && revolution) ||
                    (currentRank == PresidentCardPackage.JOKER.getRank(revolution) && rules.isAllowToCutWithJoker());
            // A cut is only offered against folds of more than one card, and it needs one card of
            // the rank, or numNeeded cards under the same-count rule.
            if (specialCase && numNeeded > 1 && allowedList != null &&
                    ((allowedList.size() > 0 && !rules.isCutWithSameCardNum()) ||
                            (allowedList.size() >= numNeeded && rules.isCutWithSameCardNum()))) {
                // try a cutting move with a single card, or with the needed count when the rules require it
                List<PresidentCard> specialCaseMove = new ArrayList(1);
                // E.g. a three-card fold with three twos in hand and no same-count rule yields one
                // move of a single two and a second move of three twos.
                int ofOneToNeeded = rules.isCutWithSameCardNum() ? numNeeded : 1;
                for(int i = 0; i < ofOneToNeeded; i++) {
                    specialCaseMove.add(allowedList.get(i));
                }
                moves.add(CardMove.create(specialCaseMove, ofOneToNeeded, revolution, allSpecialCards(specialCaseMove, revolution, rules)));
                // try a move with the correct numbers of cards
                if (allowedList.size() >= numNeeded) {
                    List<PresidentCard> move = allowedList.subList(0, numNeeded);
                    if (move.size() == numNeeded) {
                        moves.add(CardMove.create(move, numNeeded, revolution, allSpecialCards(move, revolution, rules)));
                    }
                }
            } else if(allowedList != null && allowedList.size() >= numNeeded) {
                // a move without the special card case
                moves.add(CardMove.create(allowedList, numNeeded, revolution, allSpecialCards(allowedList, revolution, rules)));
            } else {
                // combo list + jokers
                if (allowedList != null && isAllowedWithGarbageCards && ((allowedList.size() + jokers.size()) >= numNeeded) && rules.isAllowToCompleteWithJoker()) {
                    // Copying the group before adding fillers leaves the lists in groupCards
                    // unchanged.
                    List<PresidentCard> comboFilled = new ArrayList(allowedList);
                    for(int i = 0, j = numNeeded - allowedList.size(); i < j; i++) {
                        // The contains check skips a filler that is already in the group, as when
                        // the current rank is the joker's own; the size check below then drops a
                        // fill that came up short.
                        if (!comboFilled.contains(jokers.get(i))) {
                            comboFilled.add(jokers.get(i));
                        }
                    }
                    if (comboFilled.size() == numNeeded) {
                        moves.add(CardMove.create(comboFilled, numNeeded, revolution, allSpecialCards(comboFilled, revolution, rules)));
                    }
                }
                // combo list + Twos
                if (allowedList != null && isAllowedWithGarbageCards && ((allowedList.size() + twos.size()) >= numNeeded) && rules.isAllowToCompleteWithTwo()) {
                    List<PresidentCard> comboFilled = new ArrayList(allowedList);
                    for(int i = 0, j = numNeeded - allowedList.size(); i < j; i++) {
                        if (!comboFilled.contains(twos.get(i))) {
                            comboFilled.add(twos.get(i));
                        }
                    }
                    if (comboFilled.size() == numNeeded) {
                        moves.add(CardMove.create(comboFilled, numNeeded, revolution, allSpecialCards(comboFilled, revolution, rules)));
                    }
                }
            }
            currentRank++;
        }
        return moves;
    }

    /**
     * Tells CardMove.create whether a play is made only of cutting cards: each card must be a
     * joker with joker cuts allowed or a two with two cuts allowed, so an empty list gives true.
     */
    public static boolean allSpecialCards(List<PresidentCard> rankList, boolean revolution, PresidentGameRules rules) {
        for (PresidentCard card : rankList) {
            if ((PresidentCardPackage.JOKER.getNormalRank() == card.getFigureValue(revolution))
                    && rules.isAllowToCutWithJoker()) {
                continue;
            } else if ((PresidentCardPackage.TWO.getNormalRank() == card.getFigureValue(revolution))
                    && rules.isAllowToCutWithTwo()) {
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Buckets cards by figure value in a TreeMap, so keys iterate in ascending rank, and each
     * bucket keeps the input order.
     */
    public static Map<Integer, List<PresidentCard>> groupByRank(final List<PresidentCard> sorted, boolean revolution) {
        Map<Integer, List<PresidentCard>> cardGroups = new TreeMap<>();
        for (PresidentCard card : sorted) {
            List<PresidentCard> rankGroup = cardGroups.get(card.getFigureValue(revolution));
            if (rankGroup == null) {
                rankGroup = new ArrayList(4);
                cardGroups.put(card.getFigureValue(revolution), rankGroup);
            }
            rankGroup.add(card);
        }
        return cardGroups;
    }

    /**
     * Builds a histogram of group sizes: groups of sizes 2, 2 and 1 give {2=2, 1=1}, i.e. how many
     * pairs and singles a hand holds.
     */
    public static Map<Integer, Integer> countGroupSizes(final Map<Integer, List<PresidentCard>> cardGroups) {
        Map<Integer, Integer> cardGroupCount = new HashMap<>(5);
        for (List<PresidentCard> rankGroup : cardGroups.values()) {
            Integer count = cardGroupCount.get(rankGroup.size());
            if (count == null) {
                count = 0;
            }
            count++;
            cardGroupCount.put(rankGroup.size(), count);
        }
        return cardGroupCount;
    }

    /**
     * Sorts its own copy in ascending order so that collectRank can stop early.
     */
    public static List<PresidentCard> cardsOfRank(final int rank, final List<PresidentCard> allCards, boolean revolution) {
        List<PresidentCard> allowed;
        List<PresidentCard> sorted = new ArrayList<>(allCards);
        Collections.sort(sorted, reverseOrderFor(revolution));
        allowed = collectRank(rank, sorted, revolution);
        return allowed;
    }

    /**
     * Returns how many distinct figure values remain after the exclusion; e.g. values 5, 5, 7 and
     * 9, excluding 9, give 2.
     */
    public static int countRanksExcluding(final List<PresidentCard> allCards,
                                          final List<Integer> excludeRanks, boolean revolution) {
        Map<Integer, Integer> ranks = new HashMap<>(17);
        for (PresidentCard card : allCards) {
            if (!excludeRanks.contains(card.getFigureValue(revolution))) {
                Integer count = ranks.get(card.getFigureValue(revolution));
                if (count == null) {
                    count = 0;
                }
                count++;
                ranks.put(card.getFigureValue(revolution), count);
            }
        }
        return ranks.size();
    }

    // expects cards sorted by ascending rank
    public static List<PresidentCard> collectRank(final int fromRank,
                                                   final List<PresidentCard> allCards, boolean revolution) {
        List<PresidentCard> ofRankList = new ArrayList<>();
        for (PresidentCard card : allCards) {
            if(card.getFigureValue(revolution) == fromRank) {
                ofRankList.add(card);
            } else if (card.getFigureValue(revolution) > fromRank) {
                break;
            }
        }
        return ofRankList;
    }

    /**
     * Takes the count highest cards of the player's hand by normal rank, or the whole hand if it
     * is smaller; e.g. count 2 on ranks 3, 9 and 12 returns 12 then 9.
     */
    public static List<PresidentCard> bestCards(PresidentPlayerCtrl2 player, int count) {
        List<PresidentCard> gived = new ArrayList<>(count);
        List<PresidentCard> sorted = new ArrayList(player.getPlayer().getHand());
        Collections.sort(sorted, orderFor(false));
        int currentIdx = 0;
        while(currentIdx < count && sorted.size() > currentIdx) {
            gived.add(sorted.get(currentIdx));
            currentIdx++;
        }
        return gived;
    }

    /**
     * Gives the inclusive upper bound of the rank loop in generateMultiMoves.
     */
    public static int wildRank(PresidentGameRules rules, boolean revolution) {
        // A 54-card game tops out at the joker. Otherwise the top is the two, or the three's
        // revolution rank when under revolution.
        return (rules.getNumCards() == 54) ? PresidentCardPackage.JOKER.getNormalRank() :
               (revolution) ? PresidentCardPackage.THREE.getRevolutionRank() : PresidentCardPackage.TWO.getNormalRank();
    }

    /**
     * Compares normal ranks only, so revolution plays no part; an empty list gives true.
     */
    public static boolean allMatchFigure(Figure figure, List<PresidentCard> cards) {
        for (PresidentCard card : cards) {
            if (card.getFigure().getNormalRank() != figure.getNormalRank()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies the same per-card test as allSpecialCards: a joker or a two counts as wild only when
     * its cut rule is on.
     */
    public static boolean isWildCard(PresidentCard card, PresidentGameRules rules, boolean revolution) {
        if (card.getFigureValue(revolution) == PresidentCardPackage.JOKER.getNormalRank() && rules.isAllowToCutWithJoker()) {
            return true;
        }
        return (card.getFigureValue(revolution) == PresidentCardPackage.TWO.getNormalRank() && rules.isAllowToCutWithTwo());
    }

    /**
     * A raw Comparator that casts both arguments to PresidentCard, so other element types raise
     * ClassCastException.
     */
    public static final class CardRankComparator implements Comparator {
        private boolean reversed;
        private boolean revolution;

        // nulls go last; without reversal the order is by descending rank
        @Override
        public final int compare(Object pc1, Object pc2) {
            PresidentCard card1 = (PresidentCard) pc1;
            PresidentCard card2 = (PresidentCard) pc2;
            // Non-reversed, it returns rank2 minus rank1, so ranks 5 and 9 give 4 and the 9 sorts
            // first; reversed flips the sign for ascending order.
            return (card1 == null) ? 1 : (card2 == null) ? -1 :
                        ((reversed) ? -1 : 1) * (card2.getFigure().getRank(revolution) - card1.getFigure().getRank(revolution));
        }

        /**
         * The default is descending order without revolution.
         */
        public CardRankComparator() { this(false, false); }

        public CardRankComparator(boolean reversed, boolean revolution) {
            this.reversed = reversed;
            this.revolution = revolution;
        }
    }
}
