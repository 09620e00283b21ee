/*
 * Single-method contract for writing a tagged message with an optional throwable.
 */
package com.valtavik.president.logging;

public interface Logger {
	public void log(String tag, String message, Throwable e);
}
