/*
 * Lets activities ask whether debug mode is on through DebugMode.isEnabled.
 */
package com.valtavik.library.util;

import android.app.Activity;

import com.valtavik.library.debug.DebugMode;

public final class Checks {

	public static boolean isDebugBuild(Activity activity) {
		return DebugMode.isEnabled(activity);
	}
}
