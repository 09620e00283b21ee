/*
 * Shows the poker-variant rules in an HtmlDialog, using the URL that
 * PresidentActivity.pokerHelpUrl builds for the current language, with the app name in the title.
 * It returns false, so the framework treats the click as unhandled. setupPreferences binds it to
 * the readGameRules entry of the poker rules page.
 */
package com.mivorix.andr.prefs;

import android.preference.Preference;

import com.valtavik.library.common.AbstractPreferenceActivity;
import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.view.HtmlDialog;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.AdviceTableBuilder;

final class PokerRulesHelpClickListener implements
		Preference.OnPreferenceClickListener {
	final AbstractPreferenceActivity activity;

	PokerRulesHelpClickListener(AbstractPreferenceActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		
    	String lang;
    	lang = LanguageHelper.getLanguage();
    	
    	String title = activity.getString(R.string.helpDialog, activity.getText(R.string.app_name));
    	String url = PresidentActivity.pokerHelpUrl(lang);
		new HtmlDialog(activity, url, AdviceTableBuilder.getThemeResId(false), true, title).show();
        
		return false;
	}

}
