// Stand-in for the MoPub SDK MoPubErrorCode: the errors a custom event reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NETWORK_INVALID_STATE,
	NETWORK_NO_FILL,
	INTERNAL_ERROR
}
