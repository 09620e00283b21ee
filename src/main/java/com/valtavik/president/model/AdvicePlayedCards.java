/*
 * Pairs an Advice with the cards it concerns and renders both as text. The cards field is
 * transient, so it travels through serialization as the index array CardConverter produces. That
 * array is written after the default fields and read back in the same order.
 */
package com.valtavik.president.model;

import com.valtavik.president.util.CardConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Used to store the advice and the cards that come with it
 *
 */
public class AdvicePlayedCards implements Serializable
{
   private static final long serialVersionUID = 2242578933750331691L;
   private Advice advice;
   /**
    * Default serialization skips this field, so writeObject and readObject carry it instead. It
    * stays null when the advice-only constructor is used.
    */
   private transient List<PresidentCard> cards;

   public AdvicePlayedCards(final String advice, final List<PresidentCard> cards)
   {
      this.advice = Advice.of(advice);
      this.cards = cards;
   }

   public AdvicePlayedCards(final String advice)
   {
      this.advice = Advice.of(advice);
   }

   public final Advice getAdvice()
   {
      return advice;
   }

   public final List<PresidentCard> getCards()
   {
      return cards;
   }
   
   /**
    * True both when no cards were given and when the given list is empty.
    */
   public final boolean isEmpty()
   {
      return cards == null || cards.isEmpty();
   }

   @Override
   public String toString()
   {
      return appendTo(new StringBuilder(30)).toString();
   }
   
   /**
    * Appends the cards first, then the advice in brackets, skipping whichever is null. It returns
    * the same builder so subclasses can chain onto it, and toString goes through here, so
    * overrides change toString too.
    */
   public StringBuilder appendTo(final StringBuilder builder)
   {
      if (cards != null)
      {
         builder.append(PresidentCard.toDisplayString(cards));
      }

      if (advice != null)
      {
         builder.append(" [ ").append(advice.toString()).append(" ] ");
      }
      
      return builder;
   }

   /**
    * Custom serialization for card array
    */
   private void writeObject(ObjectOutputStream oos) throws IOException
   {
      oos.defaultWriteObject();
      oos.writeObject(CardConverter.toCardIndices(cards));
   }

   /**
    * Custom deserialization for card arrays.
    */
   private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
   {
      ois.defaultReadObject();
      cards = CardConverter.toCards((int[]) ois.readObject());
   }
}
