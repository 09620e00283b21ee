/*
 * Shows the chosen streak entry as the summary and enables the streak value field unless the
 * chosen entry is the first one.
 */
package com.mivorix.andr.prefs;

import android.preference.ListPreference;
import android.preference.Preference;

final class StreakChangeListener implements
		Preference.OnPreferenceChangeListener {
	final ListPreference listPref;
	final Preference valuePref;

	StreakChangeListener(ListPreference listPref, Preference valuePref) {
		this.listPref = listPref;
		this.valuePref = valuePref;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		int index = listPref.findIndexOfValue((String) newValue);
		
		if (index != -1
				&& index < listPref.getEntries().length) {
			listPref.setSummary(listPref.getEntries()[index]);
		}
		// Index 0 disables the value field, while an unknown value gives -1 and leaves the field
		// enabled.
		valuePref.setEnabled(index != 0);
		return true;
	}
}
