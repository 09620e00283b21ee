/*
 * A playing card with no setters, pairing a color index with a Figure and identified by a packed
 * integer code that drives both equality and hashing. Static helpers render a collection of cards
 * as text joined by " | ", using either the figure's full text or its short name followed by the
 * color symbol.
 */
package com.valtavik.president.model;

import com.valtavik.president.model.error.InvalidFigureException;

import java.util.Collection;

public final class PresidentCard {

	private Figure figure;
	private int colorIndex;
	private int code;

	/**
	 * Package-private, so cards are created only inside the model package; a null figure is
	 * rejected with code -1 because no code has been computed yet.
	 */
	PresidentCard(final int colorIndex, final Figure figure) {
		if (figure == null) {
			throw new InvalidFigureException("Figure cannot be null", -1);
		}
		this.colorIndex = colorIndex;
		this.figure = figure;

		// Packs color and figure type into one number. For example, color index 2 with figure type
		// 5 gives 3 * 100 + 5 + 1 = 306. Cards with the same color and type therefore share a code
		// and count as equal.
		this.code = (colorIndex + 1) * 100 + figure.getType() + 1;
	}

	public final int getColorIndex() {
		return this.colorIndex;
	}

	public final Figure getFigure() {
		if (this.figure == null) {
			throw new InvalidFigureException("Figure cannot be null", this.code);
		}
		return this.figure;
	}

	@Override
	public final boolean equals(final Object obj) {

		if (obj instanceof PresidentCard) {
			final PresidentCard pCard = (PresidentCard) obj;
			return pCard.code == this.code;
		}

		return false;
	}

	@Override
	public final int hashCode() {
		return this.code;
	}

	public final int getFigureValue(final boolean revolution) {
		return getFigure().getRank(revolution);
	}

	@Override
	public final String toString() {

		final StringBuilder str = new StringBuilder(5);
		final Figure fig = getFigure();
		str.append(fig.toString());
		str.append(" ").append(Color.getSymbol(this.colorIndex));
		return str.toString();
	}

	public static StringBuilder appendAll(final StringBuilder str, final Collection<PresidentCard> cards) {
		for (final PresidentCard card : cards) {
			// The separator depends on the builder's length, so a builder passed in that already
			// holds text also gets " | " before the first card.
			if (str.length() > 0) {
				str.append(" | ");
			}
			str.append(card.toString());
		}
		return str;
	}

	public static String toDisplayString(final Collection<PresidentCard> cards) {
		if (cards == null) {
			return "";
		}
		final StringBuilder str = new StringBuilder(cards.size() * 7);
		appendAll(str, cards);
		return str.toString();
	}

	public static String toCompactString(final Collection<PresidentCard> cards) {
		final StringBuilder str = new StringBuilder(cards.size() * 7);
		for (final PresidentCard card : cards) {
			if (str.length() > 0) {
				str.append(" | ");
			}
			final StringBuilder cardStr = new StringBuilder(5);
			final Figure fig = card.getFigure();
			cardStr.append(fig.getShortName());
			// The short name and the color symbol are joined with no space, unlike toString, which
			// puts a space between them.
			cardStr.append(Color.getSymbol(card.colorIndex));

			str.append(cardStr);
		}
		return str.toString();
	}

	public final int getCode() {
		return this.code;
	}
}
