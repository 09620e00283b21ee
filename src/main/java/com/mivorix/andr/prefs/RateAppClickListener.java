/*
 * Opens the store listing of the ad-free edition in a view intent on a new task, and always
 * reports the click as handled.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.LanguageHelper;

final class RateAppClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;

	RateAppClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		// When the adless check passes, the web store URL is used, with a domain ending in fr when
		// the language code is fr and in com otherwise. When it fails, a market-scheme URL opens
		// the platform store app.
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				ActionUtils.isAdless(activity)
						? Uri.parse("http://www.amazon."
								+ ("fr".equals(LanguageHelper.getLanguage()) ? "fr"
										: "com")
								+ "/gp/mas/dl/android?p=com.valtavik.adless.president&showAll=1")
						: Uri.parse("market://details?id="
								+ "com.valtavik.adless.president"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		return true;
	}
}
