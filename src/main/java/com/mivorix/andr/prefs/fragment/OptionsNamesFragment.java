/*
 * Page fragment for player names: loads namesPref from options_player_names and titles it with
 * pref_names_category.
 */
package com.mivorix.andr.prefs.fragment;

import com.mivorix.andr.R;

public class OptionsNamesFragment extends BaseOptionsFragment {
	
	public OptionsNamesFragment(){
		super("namesPref", R.xml.options_player_names);
	}

	@Override
	protected final int getTitleRes() {
		return R.string.pref_names_category;
	}

}
