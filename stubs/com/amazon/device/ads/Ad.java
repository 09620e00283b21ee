// Stand-in for the Amazon Mobile Ads SDK Ad type: the ad handed to AdListener callbacks.
package com.amazon.device.ads;

public interface Ad {
}
