/*
 * Extends the advice-and-cards record with a move type code, which is appended after the base text
 * through CardMove.describeType.
 */
package com.valtavik.president.model;

import java.util.List;

/**
 * Will remember the type of poker too
 *
 */
public class AdvicePokerPlayedCards extends AdvicePlayedCards
{
   private static final long serialVersionUID = 2242578933750331691L;
   private int pokerType;

   public AdvicePokerPlayedCards(final String advice, final List<PresidentCard> cards, final int pokerType)
   {
      super(advice, cards);
      this.pokerType = pokerType;
   }

   /**
    * Leaves pokerType at 0, for which describeType returns an empty string, so only " - " follows
    * the base text.
    */
   public AdvicePokerPlayedCards(final String advice)
   {
      super(advice);
   }

   public final int getPokerType()
   {
      return pokerType;
   }
   
   @Override
   public final StringBuilder appendTo(final StringBuilder builder)
   {
      return super.appendTo(builder).append(" - ").append(CardMove.describeType(pokerType));
   }
}
