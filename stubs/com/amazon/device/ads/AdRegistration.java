// Stand-in for the Amazon Mobile Ads SDK AdRegistration: no ad service here, the app key is not used.
package com.amazon.device.ads;

public final class AdRegistration {
	private AdRegistration() {
	}

	public static void setAppKey(String appKey) {
	}
}
