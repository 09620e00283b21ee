package com.valtavik.library.common;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Language of the help, policy and store pages: "fr" for French, "en" for every other language.
 */
public final class LanguageHelper {

	public static String getLanguage() {
		return Locale.FRENCH.getLanguage().equals(Locale.getDefault().getLanguage()) ? "fr" : "en";
	}

	public static String getLanguageCode() {
		return getLanguage();
	}

	/**
	 * The locale chosen in the "locale" preference ("fr" or "en"), or null when none is chosen.
	 */
	public static Locale getSavedLocale(Context context) {
		String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("locale", "-");
		if ("fr".equals(lang)) {
			return Locale.FRENCH;
		} else if ("en".equals(lang)) {
			return Locale.ENGLISH;
		}
		return null;
	}
}
