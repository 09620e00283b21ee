package com.valtavik.library.common.prefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.ResourceIds;
import com.valtavik.library.common.ads.AdManager;

/**
 * Manages the preference item for changing the ads user consent
 * 
 */
public final class AdsConsentPreference {
	/**
	 * Sets the summary of the consent preference from the stored "useNPA" value,
	 * and shows the consent form on click
	 * 
	 * @param activity
	 *           The activity in which the preferences screen is hosted
	 * @param group
	 *           A mutable collection of preferences, basically a container of
	 *           {@linkplain Preference} items
	 */
	public static void bindConsentPreference(final Activity activity, PreferenceGroup group) {
		// The "changeAdsUserConsent" preference must exist in the group, or the following lines
		// fail.
		Preference preferenceShowConsent = group.findPreference("changeAdsUserConsent");

		SharedPreferences defaultPref = preferenceShowConsent.getSharedPreferences();
		// Stored as a String: "1" means non-personalized, "0" personalized; a missing key gives
		// "-1" and, like any other value, shows the unknown summary.
		String useNPA = defaultPref.getString("useNPA", "-1");
		
		if("1".equals(useNPA)) {
			preferenceShowConsent.setSummary(ResourceIds.string.adsConsentNonPersonalized);
		} else if("0".equals(useNPA)) {
			preferenceShowConsent.setSummary(ResourceIds.string.adsConsentPersonalized);
		} else {
			preferenceShowConsent.setSummary(ResourceIds.string.adsConsentUnknown);
		}
		
		preferenceShowConsent.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// show the consent form
				AdManager.showConsentForm(activity, new AbstractGameActivity.AdOptionsListener(activity, ActionUtils.getAdlessAppUrl(activity)), false, true);
				// True marks the click as handled.
				return true;
			}
		});
	}
}
