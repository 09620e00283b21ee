/*
 * Defines every card of the game as shared constants and manages one dealing deck per instance. A
 * static block registers each final card constant into the 52-card and 54-card templates and into
 * lookup tables by code, by suit and by normal rank. An instance is filled by resetDeck, mixed by
 * shuffle and emptied card by card with drawCard. saveDeck and restoreDeck keep a copy of the
 * order so a deal can be replayed. Both instance decks are transient and are serialized as
 * CardConverter index arrays, deck first, then savedDeck.
 */
package com.valtavik.president.model;

import com.valtavik.president.ctrl.MoveRules2;
import com.valtavik.president.util.CardConverter;
import com.valtavik.president.util.RandUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All the cards of the president game, and a deck of 52 or 54 cards.
 */
public class PresidentCardPackage implements Serializable
{
   /**
    * Single figures
    */
   public static final Figure THREE = new Figure(12, 3, 1, 13);
   /**
    * Arguments are type code, points, normal rank and revolution rank. Points and normal rank both
    * rise by one per figure from three to joker, while revolution rank falls, except for the
    * joker, which keeps 14.
    */
   public static final Figure FOUR = new Figure(11, 4, 2, 12);
   public static final Figure FIVE = new Figure(10, 5, 3, 11);
   public static final Figure SIX = new Figure(9, 6, 4, 10);
   public static final Figure SEVEN = new Figure(8, 7, 5, 9);
   public static final Figure EIGHT = new Figure(7, 8, 6, 8);
   public static final Figure NINE = new Figure(6, 9, 7, 7);
   public static final Figure TEN = new Figure(5, 10, 8, 6);
   public static final Figure JACK = new Figure(4, 11, 9, 5);
   public static final Figure QUEEN = new Figure(3, 12, 10, 4);
   public static final Figure KING = new Figure(2, 13, 11, 3);
   public static final Figure ACE = new Figure(1, 14, 12, 2);
   public static final Figure TWO = new Figure(13, 15, 13, 1);
   public static final Figure JOKER = new Figure(0, 16, 14, 14);

   /**
    * The two jokers differ only in their colour code, 6 and 7.
    */
   public static final PresidentCard JOKER_1 = new PresidentCard(6, JOKER);
   public static final PresidentCard JOKER_2 = new PresidentCard(7, JOKER);

   // Spades
   public static final PresidentCard SPADE_ACE = new PresidentCard(3, ACE);
   public static final PresidentCard SPADE_TEN = new PresidentCard(3, TEN);
   public static final PresidentCard SPADE_KING = new PresidentCard(3, KING);
   public static final PresidentCard SPADE_QUEEN = new PresidentCard(3, QUEEN);
   public static final PresidentCard SPADE_JACK = new PresidentCard(3, JACK);
   public static final PresidentCard SPADE_NINE = new PresidentCard(3, NINE);
   public static final PresidentCard SPADE_EIGHT = new PresidentCard(3, EIGHT);
   public static final PresidentCard SPADE_SEVEN = new PresidentCard(3, SEVEN);
   public static final PresidentCard SPADE_SIX = new PresidentCard(3, SIX);
   public static final PresidentCard SPADE_FIVE = new PresidentCard(3, FIVE);
   public static final PresidentCard SPADE_FOUR = new PresidentCard(3, FOUR);
   public static final PresidentCard SPADE_THREE = new PresidentCard(3, THREE);
   public static final PresidentCard SPADE_TWO = new PresidentCard(3, TWO);

   // Diamonds
   public static final PresidentCard DIAMOND_ACE = new PresidentCard(0, ACE);
   public static final PresidentCard DIAMOND_TEN = new PresidentCard(0, TEN);
   public static final PresidentCard DIAMOND_KING = new PresidentCard(0, KING);
   public static final PresidentCard DIAMOND_QUEEN = new PresidentCard(0, QUEEN);
   public static final PresidentCard DIAMOND_JACK = new PresidentCard(0, JACK);
   public static final PresidentCard DIAMOND_NINE = new PresidentCard(0, NINE);
   public static final PresidentCard DIAMOND_EIGHT = new PresidentCard(0, EIGHT);
   public static final PresidentCard DIAMOND_SEVEN = new PresidentCard(0, SEVEN);
   public static final PresidentCard DIAMOND_SIX = new PresidentCard(0, SIX);
   public static final PresidentCard DIAMOND_FIVE = new PresidentCard(0, FIVE);
   public static final PresidentCard DIAMOND_FOUR = new PresidentCard(0, FOUR);
   public static final PresidentCard DIAMOND_THREE = new PresidentCard(0, THREE);
   public static final PresidentCard DIAMOND_TWO = new PresidentCard(0, TWO);

