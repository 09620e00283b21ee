/*
 * Decides whether a list of President cards forms a move, whether one move beats another, and
 * which moves a hand can make against the last play. toMove classifies cards into a CardMove with
 * a poker type (1 single, 2 pair, 3 triple, 8 four of a kind, 4 straight, 5 flush, 6 full house, 7
 * straight flush), and beats ranks two such moves. canPlay chains toMove and beats against the
 * last split of the current fold. legalMoves builds candidates from rank groups, suit filters and
 * combination enumeration, then keeps those that beat the last move. The shared comparators also
 * order cards inside beats and toMove.
 */
package com.valtavik.president.ctrl;

import com.valtavik.president.model.CardMove;
import com.valtavik.president.model.Color;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentCardPackage;
import com.valtavik.president.model.PresidentFoldSplit;
import com.valtavik.president.model.PresidentGameRules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MoveRules {
        
    /**
     * Shared comparator instances that hold only a reversed flag. cardOrder puts higher ranks
     * first and, within a rank, higher color indexes first; the reversed instance gives ascending
     * order, which toMove needs to check a straight card by card.
     */
    private static CardComparator cardOrder = new CardComparator();
    private static CardComparator cardOrderReversed = new CardComparator(true);
    /**
     * moveOrder puts stronger moves first by asking beats in both directions; the reversed
     * instance puts weaker moves first.
     */
    private static MoveComparator moveOrder = new MoveComparator();
    private static MoveComparator moveOrderReversed = new MoveComparator(true);

    public static CardComparator getCardOrder() {
        return cardOrder;
    }

    public static CardComparator getCardOrderReversed() {
        return cardOrderReversed;
    }

    public static MoveComparator getMoveOrder() {
        return moveOrder;
    }

    public static MoveComparator getMoveOrderReversed() {
        return moveOrderReversed;
    }
    
    /**
     * batard is the move being tried and basard the move on the table; a null basard means nothing
     * to beat. The result is true only when batard is strictly stronger, so two equal moves return
     * false either way.
     */
    public static boolean beats(CardMove batard, CardMove basard) {
        if (basard == null)
            return true;
        final int pal = basard.cardNum;
        
        // A four-card move outranks every other card count: four 9s beat a five-card straight (pal
        // 5), and a four-card move on the table loses to anything but another four-card move.
        if (pal == 4 && batard.cardNum != 4) {
            return false;
        }
        if (pal != 4 && batard.cardNum == 4) {
            return true;
        }
        // With neither side or both sides at four cards, more cards wins: a pair against a triple
        // on the table gives pal 3 > 2, so false.
        if (pal > batard.cardNum) {
            return false;
        } 
        else if (pal < batard.cardNum) {
            return true;
        } 
        //else, same cardnum
        
        if (pal != 5) {
            // Singles, pairs, triples and fours compare cardRank first; on equal rank, both lists
            // are sorted by cardOrder (highest color index first) and compared position by
            // position, so the first higher suit wins and identical suits fall through to false.
            if (batard.cardRank == basard.cardRank) {
                List<PresidentCard> sbat = new ArrayList(batard.cardList);
                List<PresidentCard> sbas = new ArrayList(basard.cardList);
                Collections.sort(sbat, cardOrder);
                Collections.sort(sbas, cardOrder);
                
                for (int i = 0; i < pal; ++i) {
                    PresidentCard cbat = sbat.get(i);
                    PresidentCard cbas = sbas.get(i);
                    if (cbat.getColorIndex() > cbas.getColorIndex())
                        return true;
                    else if (cbat.getColorIndex() < cbas.getColorIndex())
                        return false;
                }
            } 
            else
                return batard.cardRank > basard.cardRank;
        }
        else {
            // For five cards the poker type decides first, so a full house (6) beats a flush (5)
            // whatever the ranks.
            if (batard.pokerType > basard.pokerType)
                return true;
            else if (batard.pokerType < basard.pokerType)
                return false;
            
            List<PresidentCard> sbat = new ArrayList(batard.cardList);
            List<PresidentCard> sbas = new ArrayList(basard.cardList);
            Collections.sort(sbat, cardOrder);
            Collections.sort(sbas, cardOrder);
            
            // straight (4) or straight flush (7)
            if (batard.pokerType == 4 || batard.pokerType == 7) {
                // After sorting with cardOrder, index 0 is the highest-ranked card, so straights
                // compare their top cards first and only then the suits position by position.
                final int batFirst = sbat.get(0).getFigureValue(false);
                final int basFirst = sbas.get(0).getFigureValue(false);
                if (batFirst > basFirst)
                    return true;
                else if (batFirst < basFirst)
                    return false;
                //same highest card, compare the suits
                for (int i = 0; i < pal; ++i) {
                    PresidentCard cbat = sbat.get(i);
                    PresidentCard cbas = sbas.get(i);
                    if (cbat.getColorIndex() > cbas.getColorIndex())
                        return true;
                    else if (cbat.getColorIndex() < cbas.getColorIndex())
                        return false;                                                                    
                }
            }
            // flush
            else if (batard.pokerType == 5) {
                // Flushes compare card by card from the highest: figure value first, then suit at
                // that same position before moving on, so the first difference in either decides.
                for (int i = 0; i < pal; ++i) {
                    PresidentCard cbat = sbat.get(i);
                    PresidentCard cbas = sbas.get(i);
                    if (cbat.getFigureValue(false) > cbas.getFigureValue(false))
                        return true;
                    else if (cbat.getFigureValue(false) < cbas.getFigureValue(false))
                        return false;
                    else if (cbat.getColorIndex() > cbas.getColorIndex())
                        return true;
                    else if (cbat.getColorIndex() < cbas.getColorIndex())
                        return false;                                                                    
                }
            }
            // full house
            else if (batard.pokerType == 6) {
                // Cards matching the first card's figure value go to the first list and the rest
                // to the other; whichever list has three cards is the trio and whichever has two
                // is the pair. Example: 9,9,9,4,4 puts the trio first, while 10,10,6,6,6 puts the
                // pair first and the trio in the other list.
                final List<PresidentCard> sbatFirst = new ArrayList<>(3), sbatOther = new ArrayList(3);
                for (PresidentCard c : sbat) {
                    if (sbatFirst.isEmpty() || sbatFirst.get(0).getFigureValue(false) == c.getFigureValue(false))
                        sbatFirst.add(c);
                    else
                        sbatOther.add(c);
                }
                List<PresidentCard> sbat3 = sbatFirst.size() == 3 ? sbatFirst : sbatOther;
                List<PresidentCard> sbat2 = sbatFirst.size() == 2 ? sbatFirst : sbatOther;
                
                final List<PresidentCard> sbasFirst = new ArrayList<>(3), sbasOther = new ArrayList(3);
                for (PresidentCard c : sbas) {
                    if (sbasFirst.isEmpty() || sbasFirst.get(0).getFigureValue(false) == c.getFigureValue(false))
                        sbasFirst.add(c);
                    else
                        sbasOther.add(c);
                }
                List<PresidentCard> sbas3 = sbasFirst.size() == 3 ? sbasFirst : sbasOther;
                List<PresidentCard> sbas2 = sbasFirst.size() == 2 ? sbasFirst : sbasOther;
                
                // Trio figure decides, then pair figure, then the suit of the first
                // (highest-suited) card of the trio, then of the pair.
                final int batFirst3 = sbat3.get(0).getFigureValue(false);
                final int basFirst3 = sbas3.get(0).getFigureValue(false);
                if (batFirst3 > basFirst3)
                    return true;
                else if (batFirst3 < basFirst3)
                    return false;
                final int batFirst2 = sbat2.get(0).getFigureValue(false);
                final int basFirst2 = sbas2.get(0).getFigureValue(false);
                if (batFirst2 > basFirst2)
                    return true;
                else if (batFirst2 < basFirst2)
                    return false;
                
                final int batFirst3Color = sbat3.get(0).getColorIndex();
                final int basFirst3Color = sbas3.get(0).getColorIndex();
                if (batFirst3Color > basFirst3Color)
                    return true;
                else if (batFirst3Color < basFirst3Color)
                    return false;
                final int batFirst2Color = sbat2.get(0).getColorIndex();
                final int basFirst2Color = sbas2.get(0).getColorIndex();
                if (batFirst2Color > basFirst2Color)
                    return true;
                else if (batFirst2Color < basFirst2Color)
                    return false;
            }
            
            // Any other equal five-card type, or a full tie, does not beat.
            return false;
        }
        
        // Reached when singles, pairs, triples or fours of equal rank match suit for suit.
        return false;
    }
    
    /**
     * cards must be non-empty, at most seven, free of duplicates per MoveRules2.hasDuplicates, and
     * classifiable by toMove, checked in that order; folds must not be null.
     */
    public static boolean canPlay(LinkedList<PresidentFoldSplit> folds, List<PresidentCard> cards) {
        if (cards == null || cards.isEmpty())
            return false;
        // toMove accepts at most five cards, so six or seven cards still reach it and are rejected
        // there.
        if (cards.size() > 7)
            return false;
        if (MoveRules2.hasDuplicates(cards))
            return false;
        CardMove cardMove = toMove(cards);
        if (cardMove == null)
            return false;
        
        // An empty fold list means the player leads, so any move toMove accepts can be played.
        if (folds.isEmpty()) {
            //first turn of the fold
            return true;
        }
        
        // If the last split's cards do not form a move, lastMove returns null and beats then
        // returns true.
        CardMove lastMove = lastMove(folds.getLast());
        return beats(cardMove, lastMove);
    }
    
    /**
     * Buckets moves by poker type, keeping input order inside each bucket; an empty input gives an
     * empty map.
     */
    public static Map<Integer, List<CardMove>> groupByPokerType(List<CardMove> moves) {
        Map<Integer, List<CardMove>> allMoves = new HashMap<>(moves.size());
        List<CardMove> list;
        for (CardMove move : moves) {
            if ((list = allMoves.get(move.pokerType)) == null) {
                allMoves.put(move.pokerType, list = new ArrayList<>(4));
            }
            list.add(move);
        }
        return allMoves;
    }
    
    /**
     * Rebuilds the table move from the split's cards so beats can compare it; a null split gives
     * null, which beats treats as an open table.
     */
    private static CardMove lastMove(PresidentFoldSplit split) {
        if (split == null) {
            return null;
        }
        List<PresidentCard> cardList = split.getCards();
        return toMove(cardList);
    }
    
    /**
     * Needs a non-null list; zero cards or more than five give null. Cases one to four keep the
     * caller's card order, while five cards are stored in ascending order.
     */
    public static CardMove toMove(List<PresidentCard> cardList) {
        if (cardList.isEmpty()) {
            return null;
        }
        if (cardList.size() > 5) {
            return null;
        }
        
        switch (cardList.size()) {
            case 1: return CardMove.createTyped(cardList, cardList.size(), 1);
            case 2: 
            case 3:
                // card holds the first non-joker figure seen, with 0 meaning none yet; a joker
                // never fixes it and never fails the test, so jokers match any rank. Trace:
                // joker,7,7 sets card to the joker figure, then to 7, then 7 matches; 7,joker,8
                // fails because 8 differs from 7.
                int card = 0;
                for (PresidentCard c : cardList) {
                    int cardFigure = c.getFigureValue(false);
                    if (card == 0 || card == PresidentCardPackage.JOKER.getNormalRank()) {
                        card = cardFigure;
                    }
                    else {
                        if (cardFigure != PresidentCardPackage.JOKER.getNormalRank()) {
                            if (cardFigure != card) {
                                return null;
                            }
                        }
                    }
                }
                return CardMove.createTyped(cardList, cardList.size(), cardList.size() == 2 ? 2 : 3);
            case 4: 
                // Four cards must all share the first card's figure value, with no joker
                // exception, and the move gets type 8.
                int bomb = 0;
                for (PresidentCard c : cardList) {
                    int cardFigure = c.getFigureValue(false);
                    if (bomb == 0) {
                        bomb = cardFigure;
                    }
                    else {
                        if (cardFigure != bomb) {
                            return null;
                        }
                    }
                }
                return CardMove.createTyped(cardList, cardList.size(), 8);
            case 5: 
                // Ascending order lets each card be checked against the previous figure plus one;
                // the sorted copy is what the move stores.
                List<PresidentCard> cardListSorted = new ArrayList(cardList);
                Collections.sort(cardListSorted, cardOrderReversed);
                
                boolean isStraight = true;
                boolean isFlush = true;
                int lastValue = -1;
                int firstColor = -1;
                for (PresidentCard c : cardListSorted) {
                    final int value = c.getFigureValue(false);
                    // Any joker rules out both straight and flush, leaving only the full-house
                    // test.
                    if (value == PresidentCardPackage.JOKER.getNormalRank()) {
                        //joker detected!, back to the good old poker
                        isStraight = false;
                        isFlush = false;
                        break;
                    }
                    final int color = c.getColorIndex();
                    if (lastValue == -1) {
                        lastValue = value;
                        firstColor = color;
                    }
                    else {
                        // One differing suit ends the flush, one gap ends the straight; the loop
                        // stops early only when both are ruled out. Example: 5,6,7,8,9 all one
                        // suit gives type 7, with one suit changed type 4, and 2,5,7,9,J of one
                        // suit type 5.
                        if (color != firstColor && isFlush)
                            isFlush = false;
                        if (value != lastValue + 1) {
                            isStraight = false;
                            if (isFlush == false) {
                                //cancel the check
                                break;
                            }
                        }
                        lastValue = value;
                    }
                }
                
                if (isStraight) {
                    return CardMove.createTyped(cardListSorted, cardList.size(), isFlush ? 7 : 4);
                }
                
                if (isFlush) {
                    return CardMove.createTyped(cardListSorted, cardList.size(), 5);
                }
                
                // Groups are built by MoveRules2.groupByRank on the sorted copy; a full house
                // needs one group of three and one of two, so two pairs or a triple with two
                // singles give null.
                Map<Integer, List<PresidentCard>> groupedByFigure = MoveRules2.groupByRank(cardListSorted, false);

                
                if (groupedByFigure.size() >= 2) { 
                    boolean has2 = false;
                    boolean has3 = false;                    
                    for (Collection<PresidentCard> tuple : groupedByFigure.values()) {
                        if (tuple.size() == 2)
                            has2 = true;
                        if (tuple.size() == 3) 
                            has3 = true;
                    }

                    if (has3 && has2)
                        return CardMove.createTyped(cardListSorted, cardListSorted.size(), 6);
                }

                
                return null;
            default: break;
        }
        
        return null;
    }
    
    /**
     * lastCardNum 0 means an open table, either no split or a split with no cards. Singles, pairs
     * and triples answer plays of those sizes, five-card shapes answer five-card plays, and fours
     * are added separately when the table is not open.
     */
    public static List<CardMove> legalMoves(PresidentGameRules rules, List<PresidentCard> cardList, PresidentFoldSplit lastSplit) {
        List<CardMove> moveList = new ArrayList<>();
        final int lastCardNum = (lastSplit == null ? 0 : lastSplit.getCardCount());
        
        List<PresidentCard> sortedCards = new ArrayList<>(cardList);
        Collections.sort(sortedCards, cardOrderReversed);
        CardMove lastMove = lastMove(lastSplit);
        
        Map<Integer, List<PresidentCard>> grouped = MoveRules2.groupByRank(sortedCards, false);
        
        // On an open table every group size from one to four is offered unfiltered, since nothing
        // has to be beaten.
        if (lastCardNum != 4 && lastCardNum != 5) {
            if (lastCardNum == 0) {
                //no limit
                moveList.addAll(movesOfSize(rules, cardList, 1, 0));
                moveList.addAll(movesOfSize(rules, cardList, 2, 0));
                moveList.addAll(movesOfSize(rules, cardList, 3, 0));
                moveList.addAll(movesOfSize(rules, cardList, 4, 0));
            }
            else {
                // Groups of the same size from the last rank upward; equal-rank groups are
                // included and beats keeps only those with higher suits.
                for (CardMove move : movesOfSize(rules, cardList, lastSplit.getCardCount(), lastSplit.getRank())) {
                    if (beats(move, lastMove)) {
                        moveList.add(move);
                    }
                }
            }
        }
        // Five-card shapes are searched on an open table or against a five-card play; lastMove is
        // null on an open table, so beats accepts all of them.
        if (lastCardNum == 5 || lastCardNum == 0) {
            //straight search
            final int lastPokerType = lastSplit == null ? 0 : lastSplit.getPokerType();
            // lastPokerType above 4 (flush, full house or straight flush) turns on
            // extendStraight's suit check, because beats makes a plain straight (4) lose to types
            // 5 to 7.
            for (CardMove move : buildStraights(grouped, lastPokerType > 4)) {
                if (beats(move, lastMove)) {
                    moveList.add(move);
                }
            }
            
            //flush search
            if (lastPokerType <= 5) {
                // Each of the four suits from Color.suitOrder is filtered, and every five-card
                // combination within a suit becomes a type 5 move, so seven cards of one suit give
                // C(7,5) = 21 candidates before beats.
                final int[] colorOrder = Color.suitOrder();
                for (int i = 0; i < 4; ++i) {
                    List<PresidentCard> filtered = filterBySuit(cardList, colorOrder[i]);
                    //no need to sort yet
                    if (filtered.size() >= 5) {
                        for (Set<PresidentCard> combo : combinations(filtered, 5)) {
                            CardMove move = CardMove.createTyped(new ArrayList(combo), 5, 5);
                            if (beats(move, lastMove)) {
                                moveList.add(move);
                            }
                        }
                    }
                }
            }
            
            
            //full house build
            if (lastPokerType <= 6) {
                // A rank with three or more cards goes into both lists, so it can supply either
                // the trio or the pair.
                List<Integer> threeList = new ArrayList<>(10), twoList = new ArrayList<>(10);
                for (Map.Entry<Integer, List<PresidentCard>> entry : grouped.entrySet()) {
                    if (entry.getValue().size() > 1) {
                        twoList.add(entry.getKey());
                        if (entry.getValue().size() > 2)
                            threeList.add(entry.getKey());
                    }
                }
                // Every three-card combination of each trio rank is joined with every two-card
                // combination of each pair rank. Example: three Aces and two Kings give 1 trio and
                // 3 + 1 = 4 pairs, so 4 joined lists, three of which reuse an Ace.
                if (!threeList.isEmpty() && !twoList.isEmpty()) {
                    List<Set<PresidentCard>> trios = new ArrayList<>();
                    for (Integer i : threeList) {
                        List<PresidentCard> trio = grouped.get(i);
                        trios.addAll(combinations(new ArrayList(trio), 3));
                    }
                    List<Set<PresidentCard>> pairs = new ArrayList<>();
                    for (Integer i : twoList) {
                        List<PresidentCard> pair = grouped.get(i);
                        pairs.addAll(combinations(new ArrayList(pair), 2));
                    }
                    
                    for (Set<PresidentCard> set : trios) {
                        for (Set<PresidentCard> set2 : pairs) {
                            List<PresidentCard> fullHouse = new ArrayList<>(5);
                            fullHouse.addAll(set2);
                            fullHouse.addAll(set);
                            // Joined lists for which MoveRules2.hasDuplicates returns true are
                            // dropped before a move is built.
                            if (MoveRules2.hasDuplicates(fullHouse) == false) {
                                CardMove move = CardMove.createTyped(new ArrayList(fullHouse), 5, 6);
                                if (beats(move, lastMove)) {
                                    moveList.add(move);
                                }                                
                            }
                        }
                    }
                }
            }
        }
        
        
        // Fours are added without calling beats: any rank group of exactly four counts against a
        // play that is not four cards, otherwise only a group whose key exceeds the last rank. The
        // open table is skipped because movesOfSize already produced them.
        if (lastCardNum != 0) {
            //filter to bomb
            for (Map.Entry<Integer, List<PresidentCard>> grp : grouped.entrySet()) {
                if (grp.getValue().size() == 4 && (lastCardNum != 4 || lastSplit.getRank() < grp.getKey())) {
                    moveList.add(CardMove.create(grp.getValue(), 4, false, false));
                }
            }
        }
        
        return moveList;
    }
    
    /**
     * targetRank is an inclusive floor. Singles scan the unsorted list by figure value; larger
     * sizes look up rank keys from targetRank to MoveRules2.wildRank(rules, false) inclusive, so
     * groups keyed outside that range are never offered.
     */
    private static List<CardMove> movesOfSize(PresidentGameRules rules, List<PresidentCard> cardList, int size, int targetRank) {
        List<CardMove> moves = new ArrayList<>();
        List<PresidentCard> sortedCards = new ArrayList<>(cardList);
        Collections.sort(sortedCards, MoveRules2.reverseOrderFor(false));
        
        if (size == 1) {
            for (PresidentCard c : cardList) {
                if (c.getFigureValue(false) >= targetRank) {
                    moves.add(CardMove.createTyped(Collections.singletonList(c), 1, 1));    
                }
            }
        }
        else {
            Map<Integer, List<PresidentCard>> grouped = MoveRules2.groupByRank(sortedCards, false);
            int pos = targetRank;
            for (; pos <= MoveRules2.wildRank(rules, false); ++pos) {
                List<PresidentCard> grp = grouped.get(pos);
                if (grp != null) {
                    // Size 4 needs exactly four cards of one rank; sizes 2 and 3 take every
                    // combination, so three 8s give C(3,2) = 3 pairs.
                    if (size == 4) {
                        if (grp.size() == 4)
                            moves.add(CardMove.createTyped(new ArrayList(grp), 4, 8));
                    }
                    else {
                        if (grp.size() >= size) {
                            List<PresidentCard> sz_grp = new ArrayList(grp);
                            Collection<Set<PresidentCard>> combos = combinations(sz_grp, size);
                            for (Set<PresidentCard> combo : combos) {
                                ArrayList<PresidentCard> as_list = new ArrayList<>(combo);
                                // Maps the combination size to the same poker type that toMove
                                // gives those cards.
                                int pokerType = -1;
                                switch (combo.size()) {
                                    case 1: pokerType = 1;
                                        break;
                                    case 2: pokerType = 2;
                                        break;
                                    case 3: pokerType = 3;
                                        break;
                                    case 4: pokerType = 8;
                                        break;
                                }
                                CardMove move = CardMove.createTyped(as_list, size, pokerType);
                                moves.add(move);
                            }
                        }
                    }
                }
            }
        }
        
        return moves;
    }

    /**
     * Include-then-exclude recursion over allCards from start, so combinations come out in index
     * order: [a,b,c] with size 2 gives {a,b}, {a,c}, {b,c}. A size larger than the list gives
     * nothing. Leaves return null; combinations reads comboList directly.
     */
    private static List<Set<PresidentCard>> collectCombinations(List<PresidentCard> allCards, int combiLen ,int start, Set<PresidentCard> cards, List<Set<PresidentCard>> comboList) {
        // cards is reused and shrunk while backtracking, so a finished set is copied before it is
        // stored.
        if (cards.size() == combiLen) {
            comboList.add(new HashSet<>(cards));
            return null;
        }
        if (start == allCards.size()) {
            return null;
        }
        PresidentCard c = allCards.get(start);
        cards.add(c);
        int astart = start + 1;
        collectCombinations(allCards, combiLen, astart, cards, comboList);
        // Removing c restores the set for the exclude branch; without it every later set would
        // still hold c.
        cards.remove(c);
        collectCombinations(allCards, combiLen, astart, cards, comboList);
        return comboList;
    }
    
    private static List<Set<PresidentCard>> combinations(List<PresidentCard> allCards, int size) {
        List<Set<PresidentCard>> comboList = new ArrayList<>();
        collectCombinations(allCards, size, 0, new HashSet<PresidentCard>(), comboList);
        return comboList;
    }
    
    /**
     * Keeps the input order of the matching cards.
     */
    private static List<PresidentCard> filterBySuit(List<PresidentCard> cardList, int suit) {
        List<PresidentCard> list = new ArrayList<>(cardList.size());
        for (PresidentCard c : cardList) {
            if (c.getColorIndex() == suit) {
                list.add(c);
            }
        }
        return list;
    }
    
    /**
     * Tries each start rank from THREE's normal rank up to but not including JACK's;
     * extendStraight then walks start to start + 4 through the grouped map. A chain whose cards
     * all share one suit is typed 7, otherwise 4.
     */
    private static List<CardMove> buildStraights(Map<Integer, List<PresidentCard>> groupedCards, boolean isAce) {
        List<CardMove> straights = new ArrayList<>();
        for (int start = PresidentCardPackage.THREE.getNormalRank(); start < PresidentCardPackage.JACK.getNormalRank(); ++start) {
            List<List<PresidentCard>> arrays = extendStraight(new ArrayList(), groupedCards, start, isAce);
            if (arrays != null) {
                for (List<PresidentCard> list : arrays) {
                    boolean isFlush = isSameSuit(list);
                    straights.add(CardMove.createTyped(list, 5, isFlush ? 7 : 4));
                }
            }
        }
        
        return straights;
    }
    
    private static boolean isSameSuit(List<PresidentCard> cardList) {
        int suit = -1;
        for (PresidentCard c : cardList) {
            if (suit == -1) {
                suit = c.getColorIndex();
            }
            else {
                if (suit != c.getColorIndex()) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    // when isAce is set, only cards of the same suit as the first card are chained
    private static List<List<PresidentCard>> extendStraight(List<List<PresidentCard>> arrays, Map<Integer, List<PresidentCard>> cards, int value, boolean isAce) {
        // arrays holds partial chains of equal length, and each call adds one card of rank value
        // to them. A missing rank aborts this start.
        List<PresidentCard> currentSuit = cards.get(value);
        if (currentSuit == null) {
            return null;
        }
        else if (arrays.isEmpty()) {
            // At the first rank each card starts its own chain.
            for (PresidentCard c : currentSuit) {
                List<PresidentCard> first = new ArrayList<>(5);
                first.add(c);
                arrays.add(first);
            }
        }
        
        else if (currentSuit.size() == 1) {
            // A lone card is appended to every chain in place, without the suit check.
            for (List<PresidentCard> a : arrays) {
                a.add(currentSuit.get(0));
            }
        }
        else {
            // Each chain is copied once per card of the rank, so 2 chains and a rank with 3 cards
            // give 6. With isAce a card is joined only to chains whose first card has its suit,
            // and if none remain the start yields null.
            List<List<PresidentCard>> allStraights = new ArrayList<>(arrays.size() * currentSuit.size());
            for (PresidentCard c : currentSuit) {
                for (List<PresidentCard> straight : arrays) {
                    final List<PresidentCard> nlist = new ArrayList<>(straight);
                    if (nlist.get(0).getColorIndex() != c.getColorIndex()) {
                        if (isAce)
                            continue;
                    }
                    nlist.add(c);
                    allStraights.add(nlist);
                }
            }
            if (allStraights.isEmpty()) {
                return null;
            }
            arrays = allStraights;
        }
        
        // All chains share one length, so the first tells whether five cards have been reached.
        if (arrays.get(0).size() < 5) {
            return extendStraight(arrays, cards, value + 1, isAce);
        }
        
        return arrays;
    }
    
    /**
     * Raw Comparator that casts both arguments to CardMove.
     */
    public static final class MoveComparator implements Comparator {
        private boolean reversed;
        
        public MoveComparator() { this(false); }
        public MoveComparator(boolean reversed) {
            this.reversed = reversed;
        }
        @Override
        public final int compare(Object o1, Object o2) {
            CardMove c1 = (CardMove) o1;
            CardMove c2 = (CardMove) o2;
            
            // Null moves sort after any move, whatever the reversed flag.
            if (c1 == null)
                return 1;
            if (c2 == null)
                return -1;
            
            // Stronger moves sort first unless reversed. Moves where neither beats the other
            // compare as 0.
            if (beats(c1, c2)) return reversed ? 1 : -1;
            else if (beats(c2, c1)) return reversed ? -1 : 1;
            return 0;
        }
        
    }
    
    /**
     * Raw Comparator that casts both arguments to PresidentCard; null cards sort last in both
     * modes.
     */
    public static final class CardComparator implements Comparator {
        private boolean reversed;
        
        public CardComparator() { this(false); }
        public CardComparator(boolean reversed) {
            this.reversed = reversed;
        }
        
        @Override
        public final int compare(Object o1, Object o2) {
            PresidentCard c1 = (PresidentCard) o1;
            PresidentCard c2 = (PresidentCard) o2;
            
            if (c1 == null)
                return 1;
            if (c2 == null)
                return -1;
            
            // Example: ranks 5 and 9 give figureDiff 9 - 5 = 4, so 9 comes first; reversed gives
            // -4, so 5 comes first.
            int figureDiff = c2.getFigure().getRank(false) - c1.getFigure().getRank(false);
            // Equal ranks use color2 - color1 the same way, so the higher color index comes first
            // unless reversed.
            if (figureDiff == 0)  {//same figure
                int color1 = c1.getColorIndex();
                int color2 = c2.getColorIndex();
                return (reversed ? -1 : 1) * (color2 - color1);
            }
            
            return (reversed ? -1 : 1) * figureDiff;
        }
    
    }
    
    
}
