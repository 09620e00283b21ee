package com.valtavik.library.common;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {

	/** Closes the stream, if any; a failure to close is only logged. */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.w("IOUtils", "Cannot close stream : " + e.getMessage());
			}
		}
	}
}
