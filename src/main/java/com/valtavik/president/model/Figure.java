/*
 * Describes one card figure: a type code that selects its text forms, a point value, and two
 * ranks, one for normal play and one for revolution, chosen by getRank. The constructor is
 * package-private, so figures are built inside the package, such as the PresidentCardPackage
 * constants. The three text methods share one mapping of type codes: 1 is the ace, 2 to 12 run
 * down from king to three, 13 is the two and 0 the joker. Any other code yields an empty string.
 */
package com.valtavik.president.model;

import java.io.Serializable;

/**
 * A card figure with its points and its ranks
 */
public class Figure implements Serializable
{
   private static final long serialVersionUID = 2997540367049425776L;
   private int type;
   /**
    * Runs from 3 for the three up to 16 for the joker, each figure one more than the one before it
    * in normal order.
    */
   private int normalPoints;
   private int normalRank;
   /**
    * Reverses the normal order from three to two, while the joker keeps 14. For THREE, normalRank
    * is 1 and revolutionRank is 13, so in revolution it sits just under the joker.
    */
   private int revolutionRank;

   /**
    * Package-private, so code outside this package cannot build new figures.
    */
   Figure(final int type, final int points, final int normalRank, final int revolutionRank)
   {
      this.type = type;
      this.normalPoints = points;
      this.normalRank = normalRank;
      this.revolutionRank = revolutionRank;
   }

   public final int getType()
   {
      return type;
   }

   public final int getNormalPoints()
   {
      return normalPoints;
   }

   /**
    * 3 4 5 6 7 8 9 10 V D R AS 2 JOK
    * 1 2 3 4 5 6 7 8 9 10 11 12 13 14
    */
   public final int getNormalRank()
   {
      return normalRank;
   }

   public final int getRevolutionRank()
   {
      return revolutionRank;
   }

   /**
    * For example, TWO.getRank(false) is 13 and TWO.getRank(true) is 1.
    */
   public final int getRank(final boolean revolution)
   {
      return revolution ? revolutionRank : normalRank;
   }

   @Override
   public String toString()
   {
      final StringBuilder builder = new StringBuilder(6);

      switch (type)
      {
         case 12:
            // Single-digit figures get a leading space so they are two characters wide, like "10".
            builder.append(" 3");
            break;

         case 11:
            builder.append(" 4");
            break;

         case 10:
            builder.append(" 5");
            break;

         case 9:
            builder.append(" 6");
            break;

         case 8:
            builder.append(" 7");
            break;

         case 7:
            builder.append(" 8");
            break;

         case 6:
            builder.append(" 9");
            break;

         case 5:
            builder.append("10");
            break;

         case 4:
            builder.append("JACK");
            break;

         case 3:
            builder.append("QUEEN");
            break;

         case 2:
            builder.append("KING");
            break;

         case 1:
            builder.append("AS");
            break;

         case 13:
            builder.append(" 2");
            break;

         case 0:
            builder.append("JOKER");
            break;

         default:
            break;
      }

      return builder.toString();
   }

   public final String getShortName()
   {
      final StringBuilder builder = new StringBuilder(6);

      switch (type)
      {
         case 12:
            // Uses the same padding as toString, while face cards get one-letter codes and the
            // joker three letters.
            builder.append(" 3");
            break;

         case 11:
            builder.append(" 4");
            break;

         case 10:
            builder.append(" 5");
            break;

         case 9:
            builder.append(" 6");
            break;

         case 8:
            builder.append(" 7");
            break;

         case 7:
            builder.append(" 8");
            break;

         case 6:
            builder.append(" 9");
            break;

         case 5:
            builder.append("10");
            break;

         case 4:
            builder.append("V");
            break;

         case 3:
            builder.append("D");
            break;

         case 2:
            builder.append("R");
            break;

         case 1:
            builder.append("AS");
            break;

         case 13:
            builder.append(" 2");
            break;

         case 0:
            builder.append("JOK");
            break;

         default:
            break;
      }

      return builder.toString();
   }

   public final String getWord()
   {
      final StringBuilder builder = new StringBuilder(6);

      switch (type)
      {
         // Lowercase words with no padding, for the same type codes.
         case 12:
            builder.append("three");
            break;

         case 11:
            builder.append("four");
            break;

         case 10:
            builder.append("five");
            break;

         case 9:
            builder.append("six");
            break;

         case 8:
            builder.append("seven");
            break;

         case 7:
            builder.append("eight");
            break;

         case 6:
            builder.append("nine");
            break;

         case 5:
            builder.append("ten");
            break;

         case 4:
            builder.append("jack");
            break;

         case 3:
            builder.append("queen");
            break;

         case 2:
            builder.append("king");
            break;

         case 1:
            builder.append("as");
            break;

         case 13:
            builder.append("two");
            break;

         case 0:
            builder.append("joker");
            break;

         default:
            break;
      }

      return builder.toString();
   }
}
