/*
 * Opens the general help in an HtmlDialog. The page is the index file under the bundled help
 * assets, in a folder named by the current language code, and the title puts the app name into the
 * help dialog string.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.preference.Preference;

import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.view.HtmlDialog;
import com.mivorix.andr.R;
import com.mivorix.andr.async.AdviceTableBuilder;

final class HelpClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;

	HelpClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		
    	String lang;
    	lang = LanguageHelper.getLanguage();
    	
    	String title = activity.getString(R.string.helpDialog, activity.getString(R.string.app_name));
    	String url = "file:///android_asset/help/" + lang + "/index.html";
		new HtmlDialog(activity, url, AdviceTableBuilder.getThemeResId(true), true, title).show();
        
		return true;
	}

}
