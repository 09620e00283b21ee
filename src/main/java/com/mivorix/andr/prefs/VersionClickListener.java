/*
 * Shows a page for the installed version in an HtmlDialog. The version name fills the dialog
 * title, and together with the language code it lets VersionDialog.buildUrl build the page
 * address. setupPreferences attaches this listener to the version entry of the about page.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.preference.Preference;

import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.view.HtmlDialog;
import com.mivorix.andr.R;
import com.mivorix.andr.async.AdviceTableBuilder;
import com.mivorix.andr.async.FeedbackUtils;
import com.mivorix.andr.view.dialog.VersionDialog;

final class VersionClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;

	VersionClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
    	
    	String version = FeedbackUtils.getVersionName(activity);

    	String lang;
    	lang = LanguageHelper.getLanguage();
    	
    	String title = activity.getString(R.string.versionDialog, version);
    	String url = VersionDialog.buildUrl(lang, version);
		
		new HtmlDialog(activity, url, AdviceTableBuilder.getThemeResId(false), true, title)
			.show();
		
		return true;
	}
}
