package com.valtavik.president.logging;

/**
 * The default console logger
 */
public final class ConsoleLogger implements Logger {

	@Override
	public final void log(final String tag, final String msg, final Throwable e) {
		final StringBuilder error = new StringBuilder(50);
		error.append("[ERROR] ");
		error.append(tag);
		error.append(" >>> ");
		error.append(msg);
		System.err.println(error);
		// When e is non-null, its stack trace follows the message on standard error.
		if (e != null) {
			e.printStackTrace();
		}
	}

}
