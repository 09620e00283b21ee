/*
 * Wraps an Amazon interstitial behind the app's IInterstitialWrapper. loadInterstitial stores a
 * ready callback and posts LoadInterstitialRunnable to the UI thread. The runnable either runs
 * that callback, when an ad is already loaded for the same activity, or creates the ad and loads
 * it. Three flags are shared between the show methods and the Amazon callbacks: adReceived means
 * an ad is ready, shouldReload lets the next run load again, and showNow makes onAdLoaded show the
 * ad the moment it arrives. pause destroys the ad and drops the callback.
 */
package com.valtavik.belote.utils.ads.impl;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.common.ads.RewardVideoListener;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class AmazonInterstitial implements IInterstitialWrapper, AdListener {
	private static final String TAG = "AdsInterstitialAmazon";
	private InterstitialAd interstitial;
	private boolean shouldReload;
	private boolean showNow;
	private boolean adReceived;
	private Runnable onInterstitialLoaded;

	/**
	 * Holds the wrapper and the activity weakly, so a posted runnable keeps neither alive. It
	 * returns early if either was collected, if AdManager is paused, or if the activity is
	 * destroyed.
	 */
	private static class LoadInterstitialRunnable implements Runnable {
		private WeakReference<AmazonInterstitial> interstitialWrapperWeakReference;
		private WeakReference<Activity> activityWeakReference;

		public LoadInterstitialRunnable(final AmazonInterstitial interstitialWrapper, final Activity activity) {
			super();
			this.interstitialWrapperWeakReference = new WeakReference<>(interstitialWrapper);
			this.activityWeakReference = new WeakReference<>(activity);

		}

		@Override
		public void run() {
			Activity activity = activityWeakReference.get();
			if (activity == null) {
				return;
			}
			AmazonInterstitial interstitialWrapper = interstitialWrapperWeakReference.get();
			if (interstitialWrapper == null) {
				return;
			}
			if (AdManager.isPaused()) {
				Log.d(TAG, "Interstitial : Ad Utils paused");
				return;
			}
			if (ActionUtils.isActivityDestroyed(activity)) {
				Log.d(TAG, "Interstitial : Cannot load interstitial, activity destroyed");
				return;
			}
			InterstitialAd mInterstitial = interstitialWrapper.interstitial;
			// An ad created for a different activity counts as absent, so the createInterstitial
			// call below replaces it with one for this activity.
			if (interstitialWrapper.mInterstitialActivityWeakRef != null && interstitialWrapper.mInterstitialActivityWeakRef.get() != activity) {
				Log.d(TAG, "Interstitial : Loaded for another activity, should reload...");
				mInterstitial = null;
			}

			// Runs the ready callback only when an ad exists for this activity, it has been
			// received and a callback is set; otherwise it decides whether to load.
			if (mInterstitial == null || !interstitialWrapper.isLoaded() || interstitialWrapper.getOnInterstitialLoaded() == null) {
				if (mInterstitial == null) {
					interstitialWrapper.createInterstitial(activity);
					mInterstitial = interstitialWrapper.getInterstitial();
				} else {
					// An existing ad that has not loaded is requested again only when
					// isStartTimeStale returns true. markStartTime below resets that time after
					// each load.
					if (!AdManager.isStartTimeStale()) {
						Log.d(TAG, "Should not load amazon interstitial");
						return;
					}
				}
				// A freshly created ad always loads, because createInterstitial clears adReceived.
				// A loaded ad with no callback set reaches the else branch and is kept as it is.
				if (interstitialWrapper.isShouldReload() || !interstitialWrapper.isLoaded()) {
					interstitialWrapper.setShowNow(false);
					interstitialWrapper.setShouldReload(false);
					AdTargetingOptions options = new AdTargetingOptions();
					boolean isUseNPA = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("useNPA", "-1").equals("1");
					Log.i(TAG, ">>> USE NPA ADS : " + isUseNPA);
					if (!isUseNPA) {
						options.setAdvancedOption("aps_gdpr_pub_pref_li", "1");
					}
					mInterstitial.loadAd(options);
					// adReceived is cleared after the request, so isLoaded stays false until
					// onAdLoaded sets it again.
					interstitialWrapper.setAdReceived(false);
					AdManager.markStartTime();
					Log.d(TAG, "Ask load amazon interstitial");
				} else {
					Log.d(TAG, "Should not reload amazon interstitial");
					return;
				}
			} else {
				interstitialWrapper.getOnInterstitialLoaded().run();
			}
		}
	}

	protected InterstitialAd getInterstitial() {
		return interstitial;
	}

	protected boolean isShouldReload() {
		return shouldReload;
	}

	protected void setShouldReload(boolean shouldReload) {
		this.shouldReload = shouldReload;
	}

	protected void setShowNow(boolean showNow) {
		this.showNow = showNow;
	}

	protected void setAdReceived(boolean adReceived) {
		this.adReceived = adReceived;
	}

	protected Runnable getOnInterstitialLoaded() {
		return onInterstitialLoaded;
	}

	/**
	 * The old ad's listener is detached, so its late callbacks cannot change the flags that now
	 * belong to the new ad.
	 */
	@Override
	public void createInterstitial(Activity activity) {
		if (interstitial != null) {
			interstitial.setListener(null);
		}
		mInterstitialActivityWeakRef = new WeakReference<>(activity);
		interstitial = new InterstitialAd(activity);
		interstitial.setListener(this);
		adReceived = false;
	}

	@Override
	public void loadInterstitial(Activity activity, Runnable onInterstitialReady) {
		try {
			// The callback is stored before the runnable is posted, so both the runnable and
			// onAdLoaded can read it.
			this.onInterstitialLoaded = onInterstitialReady;

			activity.runOnUiThread(new LoadInterstitialRunnable(this, activity));
		} catch (Exception e) {
			Log.e(TAG, "Cannot load amazon interstitial ads");
		}
	}

	@Override
	public boolean showInterstitial(Activity activity) {
		if (interstitial != null && isLoaded()) {
			// The shown ad is used up: adReceived is cleared, and shouldReload lets the next
			// runnable load a new one.
			shouldReload = true;
			AdManager.incrementInterstitialCounter();
			interstitial.showAd();
			adReceived = false;
			return true;
		}
		if (interstitial == null && activity != null) {
			createInterstitial(activity);
		}
		if (interstitial != null) {
			if (adReceived) {
				shouldReload = true;
				AdManager.incrementInterstitialCounter();
				interstitial.showAd();
				adReceived = false;
				return true;
			} else {
				// When no ad is ready, showNow makes onAdLoaded show the ad as soon as it arrives.
				// This load passes no targeting options, and false tells the caller nothing was
				// shown yet.
				shouldReload = false;
				showNow = true;
				interstitial.loadAd();
				adReceived = false;
				return false;
			}
		}
		return false;
	}

	@Override
	public void createRewardVideo(Activity activity, RewardVideoListener rewardListener) {
	}

	@Override
	public boolean showLowPriorityInterstitialAds(Activity activity, String action) {
		// Low-priority placements only use an ad that has already been received and never start a
		// load; the action is recorded before the ad is shown.
		if (interstitial != null && adReceived) {
			shouldReload = true;
			AdManager.recordLowPriorityAd(action);
			AdManager.incrementInterstitialCounter();
			interstitial.showAd();
			adReceived = false;
			return true;
		}
		return false;
	}

	@Override
	public void resume(Activity activity) {
	}

	@Override
	public void destroy(Activity activity, boolean force) {
		// Drops the ready callback and detaches the listener, so a pending load can neither show
		// the ad nor run the callback. pause calls this.
		onInterstitialLoaded = null;
		if (interstitial != null) {
			interstitial.setListener(null);
			interstitial = null;
		}
	}

	@Override
	public void pause(Activity activity) {
		destroy(activity, true);
	}

	@Override
	public void cleanOnInterstitialLoadedListener() {
		onInterstitialLoaded = null;
	}

	@Override
	public boolean isLoaded() {
		return interstitial != null && adReceived;
	}

	@Override
	public void updateIntersticial(Activity activity, boolean added) {
	}

	/**
	 * The activity the current ad was created for. The runnable compares it with its own activity
	 * to decide whether the ad must be recreated.
	 */
	private WeakReference<Activity> mInterstitialActivityWeakRef;

	@Override
	public void showRewardVideo(Activity activity) {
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

	@Override
	public void onAdFailedToLoad(Ad ad, AdError error) {
		Log.d(TAG, "Interstitial amazon ad failed : " + error.getCode());
		// A failure only sets shouldReload; adReceived is left unchanged.
		shouldReload = true;
	}

	@Override
	public void onAdLoaded(Ad ad, AdProperties properties) {
		Log.d(TAG, "Interstitial amazon ad received");
		if (interstitial != null) {
			adReceived = true;
			// On the showNow path the ad is shown at once, both flags are cleared and the ready
			// callback is skipped.
			if (showNow) {
				shouldReload = true;
				showNow = false;
				adReceived = false;
				AdManager.incrementInterstitialCounter();
				interstitial.showAd();
				return;
			}
			if (onInterstitialLoaded != null) {
				onInterstitialLoaded.run();
			}
		}
	}
}
