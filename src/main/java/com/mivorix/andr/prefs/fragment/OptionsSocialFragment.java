/*
 * Page fragment for social options: loads socialPref from options_social and titles it with
 * pref_social_gaming.
 */
package com.mivorix.andr.prefs.fragment;

import com.mivorix.andr.R;

public class OptionsSocialFragment extends BaseOptionsFragment {
	
	public OptionsSocialFragment(){
		super("socialPref", R.xml.options_social);
	}

	@Override
	protected final int getTitleRes() {
		return R.string.pref_social_gaming;
	}

}
