/*
 * Placeholder AdConfig that AdManager.getConfig returns while no real config has been registered.
 * Every text getter returns an empty string, the numeric getters return 0, and the publisher id is
 * null, so callers get harmless defaults instead of a null config.
 */
package com.valtavik.library.common.ads;

import android.app.Activity;
import android.content.Context;

public final class NullAdConfig implements AdConfig
{
	@Override
	public String getPrivacyPolicyUrl()
	{
		return "";
	}
	@Override
	public String getTermsUrl(Context context)
	{
		return "";
	}
	@Override
	public String getAppName()
	{
		return "";
	}
	@Override
	public String getContactEmail()
	{
		return "";
	}
	@Override
	public String getStoreName()
	{
		return "";
	}
	
	@Override
	public String getShareText()
	{
		return "";
	}
	
	@Override
	public String getMoreAppsUrl()
	{
		return "";
	}
	
	@Override
	public String getRateUrl()
	{
		return "";
	}
	
	@Override
	public String getAdlessURL(Activity activity, int value)
	{
		return "";
	}
	
	@Override
	public String getAdmobPublisherId()
	{
		// The only getter that returns null rather than an empty string, so callers must check it
		// before use.
		return null;
	}
	
	@Override
	public int getBannerHeight()
	{
		return 0;
	}
	@Override
	public int getInterstitialFrequency()
	{
		return 0;
	}
	@Override
	public String getAppKey()
	{
		return "";
	}
}
