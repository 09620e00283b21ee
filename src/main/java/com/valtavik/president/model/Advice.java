/*
 * Collects advice strings in order for one played move, skipping nulls, and renders them joined by
 * " - ". An instance starts empty or through of(), then grows with add() or addPair().
 */
package com.valtavik.president.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Advice implements Serializable
{
   private static final long serialVersionUID = -238157228384755976L;
   private List<String> adviceList = new ArrayList<String>();
   public static String SEPARATOR = "_P=_";

   public Advice()
   {
      // No init
   }

   private Advice(String firstAdvice)
   {
      add(firstAdvice);
   }

   public static Advice of(final String firstAdvice)
   {
      return new Advice(firstAdvice);
   }

   /**
    * A null advice is dropped silently, so of(null) yields an empty list and toString() then
    * returns an empty string.
    */
   public final void add(final String advice)
   {
      if (advice == null) return;
      adviceList.add(advice);
   }

   public final void addPair(final String first, final String... adv)
   {
      final StringBuilder builder = new StringBuilder(first);

      for (int i = 0; i <= 0; i++)
      {
         String apercu = adv[i];
         builder.append(SEPARATOR).append(apercu);
      }

      adviceList.add(builder.toString());
   }

   /**
    * Returns the internal list itself, so changes made through it alter this advice.
    */
   public final List<String> getAdviceList()
   {
      return adviceList;
   }

   @Override
   public String toString()
   {
      final StringBuilder builder = new StringBuilder(adviceList.size() * 10);

      for (String string : adviceList)
      {
         if (builder.length() > 0) builder.append(" - ");
         builder.append(string);
      }

      return builder.toString();
   }
}
