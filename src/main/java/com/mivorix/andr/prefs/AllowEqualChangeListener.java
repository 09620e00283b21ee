/*
 * Keeps the three equal-card rule options enabled only while the allow-equal checkbox is on, by
 * passing each new checkbox state to setEqualRulesEnabled.
 */
package com.mivorix.andr.prefs;

import android.preference.Preference;
import android.preference.PreferenceGroup;

final class AllowEqualChangeListener implements
		Preference.OnPreferenceChangeListener {
	final PreferenceGroup group;

	AllowEqualChangeListener(PreferenceGroup rulesGroup) {
		this.group = rulesGroup;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean value = ((Boolean) newValue).booleanValue();

		PresOptionsUtils.setEqualRulesEnabled(group , value);
		return true;
	}
}
