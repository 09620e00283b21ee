package com.valtavik.library.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;

import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.prefs.PresOptionsActivityWithFragment;
import com.mivorix.andr.prefs.fragment.OptionsAboutFragment;
import com.valtavik.library.common.ActionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The ads consent entry of the options' about page, its dialog, and the choice it saves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr")
public class AdsConsentTest {

	private Intent aboutPage;
	private PresOptionsActivityWithFragment options;

	/** Opens the options from the main menu, on the about page, and returns its consent entry. */
	private Preference openConsentEntry() {
		if (aboutPage == null) {
			PresidentActivity main = Robolectric.buildActivity(PresidentActivity.class).setup().get();
			main.findViewById(R.id.Options).performClick();
			aboutPage = shadowOf(main).getNextStartedActivity()
					.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, OptionsAboutFragment.class.getName());
		}
		options = Robolectric.buildActivity(PresOptionsActivityWithFragment.class, aboutPage).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment page = (PreferenceFragment) options.getFragmentManager().getFragments().get(0);
		return page.findPreference("changeAdsUserConsent");
	}

	/** Clicks the consent entry and returns the dialog it opens. */
	private Dialog openDialog(Preference entry) {
		entry.getOnPreferenceClickListener().onPreferenceClick(entry);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ConsentDialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private String text(int id) {
		return options.getString(id);
	}

	@Test
	public void consentChoicesReachTheListenerAndTheSummary() {
		Preference entry = openConsentEntry();
		assertEquals(text(R.string.adsConsentUnknown), entry.getSummary().toString());

		Dialog dialog = openDialog(entry);
		// Terms open the policy page in the user's language on top of the consent dialog.
		dialog.findViewById(R.id.termsButton).performClick();
		Dialog terms = ShadowDialog.getLatestDialog();
		WebView web = terms.findViewById(R.id.web_view);
		assertEquals("file:///android_asset/policy/fr/policy.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(dialog.isShowing());

		// Non-personalised ads: saved, and the listener resets the ads.
		AdManager.markStartTime();
		dialog.findViewById(R.id.nonPersonalAdsButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(-1, AdManager.getStartTime());
		entry = openConsentEntry();
		assertEquals(text(R.string.adsConsentNonPersonalized), entry.getSummary().toString());

		// Personalised ads.
		dialog = openDialog(entry);
		AdManager.markStartTime();
		dialog.findViewById(R.id.personalAdsButton).performClick();
		assertEquals(-1, AdManager.getStartTime());
		entry = openConsentEntry();
		assertEquals(text(R.string.adsConsentPersonalized), entry.getSummary().toString());

		// The ad-free version: its store page opens and the options close.
		dialog = openDialog(entry);
		View adFree = dialog.findViewById(R.id.adFreeButton);
		assertEquals(View.VISIBLE, adFree.getVisibility());
		adFree.performClick();
		assertFalse(dialog.isShowing());
		Intent store = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(ActionUtils.getAdlessAppUrl(options), store.getDataString());
		assertTrue(options.isFinishing());
	}
}
