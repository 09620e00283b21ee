/*
 * Writes true for every key in PrefsConstants.ruleKeys to the default shared preferences in one
 * batch, then confirms with a toast. setupPreferences attaches this listener only when the about
 * page has a resetIngameHelp entry.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

final class ResetHelpClickListener implements Preference.OnPreferenceClickListener {
	final Activity activity;

	ResetHelpClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
		String[] keys = PrefsConstants.ruleKeys;
		for (String prefKey : keys) {
			edit.putBoolean(prefKey, true);
		}
		edit.apply();
		Toast.makeText(activity, "Done !", Toast.LENGTH_SHORT).show();
		return true;
	}
}
