/*
 * Starts the preference export through PresOptionsUtils.exportPreferences for the stored activity
 * and returns true, so the click counts as handled.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.preference.Preference;

final class ExportPrefsClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;

	ExportPrefsClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		PresOptionsUtils.exportPreferences(activity);
		return true;
	}
}
