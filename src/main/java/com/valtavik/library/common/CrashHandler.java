/*
 * Uncaught-exception handler that wraps the handler installed before it. Background-thread crashes
 * are traced to ad code by the message, by an adworker thread name or by the top stack frames;
 * those are logged and reported through ActionUtils.logError instead of reaching the wrapped
 * handler. Main-thread crashes first record the thread name as crash data, then pass to the
 * wrapped handler.
 */
package com.valtavik.library.common;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.util.Log;

/**
 * 
 * Utility class helping to handle exceptions
 * 
 * 
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * May be null, which changes both paths: background-thread crashes are only logged, and
     * main-thread crashes are rethrown.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
	this.defaultHandler = defaultHandler;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void uncaughtException(Thread thread, Throwable e) {

	// On background threads the exception is only logged and reported for the three matched cases;
	// any other exception is passed to the default handler.
	if (thread != Looper.getMainLooper().getThread()) {
	    if (e.getMessage() != null && e.getMessage().contains("Chartboost")) {
		Log.w("ADMOB", "Chartboost error", e);
		ActionUtils.logError(new Exception("[SILENT] Chartboost error : " + e.getMessage(), e));
	    } else if (thread.getName().toLowerCase().startsWith("adworker")) {
		Log.w("ADMOB", "AdWorker thread thrown an exception.", e);
		ActionUtils.logError(new Exception("[SILENT] admob error", e));
	    } else if(hasAmazonFrames(e)) {
		Log.w("AMAZON", "Amazon ADS thrown an exception.", e);
		ActionUtils.logError(new Exception("[SILENT] Amazon error : ", e));
	    } else if (defaultHandler != null) {
		defaultHandler.uncaughtException(thread, e);
	    } else {
		Log.e("ErrorHandler", "Uncaught exception on thread " + thread.getName(), e);
	    }
	} else {
	    if (defaultHandler == null) {
		// With no handler to delegate to, a main-thread crash is rethrown in a wrapper so it is
		// not swallowed.
		throw new RuntimeException("No default uncaught exception handler.", e);
	    } else {
		try {
		    ActionUtils.logCrashData("THREAD NAME", Thread.currentThread().getName());
		} catch (Exception ie) {
		    // Ignored
		}
		defaultHandler.uncaughtException(thread, e);
	    }
	}
    }
    
    /**
     * Only the top three frames are checked; a shorter trace makes the extra indexes throw, and
     * each of those errors is caught and logged.
     */
    private static boolean hasAmazonFrames(Throwable e) {
	if (e.getStackTrace() != null) {
	    for (int i = 0; i < 3; i++) {
		try {
		    if (e.getStackTrace()[i].getClassName().startsWith("com.amazon.device.ads")) {
			return true;
		    }
		} catch (Throwable ignore) {
		    Log.w("ErrorHandler","Cannot get stack element", ignore);
		}
	    }
	}
	return false;
    }
}
