/*
 * Page fragment for general options: loads generalPref from options_general and titles it with
 * pref_general.
 */
package com.mivorix.andr.prefs.fragment;

import com.mivorix.andr.R;

public class OptionsGeneralFragment extends BaseOptionsFragment {
	
	public OptionsGeneralFragment(){
		super("generalPref", R.xml.options_general);
	}

	@Override
	protected final int getTitleRes() {
		return R.string.pref_general;
	}

}
