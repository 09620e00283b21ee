/*
 * Opens the options screen from the main menu and reuses the intent that this start recorded. The
 * added show-fragment extra makes the preference activity open directly on the about page, where
 * the web-site entry must start a view intent in a new task. A second check formats one full day
 * as a duration.
 */
package com.valtavik.library.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.prefs.PresOptionsActivityWithFragment;
import com.mivorix.andr.prefs.fragment.OptionsAboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web site entry of the options' about page, through ActionUtils. */
@RunWith(RobolectricTestRunner.class)
public class ActionUtilsTest {

	/**
	 * Calls the entry's click listener directly. A missing key or a missing listener therefore
	 * fails with an exception instead of passing silently.
	 */
	private static void click(PreferenceFragment page, String key) {
		Preference entry = page.findPreference(key);
		entry.getOnPreferenceClickListener().onPreferenceClick(entry);
	}

	@Test
	public void webSiteIntentOpensTheStudiosPage() {
		PresidentActivity main = Robolectric.buildActivity(PresidentActivity.class).setup().get();
		main.findViewById(R.id.Options).performClick();
		Intent aboutPage = shadowOf(main).getNextStartedActivity()
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, OptionsAboutFragment.class.getName());
		Activity options = Robolectric.buildActivity(PresOptionsActivityWithFragment.class, aboutPage).setup().get();
		// Drains the main looper so the fragment transaction has run before the fragment list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment page = (PreferenceFragment) options.getFragmentManager().getFragments().get(0);

		click(page, "webSite");
		Intent site = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.studio.example", site.getDataString());
		// The flag is tested as a bit, so other flags on the intent do not matter.
		assertTrue((site.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void aWholeDayHasNoSecondsPart() {
		// 24 × 3600 × 1000 = 86,400,000 ms is exactly one day. The expected text is the day part
		// with its trailing space and nothing after it.
		assertEquals("1d ", ActionUtils.formatDuration(RuntimeEnvironment.getApplication(), 24 * 3600 * 1000L));
	}
}
