/*
 * Page fragment for the about options: loads aboutPref from options_about and titles it with
 * pref_about.
 */
package com.mivorix.andr.prefs.fragment;

import com.mivorix.andr.R;

public class OptionsAboutFragment extends BaseOptionsFragment {
	
	public OptionsAboutFragment(){
		super("aboutPref", R.xml.options_about);
	}

	@Override
	protected final int getTitleRes() {
		return R.string.pref_about;
	}

}
