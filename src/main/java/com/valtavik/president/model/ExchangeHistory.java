/*
 * Records one card exchange between two players and prints it as a line of text. The cards are
 * copied at construction. Being transient, they are serialized as the CardConverter index array
 * after the two players.
 */
package com.valtavik.president.model;

import com.valtavik.president.util.CardConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * These are the card exchanges
 */
public class ExchangeHistory implements Serializable
{
   private static final long serialVersionUID = -622267525152508170L;
   private PlayerInfo giver;
   private PlayerInfo recipient;
   private transient List<PresidentCard> cards;

   public ExchangeHistory(final PlayerInfo giver, final PlayerInfo recipient, final List<PresidentCard> cardsGiven)
   {
      this.giver = giver;
      this.recipient = recipient;
      // The copy means later changes to the caller's list do not alter the record, and a null list
      // throws here.
      cards = new ArrayList<PresidentCard>(cardsGiven);
   }

   public final PlayerInfo getGiver()
   {
      return giver;
   }

   public final PlayerInfo getRecipient()
   {
      return recipient;
   }

   public final List<PresidentCard> getCards()
   {
      return cards;
   }

   public final void appendTo(final StringBuilder builder)
   {
      // The leading newline puts each appended exchange on its own line when several are written
      // to one builder.
      builder.append("\nExchanged ").append(giver.getShortName()).append(" TO ").append(recipient.getShortName())
            .append(" : ").append(PresidentCard.toDisplayString(cards));
   }

   private void writeObject(ObjectOutputStream oos) throws IOException
   {
      oos.defaultWriteObject();
      oos.writeObject(CardConverter.toCardIndices(cards));
   }

   private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
   {
      ois.defaultReadObject();
      cards = CardConverter.toCards((int[]) ois.readObject());
   }
}
