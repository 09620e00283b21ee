package com.valtavik.president.model.error;

/**
 * Thrown when a card has no valid figure; the message keeps the card code.
 */
public class InvalidFigureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidFigureException(final String message, final int code) {
		super(message + " (card " + code + ")");
	}
}
