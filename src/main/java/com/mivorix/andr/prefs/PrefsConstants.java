package com.mivorix.andr.prefs;

/** Contains the constant keys to store in/get from Preferences. */
public interface PrefsConstants {
	
	/** Rule key prefixes. */
	String ruleKeys[] = { "first_Squizzed_", "first_EqualOrPass_", 
			"first_MustPlay_", "first_NoExchange_" };

	/** Key used to buy the feature. */
	static final CharSequence buyLabel = createBuyLabel();

	/**
	 * Always returns the same key, so buyLabel is "buyAdless".
	 */
	static CharSequence createBuyLabel() {
		return "buyAdless";
	}
}
