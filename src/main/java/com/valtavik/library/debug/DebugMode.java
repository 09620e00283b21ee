package com.valtavik.library.debug;

import android.content.Context;

import com.valtavik.library.common.AbstractGameApplication;

public final class DebugMode {

	/** True when the application is an AbstractGameApplication with debug enabled. */
	public static boolean isEnabled(Context context) {
		return context.getApplicationContext() instanceof AbstractGameApplication
				&& ((AbstractGameApplication) context.getApplicationContext()).isDebugEnabled();
	}
}
