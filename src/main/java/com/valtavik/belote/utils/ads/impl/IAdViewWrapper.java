package com.valtavik.belote.utils.ads.impl;

import android.app.Activity;
import android.view.View;

/**
 * A banner ad view as the app places it: moved between parents, loaded, paused and resumed with
 * the activity, and counted.
 */
public interface IAdViewWrapper {
	void destroy();

	void beforeAdDetachedToParent();

	boolean canMoveAdView();

	void onAdAttachedToParent();

	void resume();

	void pause();

	View getView();

	boolean loadAd();

	boolean isNative();

	int getNumLoadedAds();

	void resetNumLoadedAds();

	float getAdHeight(Activity activity);

	boolean shouldForceBannerLoad();
}
