package com.valtavik.president.util.debug;

/**
 * Debug switches set by the app.
 */
public final class DebugConfig {

	/**
	 * Enable/disable the logging of Log2.
	 */
	public static boolean log = true;
}
