/*
 * Builds the options screen on the plain preference-activity path. When the launching intent
 * carries a "subScreen" key, it loads the layout given by "subScreenLayout" and hands that group
 * to PresOptionsUtils.setupPreferences. Otherwise it loads options_compatibility and gives each of
 * its seven entries a listener that opens that entry's page. On destroy, the listeners under
 * "rootPref" are cleared through PresOptionsUtils.
 */
package com.mivorix.andr.prefs;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.valtavik.library.common.AbstractPreferenceActivity;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.util.ActivityUtils;
import com.mivorix.andr.R;

/**
 * Options (parameters) for the game.
 */
public class PresOptionsActivityCompatibility extends AbstractPreferenceActivity  {

	/** {@inheritDoc} */
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.initActivity(this);
		AdManager.restoreCounters(this);
		this.setTitle(getString(R.string.optionsLabel, getString(R.string.app_name)));
		// Go to the sub screen or setup the first one
		final Bundle bundle = this.getIntent().getExtras();
		// subScreenKey stays null when the intent has no extras, which selects the top-level
		// branch below.
		final String subScreenKey;
		if (bundle != null) {
			subScreenKey = bundle.getString("subScreen");
		} else {
			subScreenKey = null;
		}
		if (subScreenKey != null) {
			// The sub-screen branch reads both extras: subScreenLayout names the XML to load and
			// subScreen names the group inside it. The cast expects that key to resolve to a
			// PreferenceGroup in that layout.
			this.addPreferencesFromResource(bundle.getInt("subScreenLayout"));
			final PreferenceGroup subscreen = (PreferenceGroup) this.findPreference(subScreenKey);
			PresOptionsUtils.setupPreferences(this, subscreen);
		} else {
			this.addPreferencesFromResource(R.xml.options_compatibility);
			// Each cast below expects its key to name a PreferenceScreen in options_compatibility.
			final PreferenceScreen rulesPref = (PreferenceScreen) this.findPreference("rulesPref");
			rulesPref.setOnPreferenceClickListener(new OpenRulesPageClickListener(
					this));
			final PreferenceScreen pokerRulesPref = (PreferenceScreen) this.findPreference("pokerRulesPref");
			pokerRulesPref.setOnPreferenceClickListener(new OpenPokerRulesPageClickListener(
					this));
			final PreferenceScreen ihmPerf = (PreferenceScreen) this.findPreference("ihmPref");
			ihmPerf.setOnPreferenceClickListener(new OpenIhmPageClickListener(
					this));
			final PreferenceScreen aboutPref = (PreferenceScreen) this.findPreference("aboutPref");
			aboutPref.setOnPreferenceClickListener(new OpenAboutPageClickListener(
					this));
			final PreferenceScreen namesPref = (PreferenceScreen) this.findPreference("namesPref");
			namesPref.setOnPreferenceClickListener(new OpenNamesPageClickListener(
					this));
			final PreferenceScreen generalPref = (PreferenceScreen) this.findPreference("generalPref");
			generalPref.setOnPreferenceClickListener(new OpenGeneralPageClickListener(
					this));
			final PreferenceScreen socialPref = (PreferenceScreen) this.findPreference("socialPref");
			socialPref.setOnPreferenceClickListener(new OpenSocialPageClickListener(
					this));
			// A page asked through openPreferences ("prefPageExtra") opens as its entry would.
			final String page = bundle != null ? bundle.getString("prefPageExtra") : null;
			// The page key must be one of the seven entries wired above, because its listener is
			// fetched and called directly. For example, prefPageExtra "aboutPref" runs
			// OpenAboutPageClickListener as if that entry had been tapped.
			if (page != null) {
				final Preference pagePref = this.findPreference(page);
				pagePref.getOnPreferenceClickListener().onPreferenceClick(pagePref);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are cleared from the whole tree under "rootPref", so both the top-level and
		// sub-screen layouts are covered when they contain that key.
		PresOptionsUtils.clearAboutListeners((PreferenceGroup)this.findPreference("rootPref"));
	}
}
