/*
 * Adapts an Amazon interstitial to MoPub's interstitial custom-event contract. loadInterstitial
 * drops any previous ad, creates a new one with this object as its listener, registers it with
 * AdManager and starts the load. The Amazon callbacks set adReceived and forward the result to the
 * stored MoPub listener. showInterstitial shows the ad only once adReceived is true. destroy
 * unregisters the component and detaches the ad, so callbacks from a dropped ad are not forwarded.
 */
package com.valtavik.belote.utils.ads.impl;

import android.content.Context;
import android.util.Log;

import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.common.ads.AdComponent;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.InterstitialAd;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class AmazonCustomEventForMopubInterstitial extends CustomEventInterstitial implements AdComponent, AdListener {
	private static final String TAG = "AdsInterstitialAmazon";

	private InterstitialAd interstitial;
	private CustomEventInterstitialListener listener;
	private boolean adReceived;

	@Override
	protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		if (interstitial != null) {
			destroy();
		}
		// Any Throwable during setup, including from reading the AdManager config, is reported as
		// INTERNAL_ERROR through the passed listener.
		try {
			AdRegistration.setAppKey(AdManager.getConfig().getAppKey());
			this.listener = customEventInterstitialListener;
			Log.d(TAG, "Request Interstitial Custom Amazon (mopub event) ad " + context);

			interstitial = new InterstitialAd(context);
			interstitial.setTimeout(5000);
			interstitial.setListener(this);
			AdManager.addComponent(this);
			interstitial.loadAd();
		} catch (Throwable t) {
			customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
		}
	}

	@Override
	public void showInterstitial() {
		Log.d(TAG, "Show Amazon interstitial");
		// The interstitial time is marked on every call, even when no ad is ready and nothing is
		// shown.
		AdManager.markInterstitialTime();
		if (interstitial != null && adReceived) {
			interstitial.showAd();
			AdManager.incrementInterstitialCounter();

			if (listener != null) {
				listener.onInterstitialShown();
			}
		}
	}

	@Override
	protected void onInvalidate() {
		destroy();
	}

	@Override
	public void destroy() {
		// The listener is cleared first, so no callback that arrives during teardown reaches
		// MoPub.
		listener = null;
		AdManager.removeComponent(this);
		if (interstitial != null) {
			interstitial.setListener(null);
			interstitial = null;
		}
	}

	@Override
	public void onAdCollapsed(Ad ad) {
	}

	@Override
	public void onAdDismissed(Ad ad) {
		if (listener != null) {
			listener.onInterstitialDismissed();
		}

	}

	@Override
	public void onAdExpanded(Ad ad) {
	}

	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		Log.d(TAG, "Amazon interstitial (for mopub) failed to load");
		// Clearing the flag makes a later showInterstitial call do nothing.
		adReceived = false;
		if (listener != null) {
			listener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	@Override
	public void onAdLoaded(Ad ad, AdProperties properties) {
		Log.d(TAG, "Amazon interstitial (for mopub) loaded");
		adReceived = true;
		if (listener != null) {
			listener.onInterstitialLoaded();
		}

	}

}
