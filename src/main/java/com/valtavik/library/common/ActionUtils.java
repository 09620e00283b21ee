package com.valtavik.library.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtavik.library.common.gapi.GameServicesHelper;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class making actions easier.
 * 
 */
@SuppressLint("DefaultLocale")
public final class ActionUtils {
    
    /**
     * Filled once by the static initializer with package-name fragments and full names; because it
     * is public and non-final, any caller can change or replace it.
     */
    public static List<String> sharePackages;

    static {
	sharePackages = new ArrayList<String>();
	sharePackages.add("facebook");
	sharePackages.add("com.google.android.libraries.social.gateway.gatewayactivity");
	sharePackages.add("com.google.android.apps.plus");
	sharePackages.add("twitter");
	sharePackages.add("mail");
    }
    
    public static boolean isSamsung() {
	// Lower-casing first makes the substring test match any capitalization of the brand.
	return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static String getPolicyUrl(String aTaskName) {
	StringBuilder gUrlBuilder = new StringBuilder("file:///android_asset/policy/");
	gUrlBuilder.append(aTaskName);
	gUrlBuilder.append("/policy.html");

	return gUrlBuilder.toString();
    }
    
    public static String getAppName(Context context) {
	ApplicationInfo applicationInfo = context.getApplicationInfo();
	int stringId = applicationInfo.labelRes;
	// A labelRes of 0 means the manifest label is a literal string, not a resource, so the
	// non-localized label is used instead of a resource lookup.
	return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static void logCrashLines(String msg) {
	if (msg != null) {

	    // Each line becomes a separate log entry; if one line fails, the failure is logged and the
	    // loop moves on to the next line.
	    String[] lines = msg.split("\n");
	    for (String line : lines) {
		try {
		    Crashlytics.log(line);
		} catch (Exception e) {
		    Log.e("BelAU", "Cannot log crash data for crashLitics", e);
		} 
	    }
	}
    }

    public static void logCrashData(String key, String msg) {
	// A null message is dropped silently and nothing is stored under the key.
	if (msg != null) {
	    try {
		Crashlytics.setString(key, msg);
	    } catch (Exception e) {
		Log.e("BelAU", "Cannot log crash data for  crashLitics", e);
	    }
	}
    }

    public static void logError(Throwable error) {
	// Logged locally first, so the error still reaches logcat if the Crashlytics call throws.
	Log.e("Error", error.getMessage(), error);
	try {
	    Crashlytics.logException(error);
	} catch (Exception toCatch) {
	    Log.e("BelAU", "Cannot log crash data for firebase", toCatch);
	}
    }

    public static String getBeloteUrl(Context aContext) {
	if (isAdless(aContext)) {
	    // A French language selects the .fr store domain, and any other language selects .com.
	    return "http://www.amazon." + ("fr".equals(LanguageHelper.getLanguage()) ? "fr" : "com")
		    + "/gp/mas/dl/android?p=com.example.games.adless.belote&showAll=1";
	}
	return "market://details?id=com.example.games.adless.belote";
    }

    public static String getTaUrl(Context aContext) {
	if (isAdless(aContext)) {
	    return "http://www.amazon." + ("fr".equals(LanguageHelper.getLanguage()) ? "fr" : "com")
		    + "/gp/mas/dl/android?p=com.example.games.ta&showAll=1";
	}
	return "market://details?id=com.example.games.ta";
    }

    public static String getSolitaireUrl(Context aContext) {
	if (isAdless(aContext)) {
	    return "http://www.amazon." + ("fr".equals(LanguageHelper.getLanguage()) ? "fr" : "com")
		    + "/gp/mas/dl/android?p=com.example.games.solitaire&showAll=1";
	}
	return "market://details?id=com.example.games.solitaire";
    }

    public static String getPresidentUrl(Context aContext) {
	if (isAdless(aContext)) {
	    return "http://www.amazon." + ("fr".equals(LanguageHelper.getLanguage()) ? "fr" : "com")
		    + "/gp/mas/dl/android?p=com.example.games.president&showAll=1";
	}
	return "market://details?id=com.example.games.president";
    }
    
    /**
     * Uses the same two-way choice as the other store links, but points at the adless package of
     * the president game.
     */
    public static String getAdlessPresidentUrl(Context aContext) {
	if (isAdless(aContext)) {
	    return "http://www.amazon." + ("fr".equals(LanguageHelper.getLanguage()) ? "fr" : "com")
		    + "/gp/mas/dl/android?p=com.example.games.adless.president&showAll=1";
	}
	return "market://details?id=com.example.games.adless.president";
    }

    public static String getAdlessAppUrl(Activity aActivity) {
	try {
	    String packageName = aActivity.getPackageName();
	    StringBuilder adlessPackage = new StringBuilder(20);
	    // Inserts .adless after the shared prefix, so com.example.games.ta becomes
	    // com.example.games.adless.ta; a package without that prefix passes through unchanged.
	    adlessPackage.append(packageName.replace("com.example.games", "com.example.games.adless"));
	    if (isAdless(aActivity)) {
		return "http://www.amazon." + ("fr".equals(LanguageHelper.getLanguage()) ? "fr" : "com")
			+ "/gp/mas/dl/android?p=" + adlessPackage.toString() + "&showAll=1";
	    }
	    return "market://details?id=" + adlessPackage.toString();
	} catch (Exception e) {
	    Log.e("ActionUtils", ">>> Error getting adless app url", e);
	    // Any failure, such as a null activity, yields an empty string, so callers must handle an
	    // empty URL.
	    return "";
	}
    }

    public static String getDeveloperUrl(Activity aActivity) {
	// Adless builds get a store keyword search instead of a developer page.
	if (isAdless(aActivity)) {
	    return "http://www.amazon." + ("fr".equals(LanguageHelper.getLanguage()) ? "fr" : "com")
		    + "/s?ie=UTF8&field-keywords=ExampleGames&index=mobile-apps&search-type=ss";
	}
	return "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";

    }

    public static void openMarket(Activity aActivity, String aUrl) {
	try {
	    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
	    // NEW_TASK opens the store in its own task, separate from the game's back stack.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    aActivity.startActivity(intent);
	} catch (Exception e) {
	    // A failure, such as no app able to handle the URI, is logged and reported with a short
	    // toast instead of crashing.
	    Log.e("ActionUtils", "Cannot go to market", e);
	    Toast.makeText(aActivity, ResourceIds.string.market_unavailable, Toast.LENGTH_SHORT).show();
	}
    }

    public static void shareText(Activity aActivity, CharSequence text) {
	final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	sharingIntent.setType("plain/text");
	String[] developerMail = { "support@games.example" };
	sharingIntent.putExtra(Intent.EXTRA_EMAIL, developerMail);
	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, aActivity.getString(ResourceIds.string.mail_subject));
	sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
	sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	// The chooser wrapper shows the app picker every time instead of reusing a remembered default
	// app.
	aActivity.startActivity(Intent.createChooser(sharingIntent, aActivity.getText(ResourceIds.string.share_chooser_title)));
    }

    /**
     * Get days since application's installation date.
     */
    public static int getInstallDays(Context aContext) {
	long currentTS = System.currentTimeMillis();
	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(aContext
		.getApplicationContext());
	// -1 marks a first run: the current time is saved as both the install time and the
	// last-version time, so this call returns 0.
	long installTS = sharedPreferences.getLong("installValue", -1l);
	if (installTS == -1l) {
	    installTS = System.currentTimeMillis();
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putLong("installValue", installTS);
	    editor.putLong("lastVersionTS", installTS);
	    editor.apply();
	}
	// Counts whole days by integer division by 86400000 ms; for example, 36 hours after install
	// gives 129600000 / 86400000 = 1.
	return (int) ((currentTS - installTS) / 86400000);
    }

    /**
     * Get days since application's last upgrade date.
     */
    public static long getLastVersionDays(Context aContext) {
	long currentTS = System.currentTimeMillis();
	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(aContext
		.getApplicationContext());
	// Reads the timestamp seeded by the first getInstallDays call or by this method's own first
	// call.
	long installTS = sharedPreferences.getLong("lastVersionTS", -1l);
	if (installTS == -1l) {
	    installTS = System.currentTimeMillis();
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putLong("lastVersionTS", installTS);
	    editor.apply();
	}
	// Uses the same day arithmetic as getInstallDays; the int result is widened back to long on
	// return.
	return (int) ((currentTS - installTS) / 86400000);
    }

    public static boolean canShowAds(Activity activity) {
	try {
	    // Ads need an SDK above Froyo, available Play services and a manufacturer string without
	    // the excluded vendor name, compared case-sensitively, unlike isSamsung.
	    return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && GameServicesHelper.isPlayServicesAvailable(activity)
		    && !Build.MANUFACTURER.contains("Amazon");
	} catch (Throwable e) {
	    return false;
	}
    }
    
    public static boolean isOnline(Activity aActivity) {
	ConnectivityManager cm = (ConnectivityManager) aActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	NetworkInfo wifiData = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	NetworkInfo mobileData = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	// Only Wi-Fi and mobile networks are checked; a null NetworkInfo means the device lacks that
	// network type and is treated as not connected on it.
	if (wifiData != null && wifiData.isConnected()) {
	    return true;
	} else if (mobileData != null && mobileData.isConnected()) {
	    return true;
	} else {
	    return false;
	}
    }
    
    
    /**
     * Get application's version code. Return -1 if version code cannot be
     * retrieved.
     */
    public static int getVersionCode(Activity aActivity) {
	try {
	    // Flags 0 request no extra package data; if the package lookup fails, the catch returns
	    // -1.
	    return aActivity.getPackageManager().getPackageInfo(aActivity.getPackageName(), 0).versionCode;
	} catch (Exception e) {
	    Log.e("Belote", "Cannot get application version : " + e.getMessage());
	    return -1;
	}
    }

    /**
     * Get application's version name. Return "" if version name cannot be
     * retrieved.
     */
    public static String getVersionName(Activity aActivity) {
	try {
	    return aActivity.getPackageManager().getPackageInfo(aActivity.getPackageName(), 0).versionName;
	} catch (Exception e) {
	    Log.e("Belote", "Cannot get application version : " + e.getMessage());
	    return "";
	}
    }

    public static boolean isAdless(Context activity) {
	try {
	    // Only applications that extend AbstractGameApplication can give true, taken from their
	    // isDebugEnabled flag; any other context, or any failure, gives false.
	    if(activity.getApplicationContext() instanceof AbstractGameApplication) {
		return ((AbstractGameApplication) activity.getApplicationContext()).isDebugEnabled();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    public static String formatDuration(final Context activity, long millis) {
	StringBuilder durationSB = new StringBuilder();
	// Fractional seconds are truncated, and the int cast limits the input to about 24855 days.
	int secondsLeft = (int) (millis / 1000);
	// Removes whole days, then hours, then minutes, appending each with its localized suffix and a
	// space only when it is nonzero; 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
	int days = secondsLeft / (24 * 3600);
	if (days > 0) {
	    durationSB.append(days);
	    durationSB.append(activity.getString(ResourceIds.string.day_suffix));
	    durationSB.append(" ");
	    secondsLeft = secondsLeft - (days * 24 * 3600);
	}
	int hours = secondsLeft / 3600;
	if (hours > 0) {
	    durationSB.append(hours);
	    durationSB.append(activity.getString(ResourceIds.string.hour_suffix));
	    durationSB.append(" ");
	    secondsLeft = secondsLeft - (hours * 3600);
	}
	int mins = secondsLeft / 60;
	if (mins > 0) {
	    durationSB.append(mins);
	    durationSB.append(activity.getString(ResourceIds.string.minute_suffix));
	    durationSB.append(" ");
	    secondsLeft = secondsLeft - (mins * 60);
	}
	// Seconds are printed when nonzero, or when days, hours and minutes are all zero.
	if (secondsLeft > 0 || days + hours + mins == 0) {
	    // special case : no hour/min, no seconds... Then return "1 second"
	    secondsLeft = ((hours + mins == 0 && secondsLeft == 0) ? 1 : secondsLeft);
	    // Seconds carry no trailing space, but a result ending on a larger unit does: 3600000 ms
	    // yields just the hour count, suffix and a space, while 500 ms truncates to 0 and prints
	    // as 1.
	    durationSB.append(secondsLeft);
	    durationSB.append(activity.getString(ResourceIds.string.second_suffix));
	}
	return durationSB.toString();
    }
    
    public static boolean isActivityDestroyed(Activity activity) {
	// Before Jelly Bean MR1, isDestroyed does not exist, so older devices always report not
	// destroyed.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	    return activity.isDestroyed();
	}
	return false;
    }
}
