// Stand-in for an ad network back end handed to AdManager: no ad service here, so it has no ads and creates and shows nothing.
package com.valtavik.library.common.ads;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

public class NoAdsProvider implements AdProvider {
	@Override
	public void initApp(Application application) {
	}

	@Override
	public void initAds(Activity activity) {
	}

	@Override
	public boolean hasAds() {
		return false;
	}

	@Override
	public void onCreateActivity(Activity activity) {
	}

	@Override
	public void onStartActivity(Activity activity) {
	}

	@Override
	public void onStopActivity(Activity activity) {
	}

	@Override
	public void onPauseActivity(Activity activity) {
	}

	@Override
	public void onResumeActivity(Activity activity) {
	}

	@Override
	public void onDestroyActivity(Activity activity) {
	}

	@Override
	public void checkConsentInformation(Activity activity, AdConsentListener callback, boolean useNPAAvailable, boolean adFreeAvailable) {
	}

	@Override
	public boolean createAds(Activity activity, ViewGroup adView, ViewGroup.LayoutParams params) {
		return false;
	}

	@Override
	public boolean loadAds(Activity activity) {
		return false;
	}

	@Override
	public void loadInterstitialAds(Activity activity, boolean popup, Runnable onClosedCallback) {
	}

	@Override
	public float getAdHeight(Activity activity) {
		return 0;
	}

	@Override
	public boolean showInterstitialAds(Activity activity) {
		return false;
	}

	@Override
	public boolean showMoreAppsAds(Activity activity) {
		return false;
	}

	@Override
	public void moveAdsActivity(Activity activity) {
	}

	@Override
	public boolean showLowPriorityInterstitialAds(Activity activity, String placement) {
		return false;
	}

	@Override
	public void destroyAllAds(Activity activity) {
	}

	@Override
	public boolean onBackPressed(Activity activity) {
		return false;
	}
}
