/*
 * Maps integer colour codes to display symbols and lowercase names. Codes 0 to 3 are the four
 * suits and 4 to 7 are further codes, while anything else falls to a default. The same codes serve
 * as card suits and joker colours in PresidentCardPackage.
 */
package com.valtavik.president.model;

import java.io.Serializable;

/**
 * Corresponds to the card suits and some normally unused const to cover other concepts of trump in other games
 *
 */
public class Color implements Serializable
{
   private static final long serialVersionUID = 1381700087990410631L;
   private int color;

   // Diamond, spade, heart, clover
   public static int[] suitOrder ()
   {
      // Builds a new array on each call, so a caller may change it without affecting later calls.
      return new int[] { 0, 3, 2, 1 };
   }

   public static String getSymbol(final int color)
   {
      switch (color)
      {
         case 0:
            return "\u2666";

         case 1:
            return "\u2663";

         case 2:
            return "\u2665";

         case 3:
            return "\u2660";

         case 4:
            return "ALL";

         case 5:
            return "NO";

         // Codes 6 and 7 are the colours given to the two jokers in PresidentCardPackage.
         case 6:
            return "1";

         case 7:
            return "2";

         default:
            return "";
      }
   }

   public static String getName(final int color)
   {
      switch (color)
      {
         case 0:
            return "square";

         case 1:
            return "clover";

         case 2:
            return "heart";

         case 3:
            return "spade";

         case 4:
            return "all_trump";

         case 5:
            return "no_trump";

         case 6:
            return "jok1";

         case 7:
            return "jok2";

         default:
            return "none";
      }
   }
}
