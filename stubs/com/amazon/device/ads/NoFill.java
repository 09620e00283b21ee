// Part of the Amazon Mobile Ads SDK stand-in: reports "no fill" to an ad's listener later on the main thread.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
	interface Source {
		AdListener listener();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());

	void post(final Ad ad, final Source source) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = source.listener();
				if (listener != null) {
					listener.onAdFailedToLoad(ad, new AdError("NO_FILL", "No ad to show"));
				}
			}
		});
	}

	void cancel() {
		handler.removeCallbacksAndMessages(null);
	}
}
