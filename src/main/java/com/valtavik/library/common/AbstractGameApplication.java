package com.valtavik.library.common;

import android.annotation.TargetApi;
import android.app.ApplicationErrorReport;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.valtavik.library.common.ads.AdConfig;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.common.ads.AdProvider;
import com.valtavik.library.common.tracking.CommonComponent;
import com.valtavik.library.common.gapi.GameServicesHelper;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base Application class.
 * <p>
 * Sets up ads, crash reporting, a wrapping uncaught exception handler and
 * keeps the saved locale on configuration changes.
 */
public abstract class AbstractGameApplication extends MultiDexApplication {

	/** Keep alive time for thread **/
	private static final long KEEP_ALIVE_TIME = 1;

	/** Keep alive time unity for executor **/
	private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

	/** Queue of work for executor **/
	private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

	/** Single thread executor **/
	private ThreadPoolExecutor executor;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so classes from secondary dex files can be loaded before
		// onCreate runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		boolean replacing = false;
		// Null resources are taken to mean the app is being replaced. The process is killed and
		// all initialization below is skipped.
		if (getResources() == null) {
			replacing = true;
			Log.w("GameAPP", "app is replacing...kill");
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		// skip initialization when the process is being killed
		if (false == replacing) {

			AdManager.initialize(this, createAdProvider(), createAdConfig());

			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

			// Crash reports are off when the user disabled them, or when more than 30 days have
			// passed since the last version (31 days gives disabled, 30 does not).
			boolean disable = pref != null && !pref.getBoolean("sendCrashReport", true);
			if (!disable) {
				long lastVersionDays = ActionUtils.getLastVersionDays(this);
				Log.d("GameAPP", ">>>> DEBUG ??? false   lastversion delay : " + lastVersionDays);
				disable = lastVersionDays > 30L;
			}

			Log.d("GameAPP", ">>> Disable crash Report : " + disable);
			Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(disable).build()).build());

			// One core and one maximum thread run queued tasks one at a time, in order. The queue
			// is unbounded, so tasks are never rejected for capacity.
			executor = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_TIME, KEEP_ALIVE_UNIT, workQueue);

			// Force the AsyncTask class to be initialized from the main thread
			try {
				// Class.forName initializes the class, so its static state is created on this
				// thread.
				Class.forName("android.os.AsyncTask");
			} catch (Throwable ignore) {
				// ignored
			}

			// We wrap the error reporter to put more log information
			Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previousHandler));

			// add playservices version if available
			try {
				// Any Throwable from either lookup is only logged, so startup continues.
				int version = GameServicesHelper.getGooglePlayServicesVersion();
				ActionUtils.logCrashData("PlayServicesVersion", Integer.toString(version));
				ActionUtils.logCrashData("Locale", LanguageHelper.getSavedLocale(this).toString());
			} catch (Throwable e) {
				Log.e("GameAPP", "Cannot add playservices version in error reporter");
			}

		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Force the Locale to be the implemented one
		final Configuration config = new Configuration(newConfig);
		final Locale savedLocale = LanguageHelper.getSavedLocale(AbstractGameApplication.this);
		// Only the language is compared, so a saved fr_CA against a current fr_FR changes nothing.
		if (null != savedLocale && !savedLocale.getLanguage().equals(config.locale.getLanguage())) {
			boolean localeSet = false;
			try {
				// setLocale is used on N and later. Otherwise, or if it throws, the locale field
				// is set directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					config.setLocale(savedLocale);
					localeSet = true;
				}
			} catch (Exception e) {
				Log.e("CompUtils", "Cannot set locale", e);
			}
			if (!localeSet) {
				config.locale = savedLocale;
			}

			Locale.setDefault(CompatUtils.getLocale(config));
			getBaseContext().getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}

	}

	/**
	 * Return the inner component if found (or created).
	 * 
	 * @return
	 */
	public final CommonComponent getComponent() {
		// Created on the first call and kept in CommonComponent.instance for the whole process.
		CommonComponent component = CommonComponent.instance;
		if (component == null) {
			component = createComponent();
			CommonComponent.instance = component;
		}

		return component;
	}

	@Override
	@TargetApi(14)
	public void registerComponentCallbacks(ComponentCallbacks callbacks) {
		super.registerComponentCallbacks(callbacks);
		// The registration is recorded after super succeeds; on unregister it is removed before
		// super runs.
		if (AdManager.isCallbackTrackingEnabled()) {
			CallbackTracker.instance.recordRegistration(callbacks);
		}
	}

	@Override
	@TargetApi(14)
	public void unregisterComponentCallbacks(ComponentCallbacks callbacks) {
		if (AdManager.isCallbackTrackingEnabled()) {
			CallbackTracker.instance.removeRegistration(callbacks);
		}
		super.unregisterComponentCallbacks(callbacks);
	}

	/** Return true if debug is enabled. **/
	public abstract boolean isDebugEnabled();

	/** Return the provider passed to the ad manager. **/
	public abstract AdProvider createAdProvider();

	/** Return the config passed to the ad manager. **/
	public abstract AdConfig createAdConfig();

	/** Create the common component. **/
	public abstract CommonComponent createComponent();

	/*****************************************************
	 * Component callbacks tracking
	 *****************************************************/

	@TargetApi(14)
	private static final class CallbackTracker {

		/** Tracker instance. **/
		static CallbackTracker instance = new CallbackTracker();

		/** the listener / where hashinfo was built **/
		private WeakHashMap<ComponentCallbacks, ApplicationErrorReport.CrashInfo> registrationTraces;

		/** false if we have to report **/
		private boolean disabled;

		public CallbackTracker() {
			registrationTraces = new WeakHashMap<ComponentCallbacks, ApplicationErrorReport.CrashInfo>();
			disabled = false;
		}

		/**
		 * Record a new Callback.
		 * 
		 * @param clbk
		 */
		public final void recordRegistration(final ComponentCallbacks clbk) {
			// A trace is built on every call but stored only for callbacks from the ads package
			// while tracking is enabled. WeakHashMap keys do not keep the callbacks alive.
			Throwable trace = new Throwable("Callback registered here.");
			ApplicationErrorReport.CrashInfo info = new ApplicationErrorReport.CrashInfo(trace);

			if (!disabled && clbk.getClass().getName().startsWith("com.google.android.gms.ads")) {
				registrationTraces.put(clbk, info);
			}
		}

		/**
		 * Remove componentCallbacks if not disabled.
		 * 
		 * @param clbk
		 */
		public final void removeRegistration(final ComponentCallbacks clbk) {
			if (!disabled) {
				registrationTraces.remove(clbk);
			}
		}

	}
	
}