   // Hearts
   public static final PresidentCard HEART_ACE = new PresidentCard(2, ACE);
   public static final PresidentCard HEART_TEN = new PresidentCard(2, TEN);
   public static final PresidentCard HEART_KING = new PresidentCard(2, KING);
   public static final PresidentCard HEART_QUEEN = new PresidentCard(2, QUEEN);
   public static final PresidentCard HEART_JACK = new PresidentCard(2, JACK);
   public static final PresidentCard HEART_NINE = new PresidentCard(2, NINE);
   public static final PresidentCard HEART_EIGHT = new PresidentCard(2, EIGHT);
   public static final PresidentCard HEART_SEVEN = new PresidentCard(2, SEVEN);
   public static final PresidentCard HEART_SIX = new PresidentCard(2, SIX);
   public static final PresidentCard HEART_FIVE = new PresidentCard(2, FIVE);
   public static final PresidentCard HEART_FOUR = new PresidentCard(2, FOUR);
   public static final PresidentCard HEART_THREE = new PresidentCard(2, THREE);
   public static final PresidentCard HEART_TWO = new PresidentCard(2, TWO);

   // Clovers
   public static final PresidentCard CLOVER_ACE = new PresidentCard(1, ACE);
   public static final PresidentCard CLOVER_TEN = new PresidentCard(1, TEN);
   public static final PresidentCard CLOVER_KING = new PresidentCard(1, KING);
   public static final PresidentCard CLOVER_QUEEN = new PresidentCard(1, QUEEN);
   public static final PresidentCard CLOVER_JACK = new PresidentCard(1, JACK);
   public static final PresidentCard CLOVER_NINE = new PresidentCard(1, NINE);
   public static final PresidentCard CLOVER_EIGHT = new PresidentCard(1, EIGHT);
   public static final PresidentCard CLOVER_SEVEN = new PresidentCard(1, SEVEN);
   public static final PresidentCard CLOVER_SIX = new PresidentCard(1, SIX);
   public static final PresidentCard CLOVER_FIVE = new PresidentCard(1, FIVE);
   public static final PresidentCard CLOVER_FOUR = new PresidentCard(1, FOUR);
   public static final PresidentCard CLOVER_THREE = new PresidentCard(1, THREE);
   public static final PresidentCard CLOVER_TWO = new PresidentCard(1, TWO);
   /**
    * A separate, non-final instance that is never registered, so it appears in no deck and no
    * lookup map.
    */
   public static PresidentCard diamondSeven = new PresidentCard(0, SEVEN);
   /**
    * Template of the 52 cards without jokers, in registration order; instances copy it rather than
    * draw from it.
    */
   private static LinkedList<PresidentCard> standardDeck = new LinkedList<PresidentCard>();
   /**
    * Template of all 54 cards, starting with the two jokers because they are registered first.
    */
   private static LinkedList<PresidentCard> fullDeck = new LinkedList<PresidentCard>();
   /**
    * Keyed by PresidentCard.getCode(); a later card with an equal code would replace an earlier
    * one in this map.
    */
   private static Map<Integer, PresidentCard> cardsById = new HashMap<Integer, PresidentCard>(54);
   /**
    * Keyed by the colour codes 3, 0, 2 and 1; jokers are absent.
    */
   private static Map<Integer, List<PresidentCard>> cardsBySuit = new HashMap<Integer, List<PresidentCard>>(4);
   /**
    * Every registered code starts at 0, and copyCardUsage hands out copies.
    */
   private static Map<Integer, Integer> cardUsage = new HashMap<Integer, Integer>(54);
   /**
    * Counts cards per normal rank: after the static block, ranks 1 to 13 each count 4 and rank 14,
    * the jokers, counts 2.
    */
   private static Map<Integer, Integer> countByRank = new HashMap<Integer, Integer>(54);
   private static final long serialVersionUID = -3684824840079690978L;

   /**
    * Transient, so deserialization skips this initializer and readObject rebuilds both lists from
    * the stream.
    */
   private transient LinkedList<PresidentCard> deck = new LinkedList<PresidentCard>();
   private transient LinkedList<PresidentCard> savedDeck = new LinkedList<PresidentCard>();

