/*
 * Passes a fixed web address to ActionUtils.openMarket when tapped and always reports the click as
 * handled. It is bound to the webSite entry of the about page.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.preference.Preference;

import com.valtavik.library.common.ActionUtils;

final class WebsiteClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;

	WebsiteClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		ActionUtils.openMarket(activity, "http://www.studio.example");
		return true;
	}
}
