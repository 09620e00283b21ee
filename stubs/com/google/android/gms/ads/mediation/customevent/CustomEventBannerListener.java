// Stand-in for the Google Mobile Ads SDK CustomEventBannerListener: how a banner adapter reports to AdMob mediation.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
	void onAdLoaded(View view);

	void onAdFailedToLoad(int errorCode);
}
