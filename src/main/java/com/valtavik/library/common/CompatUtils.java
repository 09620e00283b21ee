/*
 * Chooses between the newer and older Android API by SDK level: the first entry of the locale list
 * on Nougat and later, and isDestroyed from Jelly Bean MR1 on. Failures are logged and fall back
 * to the configuration locale or to isFinishing.
 */
package com.valtavik.library.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

/**
 * 
 * Utility class helping for compatibility between Android versions.
 * 
 *
 */
public final class CompatUtils {

    public static Locale getLocale(Configuration conf) {
	try {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		return conf.getLocales().get(0);
	    }
	} catch (Exception e) {
	    Log.e("CompUtils", "Cannot get locale", e);
	}
	return conf.locale;
    }

    public static boolean isActivityFinished(Activity aActivity) {
	try {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		return aActivity.isDestroyed();
	    }
	} catch (Exception e) {
	    Log.e("CompUtils", "isActivityFinished : ", e);
	}
	return aActivity.isFinishing();
    }
}
