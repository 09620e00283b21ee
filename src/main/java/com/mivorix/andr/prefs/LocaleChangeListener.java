package com.mivorix.andr.prefs;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.Preference;

import java.util.Locale;

final class LocaleChangeListener implements
		Preference.OnPreferenceChangeListener {
	final Activity activity;

	LocaleChangeListener(Activity activity) {
		this.activity = activity;
	}

	/**
	 * "fr" and "en" select those locales, and any other value selects the device locale. The
	 * resources are updated, then the screen restarts so it shows the new language.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Locale myLocale;

		String lang = String.valueOf(newValue);
		
		if ("fr".equals(lang)) {
			myLocale = Locale.FRENCH;
		} else if ("en".equals(lang)) {
			myLocale = Locale.ENGLISH;
		} else {
			myLocale = Resources.getSystem().getConfiguration().locale;
		}
		
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		
		activity.getBaseContext().getResources().updateConfiguration(config,
				activity.getBaseContext().getResources().getDisplayMetrics());

		PresOptionsUtils.restartActivity(activity);
		return true;
	}
}
