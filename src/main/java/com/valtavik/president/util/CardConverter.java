package com.valtavik.president.util;

import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentCardPackage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class CardConverter {

	/**
	 * Transform a list of card objects into an array of the card codes.
	 */
	public static int[] toCardIndices(final List<PresidentCard> cards) {
		// A null list gives an empty array, never null.
		if (cards == null) {
			return new int[0];
		}
		final int[] result = new int[cards.size()];
		for (int i = 0; i < cards.size(); i++) {
			// The output keeps the order of the input list.
			result[i] = cards.get(i).getCode();
		}
		return result;
	}

	/**
	 * Transform an array of card codes into a list of card objects.
	 */
	public static List<PresidentCard> toCards(final int[] cards) {
		// A null array gives an empty list, never null.
		final List<PresidentCard> result = new ArrayList<PresidentCard>(8);
		if (cards == null) {
			return result;
		}
		for (int code : cards) {
			final PresidentCard r = PresidentCardPackage.getCardById(code);
			// Codes with no matching card are dropped, so the result may be shorter than the
			// input.
			if (r != null) {
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * Transform an array of card codes into a linked list of card objects.
	 */
	public static LinkedList<PresidentCard> toLinkedCards(final int[] cards) {
		final LinkedList<PresidentCard> result = new LinkedList<PresidentCard>();
		// A null array gives an empty list, never null.
		if (cards == null) {
			return result;
		}
		for (int code : cards) {
			final PresidentCard r = PresidentCardPackage.getCardById(code);
			// Unknown codes are skipped, so the result may be shorter than the input.
			if (r != null) {
				result.add(r);
			}
		}
		return result;
	}
}
