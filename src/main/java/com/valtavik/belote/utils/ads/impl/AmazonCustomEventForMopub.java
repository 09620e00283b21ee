/*
 * Adapts an Amazon banner view to MoPub's banner custom-event contract. loadBanner builds the
 * view, makes this object its Amazon listener and starts a load with targeting options. Amazon's
 * callbacks then answer MoPub: onAdLoaded hands the view over, and onAdFailedToLoad reports no
 * fill and tears the view down. The stored MoPub listener is the state shared between the request
 * and the callbacks, and destroy clears it so later callbacks report nothing.
 */
package com.valtavik.belote.utils.ads.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valtavik.library.common.ads.AdManager;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class AmazonCustomEventForMopub extends CustomEventBanner implements AdListener {
	private static final String TAG = "AdsAmazon";

	private AdLayout adView;
	private CustomEventBannerListener listener;

	@Override
	protected void loadBanner(Context context, CustomEventBannerListener customEventBannerlistener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		if (context instanceof Activity) {
			Log.d(TAG, "Request Amazon for mopub");
			// The app key comes from the shared AdManager config and is set on each request,
			// before any view is built.
			AdRegistration.setAppKey(AdManager.getConfig().getAppKey());
			adView = createAmazonAdView((Activity) context);
			this.listener = customEventBannerlistener;
			adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			adView.setTimeout(0);
			adView.setVisibility(View.VISIBLE);
			adView.setListener(this);
			AdTargetingOptions options = new AdTargetingOptions();
			// Only a stored "1" counts as opting in; a missing preference reads as "-1", so it is
			// false and the advanced option below is set.
			boolean isUseNPA = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("useNPA", "-1").equals("1");
			Log.i(TAG, ">>> USE NPA ADS : " + isUseNPA);
			if (!isUseNPA) {
				options.setAdvancedOption("aps_gdpr_pub_pref_li", "1");
			}
			adView.loadAd(options);
			// The layer type is updated only on API levels above Honeycomb.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				AdmobAdViewWrapper.updateLayerType(adView);
			}
		} else {
			// A non-Activity context fails at once with NETWORK_INVALID_STATE, and no view is
			// created or loaded.
			customEventBannerlistener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
		}
	}

	/**
	 * loadBanner sets the same layout params, timeout and visibility again after this returns.
	 */
	protected static AdLayout createAmazonAdView(Activity activity) {
		AdLayout adView = new AdLayout(activity);
		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adView.setTimeout(0);
		adView.setVisibility(View.VISIBLE);
		return adView;
	}

	@Override
	protected void onInvalidate() {
		destroy();
	}

	public void destroy() {
		if (adView != null) {
			adView.destroy();
		}
		listener = null;
	}

	@Override
	public void onAdCollapsed(Ad ad) {

	}

	@Override
	public void onAdDismissed(Ad ad) {

	}

	@Override
	public void onAdExpanded(Ad ad) {

	}

	/**
	 * Called when an ad fails to load.
	 */
	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		Log.d(TAG, "Amazon for mopub : AdFailedToLoad " + error.getMessage());
		if (listener != null) {
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
		// destroy runs even when no listener is set, so a failed view is always destroyed.
		destroy();
	}

	/**
	 * Called when an ad has been successfully loaded.
	 */
	@Override
	public void onAdLoaded(Ad ad, AdProperties properties) {
		// The launch counter is incremented on every load, even when the listener has already been
		// cleared.
		AdManager.incrementLaunchCounter();
		Log.d(TAG, "Amazon for mopub : AdLoaded ");
		if (listener != null) {
			listener.onBannerLoaded(adView);
		}
	}
}