   static
   {
      // Jokers go first and only into fullDeck. Then each suit registers ace, ten, king down to
      // three, then two, and collects them into its own suit list.
      register(JOKER_1);
      register(JOKER_2);
      
      List<PresidentCard> list = new ArrayList<PresidentCard>(8);
      register(SPADE_ACE); list.add(SPADE_ACE);
      register(SPADE_TEN); list.add(SPADE_TEN);
      register(SPADE_KING); list.add(SPADE_KING);
      register(SPADE_QUEEN); list.add(SPADE_QUEEN);
      register(SPADE_JACK); list.add(SPADE_JACK);
      register(SPADE_NINE); list.add(SPADE_NINE);
      register(SPADE_EIGHT); list.add(SPADE_EIGHT);
      register(SPADE_SEVEN); list.add(SPADE_SEVEN);
      register(SPADE_SIX); list.add(SPADE_SIX);
      register(SPADE_FIVE); list.add(SPADE_FIVE);
      register(SPADE_FOUR); list.add(SPADE_FOUR);
      register(SPADE_THREE); list.add(SPADE_THREE);
      register(SPADE_TWO); list.add(SPADE_TWO);
      
      // The suit key matches the colour code passed to each card above.
      cardsBySuit.put(3, list);

      list = new ArrayList<PresidentCard>(8);
      register(DIAMOND_ACE); list.add(DIAMOND_ACE);
      register(DIAMOND_TEN); list.add(DIAMOND_TEN);
      register(DIAMOND_KING); list.add(DIAMOND_KING);
      register(DIAMOND_QUEEN); list.add(DIAMOND_QUEEN);
      register(DIAMOND_JACK); list.add(DIAMOND_JACK);
      register(DIAMOND_NINE); list.add(DIAMOND_NINE);
      register(DIAMOND_EIGHT); list.add(DIAMOND_EIGHT);
      register(DIAMOND_SEVEN); list.add(DIAMOND_SEVEN);
      register(DIAMOND_SIX); list.add(DIAMOND_SIX);
      register(DIAMOND_FIVE); list.add(DIAMOND_FIVE);
      register(DIAMOND_FOUR); list.add(DIAMOND_FOUR);
      register(DIAMOND_THREE); list.add(DIAMOND_THREE);
      register(DIAMOND_TWO); list.add(DIAMOND_TWO);
      
      cardsBySuit.put(0, list);

      list = new ArrayList<PresidentCard>(8);
      register(HEART_ACE); list.add(HEART_ACE);
      register(HEART_TEN); list.add(HEART_TEN);
      register(HEART_KING); list.add(HEART_KING);
      register(HEART_QUEEN); list.add(HEART_QUEEN);
      register(HEART_JACK); list.add(HEART_JACK);
      register(HEART_NINE); list.add(HEART_NINE);
      register(HEART_EIGHT); list.add(HEART_EIGHT);
      register(HEART_SEVEN); list.add(HEART_SEVEN);
      register(HEART_SIX); list.add(HEART_SIX);
      register(HEART_FIVE); list.add(HEART_FIVE);
      register(HEART_FOUR); list.add(HEART_FOUR);
      register(HEART_THREE); list.add(HEART_THREE);
      register(HEART_TWO); list.add(HEART_TWO);
      
      cardsBySuit.put(2, list);

      list = new ArrayList<PresidentCard>(8);
      register(CLOVER_ACE); list.add(CLOVER_ACE);
      register(CLOVER_TEN); list.add(CLOVER_TEN);
      register(CLOVER_KING); list.add(CLOVER_KING);
      register(CLOVER_QUEEN); list.add(CLOVER_QUEEN);
      register(CLOVER_JACK); list.add(CLOVER_JACK);
      register(CLOVER_NINE); list.add(CLOVER_NINE);
      register(CLOVER_EIGHT); list.add(CLOVER_EIGHT);
      register(CLOVER_SEVEN); list.add(CLOVER_SEVEN);
      register(CLOVER_SIX); list.add(CLOVER_SIX);
      register(CLOVER_FIVE); list.add(CLOVER_FIVE);
      register(CLOVER_FOUR); list.add(CLOVER_FOUR);
      register(CLOVER_THREE); list.add(CLOVER_THREE);
      register(CLOVER_TWO); list.add(CLOVER_TWO);
      
      cardsBySuit.put(1, list);
   }
   
   private static void register(final PresidentCard card)
   {
      // Jokers only belong to the 54 cards deck
      if (card.getFigure().getType() == 0)
      {
         fullDeck.add(card);
      }
      else
      {
         standardDeck.add(card);
         fullDeck.add(card);
      }
      
      cardsById.put(card.getCode(), card);
      cardUsage.put(card.getCode(), 0);
      
      final int rank = card.getFigure().getNormalRank();
      
      Integer count = countByRank.get(rank);
      
      if (count == null)
      {
         // A rank not seen yet starts from 0, so the first card of a rank stores 1.
         count = 0;
      }
      
      count += 1;
      countByRank.put(rank, count);
   }

   /**
    * We shuffle the deck ( Fisher-Yates algorithm )
    */

