/*
 * Counts taps on a preference in the shared static PresOptionsUtils.debugTapCount and, on exactly
 * the third tap, stores showDebugPrefs as true and shows a toast. setupPreferences resets the
 * count and reads that flag the next time the about page is built.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Toast;

final class DebugUnlockClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;
	final SharedPreferences preferences;

	DebugUnlockClickListener(Activity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}

	public boolean onPreferenceClick(Preference preference) {
		
		PresOptionsUtils.debugTapCount++;
		if (PresOptionsUtils.debugTapCount == 3) {
			Toast.makeText(activity, "Debug unlocked, relaunch options", Toast.LENGTH_SHORT).show();
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("showDebugPrefs", true);
			edit.apply();
		}
		return true;
	}
}
