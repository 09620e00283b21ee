/*
 * Calls each ad adapter the way its mediation SDK would. The listeners only append a label to the
 * calls list, so each test ends by comparing that list's text. The adapters report nothing
 * synchronously: the list is still empty right after the requests and fills only once the main
 * looper is idled. After a failure, showing the interstitial adds nothing, and the adapters expose
 * flags for whether a reload should follow.
 */
package com.valtavik.belote.utils.ads.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Amazon adapters, asked for an ad as AdMob and MoPub mediation would: the Amazon stand-in never
 * fills, and each adapter reports that to its network's listener later on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<>();

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void admobCustomEventReportsNoFill() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AmazonCustomEvent banner = new AmazonCustomEvent();
		banner.requestBannerAd(activity, new CustomEventBannerListener() {
			public void onAdLoaded(View view) { calls.add("bannerLoaded"); }
			public void onAdFailedToLoad(int code) { calls.add("bannerFailed " + code); }
		}, "", new AdSize(), null, null);
		AmazonCustomEvent interstitial = new AmazonCustomEvent();
		interstitial.requestInterstitialAd(activity, new CustomEventInterstitialListener() {
			public void onAdFailedToLoad(int code) { calls.add("interstitialFailed " + code); }
			// None of these four callbacks may fire: the expected list holds only the two
			// failures.
			public void a() { calls.add("shown"); }
			public void b() { calls.add("collapsed"); }
			public void c() { calls.add("dismissed"); }
			public void d() { calls.add("interstitialLoaded"); }
		}, "", null, null);
		assertTrue(calls.isEmpty());
		// The flag is still false before the failure is delivered and turns true once idle has run
		// it.
		assertFalse(banner.shouldForceBannerLoad());
		idle();
		// Showing after a failed load must not reach the listener's show or dismiss callbacks.
		interstitial.showInterstitial();
		assertEquals("[bannerFailed 3, interstitialFailed 3]", calls.toString());
		assertTrue(banner.shouldForceBannerLoad());
	}

	@Test
	public void mopubCustomEventsReportNoFill() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AmazonCustomEventForMopub().loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
			public void onBannerLoaded(View view) { calls.add("bannerLoaded"); }
			public void onBannerFailed(MoPubErrorCode code) { calls.add("banner " + code); }
		}, new HashMap<String, Object>(), new HashMap<String, String>());
		AmazonCustomEventForMopubInterstitial interstitial = new AmazonCustomEventForMopubInterstitial();
		interstitial.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
			public void onInterstitialLoaded() { calls.add("interstitialLoaded"); }
			public void onInterstitialFailed(MoPubErrorCode code) { calls.add("interstitial " + code); }
			public void onInterstitialShown() { calls.add("shown"); }
			public void onInterstitialDismissed() { calls.add("dismissed"); }
		}, new HashMap<String, Object>(), new HashMap<String, String>());
		assertTrue(calls.isEmpty());
		idle();
		interstitial.showInterstitial();
		// MoPubErrorCode values appear in the list under their enum names.
		assertEquals("[banner NETWORK_NO_FILL, interstitial NETWORK_NO_FILL]", calls.toString());
	}

	@Test
	public void interstitialWrapperMarksReloadAfterNoFill() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AmazonInterstitial interstitial = new AmazonInterstitial();
		interstitial.loadInterstitial(activity, new Runnable() {
			public void run() { calls.add("ready"); }
		});
		// The reload flag is set only when the failure arrives on the main thread.
		assertFalse(interstitial.isShouldReload());
		idle();
		assertTrue(interstitial.isShouldReload());
		assertFalse(interstitial.isLoaded());
		// Nothing is loaded, so show returns false. The ready runnable is never called, even after
		// a further idle.
		assertFalse(interstitial.showInterstitial(activity));
		idle();
		assertTrue(calls.isEmpty());
	}
}
