package com.valtavik.belote.utils.ads.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.common.ads.AdComponent;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Amazon ad adapter used two ways: as an app-side banner wrapper built by createAdview, and as a
 * mediation custom event for banners and interstitials. One instance can hold both a banner and an
 * interstitial, and callbacks are routed by the ad they come from.
 */
public class AmazonCustomEvent implements IAdViewWrapper, AdComponent, AdListener, CustomEventBanner, CustomEventInterstitial {
	private static final String TAG = "AdsAmazon";

	private AdLayout adView;
	private boolean isBannerLoaded, isLoading;
	private boolean interstitialLoaded;
	private InterstitialAd interstitial;
	private CustomEventBannerListener listener;
	private CustomEventInterstitialListener customEventInterstitialListener;
	private int numAdLoaded = 0;
	private AndroidAdManager adManager;
	private boolean useNPA;

	public AmazonCustomEvent() {
	}

	private AmazonCustomEvent(Context context, AdLayout adView, AndroidAdManager adManager) {
		super();
		this.adView = adView;
		this.adManager = adManager;
	}

	public static AmazonCustomEvent createAdview(Activity activity, AndroidAdManager adManager) {
		AdLayout adView = createAmazonAdView(activity);
		AmazonCustomEvent amazonEvent = new AmazonCustomEvent(activity, adView, adManager);
		adView.setListener(amazonEvent);
		// The NPA preference is read once here and reused by loadAd. A missing preference reads as
		// "-1", so only an explicit "1" counts.
		amazonEvent.useNPA = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("useNPA", "-1").equals("1");

		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adView.setTimeout(8000);
		adView.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			AdmobAdViewWrapper.updateLayerType(adView);
		}