   public final void shuffle()
   {
      List<PresidentCard> cardList = deck;
      final int cardNum = cardList.size() - 1;
      int j;

      // Fisher-Yates from the back: for each position i from the last down to 1, a card at a
      // uniform j in 0..i is swapped into i. With three cards, i=2 draws j from 0..2, then i=1
      // draws from 0..1. Decks of zero or one card are left as they are.
      for (int i = cardNum; i > 0; i--)
      {
         // nextInt(i + 1) includes i itself, so a card may stay in place; that inclusion is what
         // makes every order equally likely.
         j = RandUtils.getRandom().nextInt(i + 1);
         // Swap cards
         Collections.swap(cardList, j, i);
      }
   }

   /**
    * playerCount is compared with card totals: 52 gives the standard cards, 54 adds the jokers,
    * and any other value gives an empty list. The result is a new list sorted by the comparator
    * that MoveRules2.orderFor returns for useRevolution, so the templates keep their order.
    */
   public static LinkedList<PresidentCard> getDeck(final int playerCount, final boolean useRevolution)
   {
      LinkedList<PresidentCard> result = new LinkedList<PresidentCard>();

      if (playerCount == 52)
      {
         result.addAll(standardDeck);
      }
      else if (playerCount == 54)
      {
         result.addAll(fullDeck);
      }

      Collections.sort(result, MoveRules2.orderFor(useRevolution));
      return result;
   }

   /**
    * A save is valid only when it exists, holds exactly playerCount cards, and has no card with
    * code -1 and no repeated code. For example, 52 distinct cards checked against 52 give true,
    * but the same cards checked against 54 give false.
    */
   public final boolean hasValidSave(final int playerCount)
   {
      if (savedDeck == null)
      {
         return false;
      }

      if (savedDeck.size() != playerCount)
      {
         return false;
      }

      List<Integer> ids = new ArrayList<Integer>();

      for (PresidentCard presidentCard : savedDeck)
      {
         if (presidentCard.getCode() == -1 || ids.indexOf(presidentCard.getCode()) != -1)
         {
            return false;
         }

         ids.add(presidentCard.getCode());
      }

      return true;
   }

   /**
    * Copies the card references into savedDeck, so later draws from deck leave the save intact.
    * Called after shuffle, it keeps that deal for restoreDeck.
    */
   public final void saveDeck()
   {
      savedDeck.clear();
      savedDeck.addAll(this.deck);
   }

   /**
    * Refills deck in the saved order, so the following drawCard calls repeat the saved deal;
    * savedDeck itself is unchanged.
    */
   public final void restoreDeck()
   {
      deck.clear();
      deck.addAll(savedDeck);
   }
   
   /**
    * Any value other than 54 gives the 52-card deck. The deck is replaced by a fresh copy in
    * registration order, unshuffled, and shuffle then mixes it.
    */
   public final void resetDeck(final int playersNumber)
   {
      deck.clear();
      
      if (playersNumber == 54)
      {
         deck = new LinkedList<PresidentCard>(fullDeck);
      }
      else
      {
         deck = new LinkedList<PresidentCard>(standardDeck);
      }
   }
   
   /**
    * Returns a fresh copy, so callers may update counts without changing the shared table.
    */
   public static Map<Integer, Integer> copyCardUsage()
   {
      return new HashMap<Integer, Integer>(cardUsage);
   }
   
   /**
    * Also a copy; with the full registration, ranks 1 to 13 map to 4 and rank 14 maps to 2.
    */
   public static Map<Integer, Integer> copyRankCounts()
   {
      return new HashMap<Integer, Integer>(countByRank);
   }
   
   /**
    * Takes the top card. On an empty deck LinkedList.removeFirst throws NoSuchElementException, so
    * check isDeckEmpty first.
    */
   public final PresidentCard drawCard()
   {
      return this.deck.removeFirst();
   }

   /**
    * Returns null for a code that was never registered.
    */
   public static PresidentCard getCardById(final int id)
   {
      return cardsById.get(id);
   }

   public final boolean isDeckEmpty()
   {
      return deck.isEmpty();
   }

   // Serialization
   private void writeObject(ObjectOutputStream oos) throws IOException
   {
      // The two arrays are written deck first, then savedDeck, and readObject reads them in that
      // order, so both methods must change together.
      oos.defaultWriteObject();
      oos.writeObject(CardConverter.toCardIndices(deck));
      oos.writeObject(CardConverter.toCardIndices(savedDeck));
   }

   private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
   {
      ois.defaultReadObject();
      // Rebuilt as LinkedList, the declared type, which drawCard's removeFirst needs.
      deck = CardConverter.toLinkedCards((int[]) ois.readObject());
      savedDeck = CardConverter.toLinkedCards((int[]) ois.readObject());
   }
}
