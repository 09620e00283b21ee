/*
 * Launches the compatibility options activity on the display (ihm) sub-screen, passing its key and
 * preference XML layout as extras. It never goes through openPreferences, so the platform version
 * plays no part.
 */
package com.mivorix.andr.prefs;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivorix.andr.R;

final class OpenIhmPageClickListener implements
		Preference.OnPreferenceClickListener {
	final PreferenceActivity activity;

	OpenIhmPageClickListener(PreferenceActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		
		Intent intent = new Intent(activity.getApplicationContext(), PresOptionsActivityCompatibility.class);
		intent.putExtra("subScreen", "ihmPref");
		intent.putExtra("subScreenLayout", R.xml.options_ihm);
		activity.startActivity(intent);
		
		return true;
	}
}
