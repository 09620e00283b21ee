package com.valtavik.president.model;

import com.valtavik.president.util.CardConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A move of cards played in the president card game
 */
public class CardMove implements Serializable
{
   private static final long serialVersionUID = -293702779578983079L;
   public List<PresidentCard> cardList; // Cards list (which can be cut if too much)
   public int cardRank; // Card value
   public int cardNum; // Number of cards
   public int fullSize; // The real hand size, not to be cut
   public int pokerType; // Type of move
   public boolean hasWildCards; // If we have a joker or a 2 (a 3 in revolution)

   /**
    * Always normal order with usePlayerHandNumber false, so fullSize is the full cardList size.
    */
   public static CardMove createTyped(final List<PresidentCard> cardList, final int type, final int pokerType)
   {
      final CardMove result = create(cardList, type, false, false);
      result.pokerType = pokerType;
      return result;
   }

   /**
    * cardRank comes from the first card, so cardList must not be empty.
    */
   public static CardMove create(final List<PresidentCard> cardList, final int type, final boolean revolution,
         final boolean usePlayerHandNumber)
   {
      final CardMove result = new CardMove();
      result.cardRank = cardList.get(0).getFigureValue(revolution);

      // Keeps only the first type cards, e.g. 5 cards with type 3 give cardList and cardNum of 3,
      // with fullSize 5.
      if (cardList.size() > type)
      {
         result.cardList = new ArrayList<PresidentCard>(type);

         for (int i = 0; i < type; i++)
         {
            result.cardList.add(cardList.get(i));
         }
      }
      else
      {
         result.cardList = cardList;
      }

      if (usePlayerHandNumber)
      {
         // fullSize takes type even if cardList holds fewer cards.
         result.fullSize = type;
      }
      else
      {
         result.fullSize = cardList.size();
      }

      result.cardNum = result.cardList.size();

      // A joker move (rank 14 in both orders) is never marked as having wildcards.
      if (result.cardRank < PresidentCardPackage.JOKER.getRank(revolution))
      {
         // Scans the whole input list, including cards cut from result.cardList.
         for (PresidentCard presidentCard : cardList)
         {
            // If we have a 2 or a 3, we will see if we have a wildcard
            if ((!revolution && presidentCard.getFigureValue(revolution) == PresidentCardPackage.TWO.getRank(revolution)
                  && result.cardRank < PresidentCardPackage.TWO.getRank(revolution))
                  || (revolution && presidentCard.getFigureValue(revolution) == PresidentCardPackage.THREE.getRank(revolution)
                        && result.cardRank < PresidentCardPackage.THREE.getRank(revolution)))
            {
               // No matter what colors and how much the cards
               result.hasWildCards = true;
               return result;
            }

            // If we have a joker, we will see if we have a wildcard
            if (presidentCard.getFigureValue(revolution) == PresidentCardPackage.JOKER.getRank(revolution))
            {
               // Any joker counts as a wildcard. One is enough, so the scan stops.
               result.hasWildCards = true;
               return result;
            }
         }

      }
      return result;
   }

   @Override
   public String toString()
   {
      final StringBuilder builder = new StringBuilder(30);
      // describeType already starts with "- ", so no separator is added here.
      PresidentCard.appendAll(builder, cardList).append(" - Rank : ").append(cardRank).append(describeType(pokerType));
      return builder.toString();
   }

   /**
    * Custom serialization
    */
   private void writeObject(ObjectOutputStream oos) throws IOException
   {
      oos.defaultWriteObject();
      oos.writeObject(CardConverter.toCardIndices(cardList));
   }

   /**
    * Custom deserialization
    */
   private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
   {
      ois.defaultReadObject();
      cardList = CardConverter.toCards((int[]) ois.readObject());
   }

   /**
    * Codes 1 to 8 have labels. Any other code gives "".
    */
   public static String describeType(int pokerType)
   {

      switch (pokerType)
      {
         case 1:
            return "- Single";

         case 2:
            return "- Pair";

         case 3:
            return "- Brelan";

         case 4:
            return "- Suit";

         case 6:
            return "- Full";

         case 8:
            return "- Carre";

         case 7:
            return "- Flush";

         case 5:
            return "- Color";

         default:
            return "";
      }
   }
}
