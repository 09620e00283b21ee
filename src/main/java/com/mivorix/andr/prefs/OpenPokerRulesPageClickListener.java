/*
 * Opens the poker rules sub-screen in the compatibility options activity, with its key and
 * preference XML layout as extras. Unlike openPreferences, it does not switch to the fragment
 * activity on newer platform versions.
 */
package com.mivorix.andr.prefs;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivorix.andr.R;

final class OpenPokerRulesPageClickListener implements
		Preference.OnPreferenceClickListener {
	final PreferenceActivity activity;

	OpenPokerRulesPageClickListener(PreferenceActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		
		Intent intent = new Intent(activity.getApplicationContext(), PresOptionsActivityCompatibility.class);
		intent.putExtra("subScreen", "pokerRulesPref");
		intent.putExtra("subScreenLayout", R.xml.options_poker_rules);
		activity.startActivity(intent);
		
		return true;
	}
}
