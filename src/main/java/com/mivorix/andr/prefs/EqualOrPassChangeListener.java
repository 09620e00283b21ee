/*
 * Makes the equal-or-pass and squizz rule checkboxes mutually exclusive: turning equal-or-pass on
 * unchecks ruleEqualSquizz in the same group, turning it off changes nothing, and the change is
 * always accepted.
 */
package com.mivorix.andr.prefs;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

final class EqualOrPassChangeListener implements
		Preference.OnPreferenceChangeListener {
	final PreferenceGroup group;

	EqualOrPassChangeListener(PreferenceGroup rulesGroup) {
		this.group = rulesGroup;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean value = ((Boolean) newValue).booleanValue();
		if (value) {
			CheckBoxPreference squizzPref = ((CheckBoxPreference) group.findPreference("ruleEqualSquizz"));
			squizzPref.setChecked(false);
		}
		return true;
	}
}
