/*
 * Does the reverse of the equal-or-pass handler: switching the squizz rule on unchecks
 * ruleEqualOrPass in the rules group, so at most one of the two stays checked, and the change is
 * always accepted.
 */
package com.mivorix.andr.prefs;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

final class EqualSquizzChangeListener implements
		Preference.OnPreferenceChangeListener {
	final PreferenceGroup group;

	EqualSquizzChangeListener(PreferenceGroup rulesGroup) {
		this.group = rulesGroup;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean value = ((Boolean) newValue).booleanValue();
		if (value) {
			CheckBoxPreference squizzPref = ((CheckBoxPreference) group.findPreference("ruleEqualOrPass"));
			squizzPref.setChecked(false);
		}
		return true;
	}
}
