// Stand-in for the Amazon Mobile Ads SDK AdTargetingOptions: the options of an ad request, unused as no ad service is reached.
package com.amazon.device.ads;

public class AdTargetingOptions {
	public AdTargetingOptions setAdvancedOption(String key, String value) {
		return this;
	}
}
