/*
 * Enables the stop-fold rule checkbox only while the revolution rule is checked, following each
 * new value. setupPreferences sets the initial enabled state from the current checkbox.
 */
package com.mivorix.andr.prefs;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class RevolutionChangeListener implements
		Preference.OnPreferenceChangeListener {
	final CheckBoxPreference stopFoldPref;

	RevolutionChangeListener(CheckBoxPreference stopFoldPref) {
		this.stopFoldPref = stopFoldPref;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean value = ((Boolean) newValue).booleanValue();
		stopFoldPref.setEnabled(value);
		return true;
	}
}
