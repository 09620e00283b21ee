// Stand-in for the Google Mobile Ads SDK CustomEventInterstitialListener (letter names as called): how an interstitial adapter reports to AdMob mediation.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
	void onAdFailedToLoad(int errorCode);

	/** The interstitial is shown. */
	void a();

	/** The interstitial is collapsed. */
	void b();

	/** The interstitial is dismissed. */
	void c();

	/** The interstitial is loaded. */
	void d();
}
