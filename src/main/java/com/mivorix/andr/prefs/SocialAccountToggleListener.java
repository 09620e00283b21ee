/*
 * Enables or disables seven account-dependent social preferences together, following the account
 * checkbox. This matches the initial states that setupPreferences sets from the same checkbox.
 */
package com.mivorix.andr.prefs;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

final class SocialAccountToggleListener implements
		Preference.OnPreferenceClickListener {
	final Preference fixAchievementsPref;
	final Preference leaderboardPref;
	final Preference achievementPref;
	final Preference questAnnouncePref;
	final Preference sendDebugPref;
	final Preference playerIconsPref;
	final ListPreference topScorePref;

	/**
	 * Argument order matters. The first six map to fix achievements, leaderboard, achievements,
	 * quest announce, send debug and player icons, in the order setupPreferences passes them.
	 */
	SocialAccountToggleListener(Preference pref, Preference pref2,
			Preference pref3, Preference pref4, Preference pref5,
			Preference pref6, ListPreference topScorePref) {
		this.fixAchievementsPref = pref;
		this.leaderboardPref = pref2;
		this.achievementPref = pref3;
		this.questAnnouncePref = pref4;
		this.sendDebugPref = pref5;
		this.playerIconsPref = pref6;
		this.topScorePref = topScorePref;
	}

	public boolean onPreferenceClick(Preference preference) {
		// As a click listener it runs after the checkbox has toggled, so isChecked gives the new
		// state.
		CheckBoxPreference pref = ((CheckBoxPreference) preference);

		fixAchievementsPref.setEnabled(pref.isChecked());
		leaderboardPref.setEnabled(pref.isChecked());
		achievementPref.setEnabled(pref.isChecked());
		questAnnouncePref.setEnabled(pref.isChecked());
		sendDebugPref.setEnabled(pref.isChecked());
		playerIconsPref.setEnabled(pref.isChecked());
		topScorePref.setEnabled(pref.isChecked());

		return true;
	}

}
