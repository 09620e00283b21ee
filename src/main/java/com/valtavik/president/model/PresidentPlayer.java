/*
 * A named player with a mutable hand of cards, exposed through PlayerInfo. The hand is transient:
 * custom serialization writes it as an index array from CardConverter and rebuilds it into cards
 * on read.
 */
package com.valtavik.president.model;

import com.valtavik.president.util.CardConverter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PresidentPlayer implements PlayerInfo, Serializable {

	private static final long serialVersionUID = 1515222242935384206L;

	private String playerId;

	private String name;
	private String shortName;

	private transient List<PresidentCard> hand = new ArrayList<>(12);

	public PresidentPlayer(final String pId, final String name) {
		super();

		this.name = name;
		// The short name is the first and last character: "Alice" gives "Ae" and "A" gives "AA".
		// An empty name throws StringIndexOutOfBoundsException.
		this.shortName = name.substring(0, 1) + name.substring(name.length() - 1);

		this.playerId = pId;
	}

	@Override
	public final String getName() {
		return this.name;
	}

	@Override
	public final String getShortName() {
		return this.shortName;
	}

	// ==============HAND
	public final void addCards(final List<PresidentCard> cards) {
		this.hand.addAll(cards);
	}

	public final void removeCards(final List<PresidentCard> cards) {
		// removeAll relies on PresidentCard.equals, which compares codes, so every hand card that
		// shares a code with a listed card is removed.
		this.hand.removeAll(cards);
	}

	public final List<PresidentCard> getHand() {
		// Returns the live list, so changes made by a caller alter the hand directly.
		return this.hand;
	}

	public final void clearHand() {
		this.hand.clear();
	}

	@Override
	public final int getHandSize() {
		return this.hand.size();
	}

	private void writeObject(final java.io.ObjectOutputStream out) throws IOException {
		// The default fields are written first and the index array second; readObject must read
		// them back in the same order.
		out.defaultWriteObject();
		out.writeObject(CardConverter.toCardIndices(this.hand));
	}

	private void readObject(final java.io.ObjectInputStream in) throws IOException,
	        ClassNotFoundException {
		in.defaultReadObject();
		final int[] idxs = (int[]) in.readObject();
		// Reassigns the transient hand, which would otherwise be null after deserialization
		// because field initializers do not run then.
		this.hand = CardConverter.toCards(idxs);
	}

	@Override
	public String toString() {
		final StringBuilder str = new StringBuilder(50);
		str.append("Player : ").append(this.shortName);
		// The AI flag in this text is always printed as false.
		str.append(" (AI : false - ").append(getHandSize()).append(") ");
		str.append("\nHand : ");
		for (final PresidentCard presidentCard : this.hand) {
			str.append(" | ");
			str.append(presidentCard.toString());
		}

		return str.toString();
	}

}
