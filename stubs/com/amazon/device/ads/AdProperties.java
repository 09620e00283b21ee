// Stand-in for the Amazon Mobile Ads SDK AdProperties: a type only, as no ad ever loads here.
package com.amazon.device.ads;

public class AdProperties {
}