		return amazonEvent;
	}

	@Override
	public void destroy() {
		if (adView != null) {
			adView.setListener(null);
			adView.destroy();
			adView = null;
		}
		isBannerLoaded = false;
		isLoading = false;
		customEventInterstitialListener = null;
		interstitial = null;
		listener = null;
		adManager = null;

		AdManager.removeComponent(this);
	}

	@Override
	public void beforeAdDetachedToParent() {
	}

	@Override
	public boolean canMoveAdView() {
		return true;
	}

	@Override
	public void onAdAttachedToParent() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Registers this with AdManager once an interstitial exists; destroy is the matching
	 * unregister. The interstitial timeout is 7000 ms, against 8000 ms for banners.
	 */
	public void createInterstitial(Activity activity) {
		interstitial = new InterstitialAd(activity);
		interstitial.setTimeout(7000);
		interstitial.setListener(this);

		AdManager.addComponent(this);
	}

	/**
	 * Reuses an existing interstitial. The targeting option is added only when the "useNPA"
	 * preference is not "1".
	 */
	public void loadInterstitial(Activity activity, Runnable onInterstitialLoaded) {
		if (interstitial == null) {
			createInterstitial(activity);
		}
		AdTargetingOptions options = new AdTargetingOptions();
		boolean isUseNPA = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("useNPA", "-1").equals("1");
		Log.i(TAG, ">>> USE NPA ADS : " + isUseNPA);
		if (!isUseNPA) {
			options.setAdvancedOption("aps_gdpr_pub_pref_li", "1");
		}
		interstitial.loadAd(options);
	}

	/**
	 * Request a custom event.
	 *
	 * @param context      A context
	 * @param listener     A listener to report back the results
	 * @param serverParam  A String parameter defined on the server side
	 * @param targetParam  Targeting parameters
	 * @param serverParam2 Extra parameters
	 */
	@Override
	public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParam, MediationAdRequest targetParam, Bundle serverParam2) {
		// While a request is still loading or showing, a new request is rejected with code 3
		// through the new listener and the current ad is kept. Otherwise the old interstitial
		// is detached so its late callbacks never arrive here.
		if (interstitial != null) {
			if ((interstitial.isLoading() || interstitial.isShowing()) && customEventInterstitialListener != null) {
				listener.onAdFailedToLoad(3);
				return;
			}
			interstitial.setListener(null);
			interstitial = null;
		}
		// Amazon views need an Activity. Any other context fails at once with code 0.
		if (context instanceof Activity) {
			Log.d(TAG, "Request Interstitial Custom AMAZON ad " + context);
			// Reset before loading so showInterstitial cannot show anything until onAdLoaded sets
			// it again.
			interstitialLoaded = false;
			this.customEventInterstitialListener = listener;

			loadInterstitial((Activity) context, null);
		} else {
			Log.w(TAG, "Cannot load Amazon ad : not an activity " + context);
			listener.onAdFailedToLoad(0);
		}
	}

	/**
	 * Show a custom event.
	 */
	@Override
	public void showInterstitial() {
		// Shows only after onAdLoaded has set interstitialLoaded. Otherwise the call does nothing
		// and no listener is notified.
		if (interstitial != null && interstitialLoaded) {
			AdManager.incrementInterstitialCounter();
			interstitial.showAd();
			if (customEventInterstitialListener != null) {
				Log.d(TAG, "Amazon : show Interstitial");
				customEventInterstitialListener.a();
			}
		}
	}

	/**
	 * Request a custom event.
	 *
	 * @param context     A context
	 * @param listener    A listener to report back the results
	 * @param serverParam A String parameter defined on the server side
	 * @param adSize      Google Ads SDK's notion of an ad size (such as height and width)
	 * @param targetParam Targeting parameters
	 * @param extraParam2 Extra parameters
	 */
	@Override
	public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParam, AdSize adSize, MediationAdRequest targetParam, Bundle extraParam2) {
		// Each request starts from a clean banner state: destroy drops the previous view and banner
		// listener before a new view is built, while a pending interstitial is kept.
		InterstitialAd keptInterstitial = interstitial;
		CustomEventInterstitialListener keptInterstitialListener = customEventInterstitialListener;
		destroy();
		interstitial = keptInterstitial;
		customEventInterstitialListener = keptInterstitialListener;
		if (interstitial != null) {
			AdManager.addComponent(this);
		}
		if (context instanceof Activity) {
			Log.d(TAG, "Amazon : Ad requested ");
			this.listener = listener;
			adView = createAmazonAdView((Activity) context);
			adView.setListener(this);
			AdTargetingOptions options = new AdTargetingOptions();
			boolean isUseNPA = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("useNPA", "-1").equals("1");
			Log.i(TAG, ">>> USE NPA ADS : " + isUseNPA);
			if (!isUseNPA) {
				options.setAdvancedOption("aps_gdpr_pub_pref_li", "1");
			}
			adView.loadAd(options);

			// Set after loadAd, so shouldForceBannerLoad stays false until onAdLoaded or
			// onAdFailedToLoad resets it.
			isLoading = true;
		} else {
			Log.w(TAG, "Cannot load Amazon ad : not an activity " + context);
			listener.onAdFailedToLoad(0);
		}
	}

	/**
	 * The height from getAdHeightImpl is in dp and converted to pixels, for example 53 dp on a
	 * phone. Extra-large screens use WRAP_CONTENT instead.
	 */
	protected static AdLayout createAmazonAdView(Activity activity) {
		AdLayout adView = new AdLayout(activity);
		float adHeight = getAdHeightImpl(activity);
		int adHeightInt = ViewUtils.dpToPx(activity, (int) adHeight);
		if (ScreenUtils.isXLargeScreen(activity)) {
			adHeightInt = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeightInt));
		adView.setTimeout(8000);
		adView.setVisibility(View.VISIBLE);
		return adView;
	}

	@Override
	public void pause() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onAdCollapsed(Ad ad) {
		if (customEventInterstitialListener != null) {
			Log.d(TAG, "Amazon : Interstitial ad collapsed");
			customEventInterstitialListener.b();
		}
	}

	@Override
	public void onAdDismissed(Ad ad) {
		if (customEventInterstitialListener != null) {
			Log.d(TAG, "Amazon : Interstitial ad dismissed");
			customEventInterstitialListener.c();
		}
	}

	@Override
	public void onAdExpanded(Ad ad) {

	}

	/**
	 * Called when an ad fails to load.
	 */
	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		// Callbacks are routed by the ad argument: failures of the interstitial go to the
		// interstitial path.
		if (interstitial != null && ad == interstitial) {
			onInterstitialAdFailedToLoad(ad, error);
			return;
		}
		isLoading = false;
		isBannerLoaded = false;
		Log.d(TAG, "Amazon : AdFailedToLoad " + error.getMessage());
		// Failure is reported with code 3, then destroy clears the listener so no later callback
		// reaches it.
		if (listener != null) {
			listener.onAdFailedToLoad(3);
			destroy();
		}
	}

	public void onInterstitialAdFailedToLoad(Ad ad, AdError error) {
		Log.d(TAG, "Amazon Interstitial : AdFailedToLoad " + error.getMessage());
		if (customEventInterstitialListener != null) {
			customEventInterstitialListener.onAdFailedToLoad(3);
		}
		interstitialLoaded = false;
	}

	/**
	 * Called when an ad has been successfully loaded.
	 */
	@Override
	public void onAdLoaded(Ad ad, AdProperties properties) {
		// Registers on every load, banner or interstitial; destroy is the matching unregister.
		AdManager.addComponent(this);
		if (interstitial != null && ad == interstitial) {
			onInterstitialAdLoaded(ad, properties);
			return;
		}

		isBannerLoaded = true;
		isLoading = false;
		Log.d(TAG, "Amazon : AdLoaded ");
		// Only banners requested through requestBannerAd have a listener. Views from createAdview
		// loaded via loadAd therefore never increment numAdLoaded.
		if (listener != null) {
			numAdLoaded++;
			AdManager.incrementLaunchCounter();
			if (adManager != null) {
				// Hides the manager's imageView once a real ad is available.
				if ((adManager.imageView != null)) {
					adManager.imageView.setVisibility(View.GONE);
				}
			}
			listener.onAdLoaded(adView);
		}
	}

	private void onInterstitialAdLoaded(Ad ad, AdProperties properties) {
		Log.d(TAG, "Amazon Interstitial : AdLoaded ");
		if (customEventInterstitialListener != null) {
			customEventInterstitialListener.d();
		}
		interstitialLoaded = true;
	}

	@Override
	public void onDestroy() {
		destroy();
	}

	@Override
	public View getView() {
		return adView;
	}

	@Override
	public boolean loadAd() {
		if (adView != null) {
			isLoading = true;
			Log.i(TAG, ">>> USE NPA ADS : " + useNPA);
			AdTargetingOptions options = new AdTargetingOptions();
			if (!useNPA) {
				options.setAdvancedOption("aps_gdpr_pub_pref_li", "1");
			}
			boolean loaded = adView.loadAd(options);
			return loaded;
		}
		return false;
	}

	@Override
	public boolean isNative() {
		return false;
	}

	@Override
	public int getNumLoadedAds() {
		return numAdLoaded;
	}

	@Override
	public void resetNumLoadedAds() {
		numAdLoaded = 0;
	}

	@Override
	public float getAdHeight(Activity activity) {
		return getAdHeightImpl(activity);
	}

	/**
	 * Ad height in dp: 65 for landscape tablets that are not extra-large, 90 for other tablets, 53
	 * otherwise.
	 */
	public static float getAdHeightImpl(Activity activity) {
		float adHeight;
		if (ScreenUtils.isTabletSized(activity)) {
			if (ScreenUtils.isLandscape(activity) && !ScreenUtils.isXLargeScreen(activity)) {
				adHeight = 65;
			} else {
				adHeight = 90;
			}
		} else {
			adHeight = 53;
		}
		return adHeight;
	}

	@Override
	public boolean shouldForceBannerLoad() {
		// True only when neither loading nor loaded, that is after creation, destroy or a failed
		// load.
		return !isLoading && !isBannerLoaded;
	}

	public static void init() {

	}
}
