package com.valtavik.library.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtavik.library.ActivityCallbacks;
import com.valtavik.library.common.ads.AdConsentListener;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.common.gapi.GDriveAdapter;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base Activity class.
 * <p>
 * Used to handle lots of common Android components, like dialogs, menu / more
 * button handling, resume pause lifecycle, and common ads handling.
 */
@SuppressLint("CommitPrefEdits")
public abstract class AbstractGameActivity extends FragmentActivity implements ActivityCallbacks {

	/** Handle the popups on the current Activity. */
	private Map<String, PopupWindow> popupWindows = new HashMap<String, PopupWindow>();

	/** Handled dialog to be dismiss on pause */
	private Dialog dialog;
	/** Indicate if keep open should be used. */
	private boolean keepOpen;

	private Handler handler;
	private ProgressDialog progressDialog;
	private SparseArrayCompat<GDriveAdapter> activityResultHandlers = new SparseArrayCompat<GDriveAdapter>(3);
	private WeakReference<ServiceConnection> adConnection;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Execute the given Runnable asynchronously.
	 * 
	 * @param task
	 */
	public static void executeAsync(final Runnable task) {
		// From ICE_CREAM_SANDWICH on, the task runs on the shared AsyncTask pool. On older
		// releases every call starts a new thread, with no limit on how many.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		} else {
			Thread thread = new Thread(task);
			thread.start();
		}
	}

	@Override
	public final void registerRequest(int reqId, GDriveAdapter handler) {
		activityResultHandlers.put(reqId, handler);
	}

	/**
	 * Cancel the request if exists.
	 */
	@Override
	public final void cancelRequest(int reqId) {
		// The handler is removed before it is released, so a later result for the same request
		// code goes straight to super.onActivityResult.
		GDriveAdapter handler = activityResultHandlers.get(reqId);
		if (handler != null) {
			activityResultHandlers.remove(reqId);
			handler.release();
		}
	}

	/**
	 * Handle activity result.
	 * 
	 * If no handler is found, just delegate to super class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// First find the handler
		GDriveAdapter handler = activityResultHandlers.get(requestCode);
		// If the handler returns false, the result still reaches super. The handler stays
		// registered either way.
		if (null != handler) {
			if (handler.onActivityResult(requestCode, resultCode)) {
				return;
			}
		}

		// Go back to super if no handler found.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * This must be override by simple activity handlers.
	 */
	protected void onBuildMenu(final LinearLayout menu, final int level) {

	}

	@Override
	protected void onPause() {
		// Popups, the managed dialog and the progress dialog are closed on every pause, so none of
		// them stays attached to a window the user has left.
		super.onPause();
		dismissPopups();
		dismissDialog();
		dismissProgress();

	}

	@Override
	protected void onResume() {
		// A failure to record crash data is only logged, so super.onResume is always reached.
		try {
			ActionUtils.logCrashData("CurrentActivity", this.getClass().getSimpleName());
		} catch (Exception e) {
			Log.e("AbstractGameActivity", "Cannot put Crash data");
		}
		super.onResume();
	}

	/**
	 * Clear KeepOpen status
	 */
	public final void clearKeepOpen() {
		this.keepOpen = false;
	}

	/**
	 * Returns the KeepOpen status
	 * 
	 * @return
	 */
	public final boolean isKeepOpen() {
		return keepOpen;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cached instance is dropped here; getPreferences loads it again if it is used
		// afterwards.
		preferences = null;
		if (null != activityResultHandlers) {
			activityResultHandlers.clear();
		}
		if (findViewById(R.id.goBack) != null) {
			findViewById(R.id.goBack).setOnClickListener(null);
		}
	}

	/***************************************************
	 * Ad Management
	 ****************************************************/

	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		// Only binds whose action starts with the ads identifier prefix are tracked. The reference
		// is weak, so tracking never keeps the connection alive.
		if (service != null) {
			String serviceDescription = service.getAction();
			if (serviceDescription != null && serviceDescription.startsWith("com.google.android.gms.ads.identifier")) {
				adConnection = new WeakReference<ServiceConnection>(conn);
			}
		}
		return super.bindService(service, conn, flags);
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		// Only the tracked connection is cleared; super.unbindService is called for every
		// connection.
		if (adConnection != null && adConnection.get() == conn) {
			adConnection.clear();
		}

		super.unbindService(conn);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Unregistering a receiver that is not registered throws IllegalArgumentException. It is
		// swallowed only for receivers from the listed package prefixes and rethrown for all
		// others.
		try {
			super.unregisterReceiver(receiver);
		} catch (IllegalArgumentException iae) {
			if (receiver != null && (receiver.getClass().getName().startsWith("com.google.android.gms.common") || receiver.getClass().getName().startsWith("android.webkit")
					|| receiver.getClass().getName().startsWith("android.widget.ZoomButtons"))) {
				Log.e("AbstractGameActivity", "[SILENT] Cannot unregister receiver : " + receiver, iae);
			} else {
				throw iae;
			}
		}
	}

	/************* PREFERENCES ****************/

	/**
	 * To call after preferences are updated
	 */
	public SharedPreferences reloadPreferences() {
		// Replaces the cached instance, which getPreferences would otherwise keep returning.
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		return preferences;
	}

	/**
	 * Return the Default Shared Preferences.
	 * 
	 * @return
	 */
	public SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		}
		return preferences;
	}

	/**
	 * Apply the Screen Orientation referenced in the application preferences.
	 */
	public final void applyOrientationPreference() {
		// begin by getting preferences
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// "1" means portrait, "2" landscape, anything else user orientation. A missing value with
		// forceLandscapeOrientation set is saved as "2", so the old flag is read only until then.
		String orientation = preferences.getString("orientation", null);
		if (orientation == null) {
			if (preferences.getBoolean("forceLandscapeOrientation", false)) {
				orientation = "2"; // landscape mode
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("orientation", "2");
				edit.apply();
			} else {
				orientation = "3";
			}
		}

		if ("1".equals(orientation)) {
			// force portrait mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("2".equals(orientation)) {
			// Force landscape mode
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	/**
	 * Get the Boolean preference.
	 * 
	 * 
	 * @param name
	 * 
	 * @return The boolean preference of the name or defValue if not found.
	 */
	public boolean getBooleanPref(String name, boolean defValue) {
		return getPreferences().getBoolean(name, defValue);
	}

	/**
	 * Get the Int preference.
	 * 
	 * @param name
	 * 
	 * @return The integer preference of the name or 0 of not found
	 */
	public int getIntPref(String name) {
		try {
			// A stored value of another type makes getInt throw. That case returns 0, the same as
			// a missing key.
			return getPreferences().getInt(name, 0);
		} catch (Exception e) {
			return 0; // Silent
		}
	}

	/**
	 * Get the Long preference.
	 * 
	 * @param name
	 * 
	 * @return
	 */
	public long getLongPref(String name) {
		try {
			// Returns -1 both for a missing key and for a value of another type.
			return getPreferences().getLong(name, -1);
		} catch (Exception e) {
			return -1; // Silent
		}
	}

	/**
	 * Get an Int preference, with a default value if the value is not found.
	 * <p>
	 * Also handles the case where the value is not really an int but a String
	 * within the preferences.
	 * 
	 * @param name
	 * @param def
	 * @return
	 */
	public final int getIntPrefOrDefault(String name, int def) {
		final SharedPreferences prefs = getPreferences();
		return parseIntPref(prefs, name, def);
	}

	/**
	 * Parse a preference that should be an int, but could be a string.
	 * <p>
	 * Handle both type of preferences and returns it.
	 * 
	 * @param prefs
	 * @param name
	 * @param def
	 * @return
	 */
	private static int parseIntPref(SharedPreferences prefs, String name, int def) {
		int result;
		try {
			// String "5" gives 5. An int 5 makes getString throw, and getInt then returns 5.
			// String "abc" fails to parse and getInt also throws, so def is returned.
			result = Integer.parseInt(prefs.getString(name, Integer.toString(def)));
		} catch (Exception e) {
			try {
				result = prefs.getInt(name, def);
			} catch (Exception e2) {
				result = def;
			}
		}
		return result;
	}

	/**
	 * Set the int preference.
	 * 
	 * @param name
	 * @param value
	 */
	public void setIntPref(String name, int value) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(name, value);
		edit.apply();
	}

	/**
	 * Set the long preference.
	 * 
	 * @param name
	 * @param value
	 */
	public void setLongPref(String name, long value) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(name, value);
		edit.apply();
	}

	/**
	 * Set the Boolean preference.
	 * 
	 * @param name
	 * @param value
	 */
	public void setBooleanPref(String name, boolean value) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(name, value);
		edit.apply();
	}

	/**
	 * Set the String preference.
	 * 
	 * @param name
	 * @param value
	 */
	public void setStringPref(String name, String value) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(name, value);
		edit.apply();
	}

	/**
	 * Return a Handler bound to the UI Thread.
	 * 
	 * @return the handler of the UI Thread.
	 */
	public final Handler getUiHandler() {
		// Uses the decor view's handler once the view is attached. Before that a plain Handler is
		// bound to the calling thread's looper, so the first call must run on the UI thread. The
		// result is cached.
		if (null == handler) {
			final Window w = getWindow();
			final View d = w.getDecorView();
			handler = d.getHandler();
			if (null == handler) {
				handler = new Handler();
			}
		}
		return handler;
	}

	/**
	 * Show the progress dialog.
	 * 
	 * @param message
	 */
	public final void showProgress(final int message) {
		CharSequence tmp = getText(message);
		// Only one progress dialog exists at a time. A call while one is held is ignored, along
		// with its message.
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(tmp);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	/***************************************************
	 * Menu Handling
	 ****************************************************/

	public void handleMenuMore(final View view) {
		handleMenuMore(view, 0);
	}

	public void handleMenuMore(final View view, final int level) {
		handleMenuMore(view, level, android.R.color.background_dark);
	}

	protected void handleMenuMore(final View view, final int level, int background) {
		final PopupWindow menuWindow = new PopupWindow(this);
		menuWindow.setFocusable(true);
		menuWindow.setBackgroundDrawable(ViewUtils.getDrawableCompat(this, R.drawable.pu_background));
		final LinearLayout vlayout = new LinearLayout(this);
		vlayout.setBackgroundColor(ViewUtils.getColorCompat(this, background));
		vlayout.setOrientation(LinearLayout.VERTICAL);
		int rightPadding = 0;
		// Adds 20 dp of right padding only in landscape on screens that are not large.
		if (ScreenUtils.isLandscape(this) && !ScreenUtils.isLargeScreen(this)) {
			rightPadding = ViewUtils.dpToPx(this, 20);
		}
		vlayout.setPadding(0, 0, rightPadding, -2);
		onBuildMenu(vlayout, level);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setContentView(vlayout);
		menuWindow.setWidth(LayoutParams.WRAP_CONTENT);
		menuWindow.setHeight(LayoutParams.WRAP_CONTENT);
		menuWindow.update();
		// Registers the menu under "MENU", then shows it 10 dp above the anchor's bottom edge.
		showPopup(menuWindow, "MENU");
		menuWindow.showAsDropDown(view, 0, -ViewUtils.dpToPx(this, 10));
	}

	/**
	 * Return a window designed to be used when asking sharing capabilities.
	 * 
	 * @return
	 */
	protected final PopupWindow getShareWindow() {
		// The share window is created once and reused while it is registered. Its dismiss listener
		// removes it, so the next call creates a new one.
		PopupWindow shareWindow = popupWindows.get("SHARE");
		if (shareWindow == null) {
			shareWindow = ViewUtils.createMenuPopup(this);
			showPopup(shareWindow, "SHARE");
		}
		return shareWindow;
	}

	protected final Map<String, PopupWindow> getPopupWindows() {
		return popupWindows;
	}

	private void showPopup(PopupWindow menuWindow, String key) {
		// If a window is already registered under the key, that one is dismissed and removed
		// before the given window is registered.
		if (popupWindows.get(key) != null) {
			popupWindows.get(key).dismiss();
			popupWindows.remove(key);
		}
		popupWindows.put(key, menuWindow);
		// The listener holds the activity weakly and removes the key when the window is
		// dismissed.
		menuWindow.setOnDismissListener(new PopupDismissListener(this, key));
	}

	public final TextView createMenuItem(final int labelId, final Runnable action) {

		// Add the label
		CharSequence strLabel = getText(labelId);

		// Create the Text Views
		TextView labelOne = (TextView) getLayoutInflater().inflate(R.layout.pu_list_item, null);

		labelOne.setFocusable(true);
		labelOne.setClickable(true);
		// A click closes every popup before running the action.
		labelOne.setOnClickListener(new PopupActionClickListener(this, action));
		labelOne.setText(strLabel);

		return labelOne;
	}

	public abstract CharSequence getDebugInfoText();

	public final void dismissPopups() {
		try {
			// Iterates over a copy, because each dismiss runs PopupDismissListener, which removes
			// entries from the map; iterating the map directly would throw
			// ConcurrentModificationException.
			for (PopupWindow w : new ArrayList<PopupWindow>(popupWindows.values())) {
				try {
					w.dismiss();
				} catch (Exception e) {
					// Silent
				}
			}
			popupWindows.clear();
		} catch (Exception e) {
			// Silent
			Log.w("AbstractGameActivity", "Cannot clean popups");
		}
	}

	/**
	 * Handle dialogs properly.
	 * <p>
	 * When using this method instead of the Dialog show method directly, the
	 * dialogs will be automatically closed when the activity is paused or
	 * another dialog is shown.
	 * 
	 * @param dialog
	 *            The dialog to show.
	 */

	public final void showDialog(Dialog dialog) {
		// The previous managed dialog is dismissed first, so at most one is showing.
		if (this.dialog != null) {
			dismissDialog();
		}
		this.dialog = dialog;
		ActionUtils.logCrashData("CurrentExtDialog", dialog.getClass().getName());
		this.dialog.show();
	}

	private void dismissDialog() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				ActionUtils.logCrashData("CloseExtDialog", dialog.getClass().getName());
			}
		} catch (Exception e) {
			Log.w("AbstractGameActivity", "Cannot close dialog : " + e.getMessage());
		}
		// The reference is cleared even if dismiss threw.
		dialog = null;
	}

	/**
	 * To call if you need to handle dialog showing and want to use the default
	 * dialog management.
	 * 
	 * @return
	 */
	protected final boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	public final void handleMenuAction(final int menuAction) {
		if (menuAction == ViewUtils.MENU_ACTION_SHARE) {
			ActionUtils.openMarket(this, getShareUrl());
		} else if (menuAction == ViewUtils.MENU_ACTION_MORE_GAMES) {
			ActionUtils.openMarket(this, getMoreGamesUrl());
		} else if (menuAction == ViewUtils.MENU_ACTION_RATE) {
			ActionUtils.openMarket(this, getRateUrl());
			// The rated flag is set as soon as the market opens, whatever the user does there.
			setBooleanPref("checkGameRated_", true);
		} else if (menuAction == ViewUtils.MENU_ACTION_TWITTER) {
			ActionUtils.openMarket(this, "https://twitter.com/SampleStudio");
		}
	}

	public void closeAutoInterstitial(View view) {
		try {
			// Removes the view's parent from the grandparent. A cast or null failure is only
			// logged.
			View parent = (View) view.getParent();
			ViewGroup view2 = (ViewGroup) view.getParent().getParent();
			if (view2 != null) {
				view2.removeView(parent);
			}
		} catch (Exception e) {
			Log.e("Ads", "Cannot close Auto Interstitial", e);
		}
	}

	protected abstract String getShareUrl();

	protected abstract String getMoreGamesUrl();

	protected abstract String getRateUrl();

	protected final boolean checkVersionChanged() {
		final SharedPreferences preferences = getPreferences();
		String previousVersionName = preferences.getString("version", null);
		String currentVersionName = ActionUtils.getVersionName(this);

		// Needs a known version name that differs from the stored one (a missing stored value
		// counts as different) and more than one install day. On the first day nothing is saved,
		// so the check repeats on later launches.
		if (null != currentVersionName && !currentVersionName.equals(previousVersionName)
				&& ActionUtils.getInstallDays((Context) this) > 1) {
			final SharedPreferences.Editor edit = preferences.edit();
			edit.putString("version", currentVersionName);
			// The new version and timestamp are saved before handleVersion runs.
			edit.putLong("lastVersionTS", System.currentTimeMillis());
			edit.apply();
			handleVersion(true);
			return true;
		} else {
			return false;
		}
	}

	public void restartActivity() {
		recreate();
	}

	public final void dismissProgress() {
		// Skipped once the activity is finished. progressDialog then stays set, so showProgress
		// will not create another.
		if (null != progressDialog && !CompatUtils.isActivityFinished(this)) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Let the handling class adapt for version changed.
	 * <p>
	 * Only called when the version name changed after the application is
	 * installed during more than one day.
	 * 
	 * 
	 * @param dialogHandled
	 * 
	 */
	protected abstract void handleVersion(boolean dialogHandled);

	/**
	 * The activity is held weakly so a view that outlives it does not keep it. If the activity is
	 * gone, a click does nothing.
	 */
	private static final class PopupActionClickListener implements View.OnClickListener {
		private Runnable action;
		private WeakReference<AbstractGameActivity> activityRef;

		public PopupActionClickListener(AbstractGameActivity activity, Runnable listener) {
			this.action = listener;
			activityRef = new WeakReference<AbstractGameActivity>(activity);
		}

		/**
		 * Dismiss any existing popup and run the action.
		 */
		@Override
		public final void onClick(final View v) {
			AbstractGameActivity activity = activityRef.get();
			if (activity != null) {
				activity.dismissPopups();
				action.run();
			}
		}

	}

	private static final class PopupDismissListener implements PopupWindow.OnDismissListener {

		private WeakReference<AbstractGameActivity> activityRef;
		private String res;

		public PopupDismissListener(AbstractGameActivity activity, String res) {
			activityRef = new WeakReference<AbstractGameActivity>(activity);
			this.res = res;
		}

		/**
		 * Remove the menu item
		 */
		@Override
		public final void onDismiss() {
			AbstractGameActivity activity = activityRef.get();
			if (activity != null) {
				activity.getPopupWindows().remove(res);
			}
		}

	}

	/**
	 * "Ad free" opens the url in a new task and finishes the activity. Both NPA choices only reset
	 * the ads.
	 */
	public static final class AdOptionsListener implements AdConsentListener {

		private WeakReference<Activity> activityRef;

		private String url;

		public AdOptionsListener(final Activity activity, final String url) {
			activityRef = new WeakReference<Activity>(activity);
			this.url = url;
		}

		@Override
		public final void useAdFreeVersion() {
			final Activity activity = activityRef.get();
			if (activity != null) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(marketIntent);
				activity.finish();
			}
		}

		@Override
		public final void useNPA() {
			final Activity activity = activityRef.get();
			if (activity != null) {
				AdManager.resetAds(activity);
			}
		}

		@Override
		public final void dontUseNPA() {
			final Activity activity = activityRef.get();
			if (activity != null) {
				AdManager.resetAds(activity);
			}
		}

	}

}
