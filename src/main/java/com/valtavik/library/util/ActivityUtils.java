package com.valtavik.library.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valtavik.library.common.LanguageHelper;

import java.util.Locale;

public final class ActivityUtils {

	/**
	 * Applies the locale saved in the preferences to the activity's resources, as the game
	 * activities do on start.
	 */
	@SuppressWarnings("deprecation")
	public static void initActivity(Activity activity) {
		final Locale locale = LanguageHelper.getSavedLocale(activity);
		final Resources resources = activity.getBaseContext().getResources();
		final Configuration config = resources.getConfiguration();
		if (locale != null && !config.locale.getLanguage().equals(locale.getLanguage())) {
			Locale.setDefault(locale);
			config.locale = locale;
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}
}
