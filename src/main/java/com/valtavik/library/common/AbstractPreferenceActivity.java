package com.valtavik.library.common;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

/**
 * Basic Preference activity for application.
 * <p>
 * It takes more or less the same handling {@link AbstractGameActivity} as some
 * things are similar.
 * 
 * 
 */
public class AbstractPreferenceActivity extends PreferenceActivity {

	private Dialog dialog;

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		// Same mapping as applyOrientationPreference. It runs on every onStart, so a changed
		// setting applies when the user returns.
		super.onStart();

		// begin by getting preferences
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		String orientation = preferences.getString("orientation", null);
		if (orientation == null) {
			if (preferences.getBoolean("forceLandscapeOrientation", false)) {
				orientation = "2"; // landscape mode
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("orientation", "2");
				edit.apply();
			} else {
				orientation = "3";
			}
		}

		if ("1".equals(orientation)) {
			// force portrait mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("2".equals(orientation)) {
			// Force landscape mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// Use the user's preferred orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}

		// Without fullscreen, FLAG_FORCE_NOT_FULLSCREEN keeps the status bar visible.
		if (PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("fullscreen", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}



	/**
	 * Dismiss any dialog.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("BeloteOptions", "Cannot close dialog", e);
		}
		// Cleared even when dismiss threw, so the dialog is never dismissed twice.
		dialog = null;
	}

}
