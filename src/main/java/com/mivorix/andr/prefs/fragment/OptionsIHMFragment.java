/*
 * Page fragment for ihm options: loads ihmPref from options_ihm and titles it with pref_ihm_cat.
 */
package com.mivorix.andr.prefs.fragment;

import com.mivorix.andr.R;

public class OptionsIHMFragment extends BaseOptionsFragment {
	
	public OptionsIHMFragment(){
		super("ihmPref", R.xml.options_ihm);
	}

	@Override
	protected final int getTitleRes() {
		return R.string.pref_ihm_cat;
	}

}
