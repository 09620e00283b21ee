/*
 * Page fragment for poker rules: loads pokerRulesPref from options_poker_rules and titles it with
 * pref_poker_rules_cat.
 */
package com.mivorix.andr.prefs.fragment;

import com.mivorix.andr.R;

public class OptionsPokerRulesFragment extends BaseOptionsFragment {
	
	public OptionsPokerRulesFragment(){
		super("pokerRulesPref", R.xml.options_poker_rules);
	}

	@Override
	protected final int getTitleRes() {
		return R.string.pref_poker_rules_cat;
	}

}
