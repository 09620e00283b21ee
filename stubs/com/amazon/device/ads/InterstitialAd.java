// Stand-in for the Amazon Mobile Ads SDK InterstitialAd: never fills; a load reports no fill later on the main thread.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	private final NoFill noFill = new NoFill();
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setTimeout(int timeout) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd() {
		return loadAd(null);
	}

	public boolean loadAd(AdTargetingOptions options) {
		noFill.post(this, new NoFill.Source() {
			@Override
			public AdListener listener() {
				return listener;
			}
		});
		return false;
	}

	public boolean isLoading() {
		return false;
	}

	public boolean isShowing() {
		return false;
	}

	public boolean showAd() {
		return false;
	}
}
