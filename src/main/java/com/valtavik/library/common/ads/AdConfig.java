package com.valtavik.library.common.ads;

import android.app.Activity;
import android.content.Context;

/**
 * Settings of the application's ads, handed to AdManager by the Application.
 */
public interface AdConfig
{
	String getPrivacyPolicyUrl();
	String getTermsUrl(Context context);
	String getAppName();
	String getContactEmail();
	String getStoreName();
	String getShareText();
	String getMoreAppsUrl();
	String getRateUrl();
	String getAdlessURL(Activity activity, int value);
	String getAdmobPublisherId();
	int getBannerHeight();
	int getInterstitialFrequency();
	/** Application key of the ad network. */
	String getAppKey();
}
