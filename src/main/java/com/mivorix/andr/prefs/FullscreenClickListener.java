/*
 * Sets result code 1 on the options activity, which openPreferences started for a result, to
 * report the fullscreen click to its caller.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.preference.Preference;

final class FullscreenClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;

	FullscreenClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		activity.setResult(1);
		
		return true;
	}
}
