/*
 * Opens the general sub-screen in the compatibility options activity, with the screen key and its
 * preference XML as extras. Unlike openPreferences, it ignores the platform version and never uses
 * the fragment activity.
 */
package com.mivorix.andr.prefs;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivorix.andr.R;

final class OpenGeneralPageClickListener implements
		Preference.OnPreferenceClickListener {
	final PreferenceActivity activity;

	OpenGeneralPageClickListener(PreferenceActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		
		Intent intent = new Intent(activity.getApplicationContext(), PresOptionsActivityCompatibility.class);
		intent.putExtra("subScreen", "generalPref");
		intent.putExtra("subScreenLayout", R.xml.options_general);
		activity.startActivity(intent);
		
		return true;
	}
}
