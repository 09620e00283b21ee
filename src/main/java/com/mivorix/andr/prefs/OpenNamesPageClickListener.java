/*
 * Opens the player and rank names sub-screen in the compatibility options activity, passing the
 * screen key and preference XML layout as extras. Unlike openPreferences, it always targets that
 * activity, whatever the platform version.
 */
package com.mivorix.andr.prefs;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivorix.andr.R;

final class OpenNamesPageClickListener implements
		Preference.OnPreferenceClickListener {
	final PreferenceActivity activity;

	OpenNamesPageClickListener(PreferenceActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		
		Intent intent = new Intent(activity.getApplicationContext(), PresOptionsActivityCompatibility.class);
		intent.putExtra("subScreen", "namesPref");
		intent.putExtra("subScreenLayout", R.xml.options_player_names);
		activity.startActivity(intent);
		
		return true;
	}
}
