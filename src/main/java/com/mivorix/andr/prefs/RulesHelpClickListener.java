/*
 * Shows the classic rules in an HtmlDialog, using the URL that PresidentActivity.classicHelpUrl
 * builds for the current language, with the app name in the title. It returns false, so the click
 * counts as unhandled. setupPreferences binds it to the rules page's readGameRules entry.
 */
package com.mivorix.andr.prefs;

import android.preference.Preference;

import com.valtavik.library.common.AbstractPreferenceActivity;
import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.view.HtmlDialog;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.AdviceTableBuilder;

final class RulesHelpClickListener implements
		Preference.OnPreferenceClickListener {
	final AbstractPreferenceActivity activity;

	RulesHelpClickListener(AbstractPreferenceActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		
    	String lang;
    	lang = LanguageHelper.getLanguage();
    	
    	String title = activity.getString(R.string.helpDialog, activity.getText(R.string.app_name));
    	String url = PresidentActivity.classicHelpUrl(lang);
		new HtmlDialog(activity, url, AdviceTableBuilder.getThemeResId(false), true, title).show();
        
		return false;
	}
}
