package com.valtavik.president.logging;

import com.valtavik.president.util.debug.DebugConfig;

/**
 * An utility class for logging errors. By defaults it logs to syserr, but can use custom loggers.
 */
public final class Log2 {
	
	/**
	 * Enable/disable the logger. 
	 */
	public static boolean enabled = true;
	
	private static Logger customLogger;
	private static Logger defaultLogger = new ConsoleLogger();
	
	/**
	 * Logs an error with the custom logger if one is set, otherwise with the default logger.
	 */
	public static void log(final String tag, final String msg, final Throwable e) {
		// When disabled, nothing is logged, not even through a custom logger.
		if (!enabled || !DebugConfig.log) {
			return;
		}
		// The default console logger is used whenever no custom logger is set.
		final Logger l = customLogger == null ? defaultLogger : customLogger;
		l.log(tag, msg, e);
	}

}
