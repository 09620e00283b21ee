/*
 * Every method takes the hosting activity, so one wrapper follows that activity through resume,
 * pause and destroy as well as the load-then-show sequence.
 */
package com.valtavik.belote.utils.ads.impl;

import android.app.Activity;

import com.valtavik.library.common.ads.RewardVideoListener;

/**
 * An interstitial (and reward video) ad of one network, created, loaded and shown for an activity.
 */
public interface IInterstitialWrapper {
	void createInterstitial(Activity activity);

	/**
	 * The Runnable is passed in with the load request rather than registered separately.
	 */
	void loadInterstitial(Activity activity, Runnable onInterstitialReady);

	boolean showInterstitial(Activity activity);

	void createRewardVideo(Activity activity, RewardVideoListener rewardListener);

	boolean showLowPriorityInterstitialAds(Activity activity, String action);

	void resume(Activity activity);

	void destroy(Activity activity, boolean force);

	void pause(Activity activity);

	void cleanOnInterstitialLoadedListener();

	boolean isLoaded();

	void updateIntersticial(Activity activity, boolean added);

	void showRewardVideo(Activity activity);
}
