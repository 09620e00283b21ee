/*
 * Page fragment for game rules: loads rulesPref from options_rules and titles it with
 * pref_rules_cat.
 */
package com.mivorix.andr.prefs.fragment;

import com.mivorix.andr.R;

public class OptionsRulesFragment extends BaseOptionsFragment {
	
	public OptionsRulesFragment(){
		super("rulesPref", R.xml.options_rules);
	}

	@Override
	protected final int getTitleRes() {
		return R.string.pref_rules_cat;
	}

}
