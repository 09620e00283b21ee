// Stand-in for the Amazon Mobile Ads SDK AdLayout: a banner view that never fills; a load reports no fill later on the main thread.
package com.amazon.device.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
	private final NoFill noFill = new NoFill();
	private AdListener listener;

	public AdLayout(Activity activity) {
		super(activity);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void setTimeout(int timeout) {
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

	public void destroy() {
		noFill.cancel();
	}
}
