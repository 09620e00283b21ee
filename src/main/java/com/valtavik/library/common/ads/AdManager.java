/*
 * Static facade that forwards ad requests and activity lifecycle events to a single AdProvider,
 * and keeps the timing and counter state that decides when ads may load or show. initialize must
 * run first: until a provider is set, most entry points log a warning and return a default.
 * Activities report pause, resume, start and stop here, and the shared paused flag then blocks
 * loads, shows and banner creation. Timestamps in milliseconds use -1 for "never", which every
 * cooldown check treats as expired. Counters and the last interstitial time are saved to default
 * SharedPreferences on stop and on createAds, and read back by restoreCounters.
 */
package com.valtavik.library.common.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdManager
{
	/**
	 * Set once by initialize; each forwarding method checks it for null first.
	 */
	private static AdProvider adProvider;
	/**
	 * Taken from the first initialize call that passes a non-null config; getConfig falls back to
	 * NullAdConfig while it is unset.
	 */
	private static AdConfig defaultConfig;
	/**
	 * Registered through addComponent and removeComponent; destroyAllAds destroys every entry and
	 * empties the list.
	 */
	private static List<AdComponent> activityComponents = new ArrayList<AdComponent>();
	
	// times
	private static Map<String, Long> lowPriorityTimes = new HashMap<String, Long>();
	/**
	 * Only cleared by onActivityStop and resetAds, so isStartTimeStale measures time since the
	 * most recent markStartTime.
	 */
	private static long lastStartTime = -1;
	private static long lastInterstitialTime = -1;
	private static long lastBannerTime = -1;
	
	// counters
	private static int launchCounter;
	/**
	 * Both counters only grow in memory; they persist under "LCounter" and "ICounter" between
	 * saveCounters and restoreCounters.
	 */
	private static int interstitialCounter;

	private static boolean interstitialLoading;
	/**
	 * Set by onActivityPause and cleared by onActivityStart and onActivityResume; while set,
	 * loads, shows and createAds return early.
	 */
	private static boolean paused;
	/**
	 * Only stored and read back through its setter and getter; nothing else in this class reads
	 * it.
	 */
	private static boolean adFree;

	public static boolean isInternetConnected(Activity activity) 
	{
		try
		{	
			// Any exception thrown here, including a null service lookup, is caught below and
			// reported as not connected.
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();        
			return (netInfo != null && netInfo.isConnected());
		}
		catch (Exception e) 
		{
			Log.e("Ads", "Cannot check internet connectivity", e);
			return false;
		}
	}
	
	public static void addComponent(AdComponent adComponent)
	{
		activityComponents.add(adComponent);
	}
	
	public static void removeComponent(AdComponent adComponent)
	{
		activityComponents.remove(adComponent);
	}
	
	public static boolean hasAds()
	{
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager  (hasAds) !!");
			return false;
		}
		
		return adProvider.hasAds();
	}
	
	public static void checkConsentInformation(Activity activity, AdConsentListener callback,
	                                           boolean useNPAAvailable, boolean adFreeAvailable)
	{
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager  (checkConsentInformation) !!");
			return;
		}
		
		// With no provider the method returns early, so the callback is never called from here.
		adProvider.checkConsentInformation(activity, callback, useNPAAvailable, adFreeAvailable);
	}	
	
	/**
	 * Shows the consent form, whose choice is saved under "useNPA" and reported to the callback.
	 */
	public static void showConsentForm(Activity activity, AdConsentListener callback,
	                                   boolean useNPAAvailable, boolean adFreeAvailable)
	{
		// adFreeAvailable decides whether the dialog shows its ad-free button.
		new ConsentDialog(activity, adFreeAvailable, callback).show();
	}
	
	/**
	 * Registrations of component callbacks are traced only while ads are served.
	 */
	public static boolean isCallbackTrackingEnabled()
	{
		return adProvider != null && adProvider.hasAds();
	}
	
	public static void setAdFree(boolean adFree)
	{
		AdManager.adFree = adFree;
	}
	
	public static boolean isAdFree()
	{
		return adFree;
	}
	
	public static float getAdHeight(Activity activity)
	{
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager  (getAdHeight) !!");
			return 0;
		}
		
		return adProvider.getAdHeight(activity);
	}
	
	public static void loadInterstitial(Activity activity)
	{
		if (interstitialLoading || paused)
		{
			return;
		}
		
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (loadInterstitialAds) !!");
			return;
		}
		
		// Always asks for a non-popup load with no close callback.
		adProvider.loadInterstitialAds(activity, false, null);
	}

	public static boolean isPaused()
	{
		return paused;
	}

	public static void showInterstitial(Activity activity)
	{
		if (interstitialLoading || activity == null || paused)
		{
			return;
		}
		
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (showIntersticialAds) !!");
			return;
		}
		
		adProvider.showInterstitialAds(activity);
	}

	public static boolean showLowPriorityInterstitial(Activity activity, String placement)
	{
		if (interstitialLoading || activity == null || paused)
		{
			Log.w("Ads", ">>> Dont show low priority interstitial ads - paused : " + paused);
			return false;
		}
		else if (!isLowPriorityAllowed(placement))
		{
			// Minutes left come from the newest time across all placements: 13 minutes is 780000
			// ms, so if the newest ad was 5 minutes ago, (780000 - 300000) / 60000 = 8.
			Log.w("Ads", ">>> Dont show low priority interstitial ads " 
			                       + (780000 - System.currentTimeMillis() + getLatestLowPriorityTime()) / 60000 + " minutes left");
			return false;
		}
		
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (showLowPriorityIntersticialAds) !!");
			return false;
		}
		
		return adProvider.showLowPriorityInterstitialAds(activity, placement);
	}
	
	private static long getLatestLowPriorityTime()
	{
		// Starts at -1 so an empty map returns -1; the log above never sees that case, because an
		// empty map always passes isLowPriorityAllowed.
		long latest = -1;
		
		for (Long time : lowPriorityTimes.values())
		{
			if (time != null && time > latest)
			{
				latest = time;
			}
		}
		
		return latest;
	}
	
	public static void initialize(Application app, AdProvider provider, AdConfig config)
	{
		// The first call wins; later calls cannot replace the config or provider once set.
		if (defaultConfig == null)
		{
			defaultConfig = config;
		}
		
		if (adProvider == null)
		{
			adProvider = provider;
			// initApp runs only for the provider that is stored, so repeated initialize calls
			// never initialize a second provider.
			provider.initApp(app);
		}
	}
	
	public static void restoreCounters(Activity activity)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String adCode = prefs.getString("adcode", "");

		// The keys and defaults match saveCounters; on a first run this gives 0, 0 and -1 (no
		// interstitial yet).
		launchCounter = prefs.getInt("LCounter", 0);
		interstitialCounter = prefs.getInt("ICounter", 0);
		lastInterstitialTime = prefs.getLong("LSInterst", -1);
		
		if (adProvider != null)
		{
			// Called after the counters are restored, so the provider sees the persisted values.
			adProvider.initAds(activity);
		}
	}
	
	public static void incrementLaunchCounter()
	{
		launchCounter++;
	}
	
	public static void incrementInterstitialCounter()
	{
		interstitialCounter++;
	}

	public static int getLaunchCounter()
	{
		return launchCounter;
	}
	
	public static int getInterstitialCounter()
	{
		return interstitialCounter;
	}
	
	public static long getLastInterstitialTime()
	{
		return lastInterstitialTime;
	}

	public static void markInterstitialTime()
	{
		// Starts the 4-minute cooldown read by isInterstitialCooldownOver; the value is saved
		// under "LSInterst", so the cooldown survives a restart.
		lastInterstitialTime = System.currentTimeMillis();
	}
	
	public static void recordLowPriorityAd(String placement)
	{
		// Overwrites any earlier time for the same placement; only the latest per placement is
		// kept.
		lowPriorityTimes.put(placement, System.currentTimeMillis());
	}

	public static void markStartTime()
	{
		lastStartTime = System.currentTimeMillis();
	}
	
	public static long getStartTime()
	{
		return lastStartTime;
	}
	
	public static boolean isStartTimeStale()
	{
		// Stale once 20 seconds have passed or no start is recorded.
		return (lastStartTime == -1 || System.currentTimeMillis() - lastStartTime > 20 * 1000);
	}
	
	public static boolean isInterstitialCooldownOver()
	{
		// For example, an interstitial 3 minutes ago gives 180000 ms, which is not above 240000,
		// so the cooldown is still running.
		return (lastInterstitialTime == -1 || System.currentTimeMillis() - lastInterstitialTime > 4 * 60 * 1000);
	}
	
	// A low priority ad waits 4 minutes after any low priority ad and 13 minutes after one for the same placement
	public static boolean isLowPriorityAllowed(String placement)
	{
		Long last;
		long lastValue;
		long now;
		
		last = lowPriorityTimes.get(placement);
		lastValue = (last == null) ? -1 : last;
		now = System.currentTimeMillis();

		// Any placement shown under 4 minutes ago blocks every placement. For example, a different
		// placement 3 minutes ago returns false here.
		for (Long time : lowPriorityTimes.values())
		{
			if (time != null && time != -1 && now - time < 4 * 60 * 1000)
			{
				return false;
			}
		}
		
		// Example: the same placement 10 minutes ago passes the loop, since 10 > 4, but fails
		// here, since 600000 ms is not above 780000 ms.
		return (lastValue == -1 || now - lastValue > 13 * 60 * 1000);
	}	
	
	public static void onActivityCreate(Activity activity)
	{
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (create) !!");
			return;
		}
		
		adProvider.onCreateActivity(activity);
	}
	
	public static void onActivityStart(Activity activity)
	{
		// Starting clears the pause flag even when no provider is set.
		paused = false;
		
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (start) !!");
			return;
		}
		
		adProvider.onStartActivity(activity);
	}
	
	public static void onActivityStop(Activity activity)
	{
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (stop) !!");
			return;
		}

		// The start time is cleared and counters saved before the provider stops; with no
		// provider, nothing is persisted on stop.
		lastStartTime = -1;
		saveCounters(activity);
		adProvider.onStopActivity(activity);
	}
	
	public static void onActivityPause(Activity activity)
	{
		// Set before the provider check, so the pause guards take effect even without a provider.
		paused = true;
		
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (pause) !!");
			return;
		}
		
		adProvider.onPauseActivity(activity);
	}
	
	public static void onActivityResume(Activity activity)
	{
		Log.i("Ads", "Resume Ads");
		paused = false;
		
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (resume) !!");
			return;
		}
		
		adProvider.onResumeActivity(activity);
	}
	
	
	public static void onActivityDestroy(Activity activity)
	{
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (destroy) !!");
			return;
		}
		
		adProvider.onDestroyActivity(activity);
	}

	public static boolean showMoreApps(Activity activity)
	{
		if (adProvider == null)
		{
			return false;
		}

		return adProvider.showMoreAppsAds(activity);
	}
	
	public static void loadBanner(Activity activity)
	{
		loadBannerInternal(activity, false);
	}
	
	private static void loadBannerInternal(Activity activity, boolean force)
	{
		boolean hasInternet;
		
		// Internet is checked first, so an offline call returns before a forced reset can touch
		// lastBannerTime.
		hasInternet = isInternetConnected(activity);
		
		if (!hasInternet)
		{
			Log.e("Ads", ">>> No internet connection (cannot load banner)");
			return;
		}
		else if (force)
		{
			// The reset happens before the paused and loading checks, so a forced call still
			// clears the banner time when the load itself is refused.
			lastBannerTime = -1;
		}
		
		if (interstitialLoading)
		{
			return;
		}
		else if (paused)
		{
			Log.i("Ads", "LoadAds refused because paused");
			return;
		}
		
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (loadAds) !!");
			return;
		}
		
		adProvider.loadAds(activity);
	}
	
	public static void markBannerTime()
	{
		lastBannerTime = System.currentTimeMillis();
	}

	public static boolean isBannerRefreshDue()
	{
		// Refresh needs 60 seconds since the last banner; the retry check below needs only 10
		// seconds.
		return (lastBannerTime == -1 || System.currentTimeMillis() - lastBannerTime >= 60 * 1000);
	}
	
	public static boolean isBannerRetryDue()
	{
		return (lastBannerTime == -1 || System.currentTimeMillis() - lastBannerTime >= 10 * 1000);
	}

	public static long getBannerTime()
	{
		return lastBannerTime;
	}
	
	public static void resetAds(Activity activity)
	{
		resetBannerTime();
		// Clears every timer so every cooldown reads as expired, then forces a banner load.
		lowPriorityTimes.clear();
		lastStartTime = -1;
		lastInterstitialTime = -1;
		
		loadBannerInternal(activity, true);
	}

	public static void resetBannerTime()
	{
		Log.i("Ads", "Reset refresh time... ");
		lastBannerTime = -1;
	}

	public static boolean handleBackPress(Activity activity)
	{
		if (adProvider != null)
		{
			return adProvider.onBackPressed(activity);
		}
		return false;
	}
	
	public static void destroyAllAds(Activity activity)
	{
		if (adProvider != null)
		{
			adProvider.destroyAllAds(activity);
		}
		
		// Iterating over a copy lets a component's destroy call removeComponent without changing
		// the list being looped over.
		AdComponent[] components = activityComponents.toArray(new AdComponent[activityComponents.size()]);
		for (AdComponent adComponent : components)
		{
			adComponent.destroy();
		}
		activityComponents.clear();
		
		// Clearing the banner time makes isBannerRefreshDue and isBannerRetryDue true for the next
		// banner.
		resetBannerTime();
	}
	
	private static void saveCounters(Activity activity) 
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();

			editor.putInt("LCounter", launchCounter);
			editor.putInt("ICounter", interstitialCounter);
			editor.putLong("LSInterst", lastInterstitialTime);
			// apply writes in the background; any failure here is only logged.
			editor.apply();
		}
		catch (Exception ignore)
		{
			Log.w("Ads", "Cannot save counters : " + ignore.getMessage());
		}
	}
	
	public static void createAds(Activity activity, ViewGroup adView, ViewGroup.LayoutParams params)
	{
		if (paused)
		{
			Log.i("Ads", "Create refused because paused");
			return;
		}

		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (createAds-3) !!");
			return;
		}

		adProvider.createAds(activity, adView, params);
		
		// Counters are saved after each ad creation, so they persist even if the activity is never
		// stopped cleanly.
		saveCounters(activity);
	}
	
	public static void moveAds(Activity activity)
	{
		if (adProvider == null)
		{
			Log.w("Ads", "No ad manager (moveAdsActivity) !!");
			return;
		}

		adProvider.moveAdsActivity(activity);
	}

	public static AdConfig getConfig()
	{
		// A new NullAdConfig is built on each call while unset, so callers never receive null.
		return (defaultConfig != null) ? defaultConfig : new NullAdConfig();
	}
}
