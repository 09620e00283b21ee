/*
 * Contract that AdManager forwards every ad operation to. initApp is called once from
 * AdManager.initialize, initAds from restoreCounters, and the lifecycle hooks from the matching
 * AdManager activity methods. The provider owns ad views and SDK state; AdManager only applies
 * pause, timing and null guards before delegating.
 */
package com.valtavik.library.common.ads;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

public interface AdProvider
{
	void	initApp(Application application);
	void 	initAds(Activity activity);
	boolean hasAds();
	void 	onCreateActivity(Activity activity);
	void	onStartActivity(Activity activity);
	void 	onStopActivity(Activity activity);
	void 	onPauseActivity(Activity activity);
	void 	onResumeActivity(Activity activity);
	void 	onDestroyActivity(Activity activity);
	void 	checkConsentInformation(Activity activity, AdConsentListener callback, boolean useNPAAvailable, boolean adFreeAvailable);
	boolean createAds(Activity activity, ViewGroup adView, ViewGroup.LayoutParams params);
	boolean loadAds(Activity activity); 
	/**
	 * AdManager always passes popup false and a null onClosedCallback.
	 */
	void 	loadInterstitialAds(Activity activity, boolean popup, Runnable onClosedCallback);
	float 	getAdHeight(Activity activity); 
	boolean showInterstitialAds(Activity activity);
	boolean showMoreAppsAds(Activity activity);
	void 	moveAdsActivity(Activity activity); 
	boolean showLowPriorityInterstitialAds(Activity activity, String placement);
	void 	destroyAllAds(Activity activity);
	boolean onBackPressed(Activity activity);
}
