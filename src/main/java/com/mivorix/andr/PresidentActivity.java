/*
 * Runs the app's main screen, switching the window between a menu layout and an in-game layout
 * with setContentView. A game controller is kept in two places: the object returned by
 * getPresidentApplication(), and a fragment found or added under the tag "gameFragment" that owns
 * the game view. startNewGame, loadGame and restoreGame put a controller into those holders, and
 * showGameLayout together with the fragment's attachView and resumeView brings it on screen. The
 * lifecycle callbacks save the game on pause, rebuild the menu or resume play on resume, and
 * record when a dialog was closed automatically so the pre-game dialog can be reopened. The social
 * helper's sign-in state decides how the menu's social buttons look.
 */
package com.mivorix.andr;

import android.app.Activity;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.ActivityTask;
import com.valtavik.library.common.AsyncTaskUtils;
import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.HtmlDialog;
import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.HumanPresidentPlayerCtrl;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.ai.PresidentAIPlayerCtrl;
import com.valtavik.president.model.PresidentGameRules;
import com.valtavik.president.model.PresidentPlayer;
import com.mivorix.andr.async.FeedbackUtils;
import com.mivorix.andr.async.GameLoader;
import com.mivorix.andr.async.GameStorage;
import com.mivorix.andr.async.MenuBuilder;
import com.mivorix.andr.async.PlayerLabels;
import com.mivorix.andr.async.AdviceTableBuilder;
import com.mivorix.andr.async.AsyncUtils.ForceFinishTask;
import com.mivorix.andr.async.AsyncUtils.GameFinishTask;
import com.mivorix.andr.async.AsyncUtils.SaveGameTask;
import com.mivorix.andr.prefs.PresOptionsUtils;
import com.mivorix.andr.social.PresidentAchievements;
import com.mivorix.andr.social.PresidentLeaderBoardActivity;
import com.mivorix.andr.stats.PresidentStatsActivity;
import com.mivorix.andr.stats.PresidentStatsDb;
import com.mivorix.andr.view.PresScorePanel;
import com.mivorix.andr.view.PresidentGameView;
import com.mivorix.andr.view.dialog.GameStartedWarningDialog;
import com.mivorix.andr.view.dialog.PreGameDialog;
import com.mivorix.andr.view.dialog.QuestNotificationPopup;
import com.mivorix.andr.view.dialog.VersionDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PresidentActivity extends AbstractPresidentActivity implements
		DialogInterface.OnDismissListener, com.valtavik.library.common.gapi.listener.ConnectionListener {

	/**
	 * Set in onCreate before any other callback reads it; every game-view access in this class
	 * goes through it.
	 */
	private PresidentFragment gameFragment;

	/**
	 * Grey tint for the achievements, leaderboard and quests icons while the social helper is not
	 * signed in.
	 */
	private static int inactiveIconColor = Color.parseColor("#AAAAAA");

	/**
	 * True while the start warning or pre-game dialog is up. handleStart and handleResume return
	 * early while it is set, and onDismiss and dismissDialog clear it.
	 */
	private boolean dialogOpen = false;
	/**
	 * The dialog that Back and onPause cancel. Only the start warning and the pre-game dialog are
	 * stored here, not dialogs opened through showDialog.
	 */
	private Dialog currentDialog = null;
	/**
	 * Holds PreGameDialog's simple name after dismissDialog(true) cancels a dialog, whichever
	 * dialog it was. It is kept in the instance-state Bundle, and onResume and onActivityResult
	 * use it to reopen the pre-game dialog.
	 */
	private String autoClosedDialog = null;
	private PopupWindow notificationPopup;
	/**
	 * Created once per activity and handed to every sign-in prompt, so each prompt reaches the
	 * same weakly held activity.
	 */
	private ConnectRunnable connectRunnable = new ConnectRunnable(this);

	/**
	 * Re-entry guard for the handleResume call made from onResume. The lock on the game view is
	 * reentrant on the UI thread, so the lock alone would not stop a nested call.
	 */
	private boolean resuming;

	/**
	 * Cleared when this activity launches another one and set again in onStart and
	 * onActivityResult. onStop uses it to choose between dropping the auto-closed dialog marker
	 * and stopping game services.
	 */
	private boolean resumed;

	/**
	 * Fullscreen preference captured in onPause. onActivityResult compares against it to decide
	 * whether to restart.
	 */
	private boolean fullscreenWasOn;

	/**
	 * Captured in onStop before the popup is dismissed, because dismissNotification nulls the
	 * popup field.
	 */
	private boolean notificationWasShowing;

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final PresidentGameView gameView = this.gameFragment.getGameView();
			// Back while the game view is active is always consumed here. The score panel takes
			// priority, then an open pause menu, and only then is the pause menu opened.
			if (gameView != null && gameView.isActive()) {
				final PresScorePanel scorePanel = gameView.getScorePanel();
				if (scorePanel != null && scorePanel.getVisibility() == View.VISIBLE) {
					try {
						// The round-end choice is applied only when the controller has state. Any
						// failure is logged and Back is still consumed.
						if (gameView.getGameCtrl() != null && !gameView.getGameCtrl().isClean()) {
							gameView.handleRoundEndChoice(scorePanel.isFinished(), false);
						}
					} catch (final Exception e) {
						Log.w("PresActivity", "Cannot close score panel");
					}
					return true;
				}
				if (gameView.isPauseMenuShowing()) {
					gameView.cancelPauseMenu();
					return true;
				}
				// The view is marked active before pause menu -1 is requested.
				gameView.setActive(true);
				gameView.showPauseMenu(-1);
				return true;
			}
			// With no active game view, an open dialog is canceled without marking it for
			// reopening, and the key then goes to super.onKeyDown. With no dialog open, the
			// activity finishes.
			if (this.dialogOpen && this.currentDialog != null) {
				this.dismissDialog(false);
			} else {
				this.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ad consent is checked on every create, with an options listener that carries the ad-free
		// app link.
		AdManager.checkConsentInformation(this, new AbstractGameActivity.AdOptionsListener(this, ActionUtils.getAdlessAppUrl(this)), true, false);

		// The object returned by getPresidentApplication() holds the game controller across activity
		// instances. It is attached on every create and released in onDestroy.
		this.getPresidentApplication().connectAchievements(this);

		// Looking the fragment up by tag lets a recreated activity reuse the fragment the
		// FragmentManager already holds, instead of adding a second one.
		this.gameFragment = (PresidentFragment) this.getSupportFragmentManager().
				findFragmentByTag("gameFragment");
		if (this.gameFragment == null) {
			this.gameFragment = new PresidentFragment();
			this.getSupportFragmentManager().beginTransaction().add(this.gameFragment,
					"gameFragment").commit();
		}
		if (savedInstanceState != null) {
			// Restores the auto-closed dialog marker so onResume can reopen the pre-game dialog
			// after recreation.
			this.autoClosedDialog = savedInstanceState.getString("AutoClosedDialog");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The orientation preference and the social setup are applied on every start, before the
		// quest popup is restored.
		this.applyOrientationPreference();
		this.initSocial();
		this.resumed = true;

		try {
			// Reopens the quest popup only if it was showing at the last onStop. Any old popup is
			// dismissed first, so a single popup field is in play.
			if (this.notificationWasShowing) {
				if (this.notificationPopup != null) {
					this.dismissNotification();
				}
				ActionUtils.logCrashData("QuestNotif", "Open");
				this.notificationPopup = new QuestNotificationPopup(this);
			}
		} catch (final Exception e) {
			Log.e("PresActivity", "Cannot show notification", e);
		}
	}

	/**
	 * Returns at once when ActionUtils.canShowAds is false. When "shouldUseGoogleAccount" is off
	 * and asking is still on, a sign-in prompt appears only for users with "IMPORTED" set who have
	 * not declined. In every other case the helper connects and this activity becomes its
	 * listener.
	 */
	public final void initSocial() {
		if (!ActionUtils.canShowAds(this)) {
			return;
		}
		if (this.getBooleanPref("shouldUseGoogleAccount", false) == false
				&& this.getBooleanPref("askShouldUseGoogleAccount", true) == true) {
			if (this.getBooleanPref("IMPORTED", false)
					&& this.hasDeclinedSignIn() == false) {
				this.getSocial().showSignInPrompt(false, this.connectRunnable);
			}
		} else {
			if (this.getSocial() != null) {
				// The null check covers a missing helper only in this branch; the prompt branch
				// above calls getSocial() without one.
				this.getSocial().connect(this);
				this.getSocial().setListener(this);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Popup state is read before dismissNotification, which resets the field.
		this.notificationWasShowing = this.notificationPopup != null
				&& this.notificationPopup.isShowing();
		this.dismissNotification();

		// When another activity of this app was launched, only the dialog marker is dropped.
		// Otherwise game services are stopped, and any failure is logged.
		if (!this.resumed) {
			this.autoClosedDialog = null;
		} else {
			if (this.getSocial() != null) {
				try {
					this.getSocial().stopGameServices(this);
				} catch (final Exception e) {
					Log.e("PresActivity", "Cannot stop social features");
				}
			}
		}
	}

	public void handleHelp(View v) {
		final String helpRoot = LanguageHelper.getLanguageCode();
		final String title = this.getString(R.string.helpDialog, this.getString(R.string.app_name));
		// Opens the help index from the assets folder for the current language code. The dialog
		// theme follows the "fullscreen" preference.
		showDialog(new HtmlDialog(this, "file:///android_asset/help/" + helpRoot + "/index.html", AdviceTableBuilder
				.getThemeResId(this.getBooleanPref("fullscreen", false)), true,
				title));
	}

	public static String classicHelpUrl(final String helpRoot) {
		return "file:///android_asset/help/" + helpRoot + "/classic.html";
	}

	@SuppressWarnings("unused")
	public static String pokerHelpUrl(final String helpRoot) {
		return "file:///android_asset/help/" + helpRoot + "/poker.html";
	}

	public void handleGoBack(View v) {
		if (this.gameFragment.getGameView() != null) {
			// The game view is paused, if one exists, before the menu layout replaces it.
			this.gameFragment.pauseView(this);
		}
		this.showMainMenu();
	}

	protected final PresidentFragment getGameFragment() {
		return this.gameFragment;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Snapshot used by onActivityResult to detect a fullscreen change made in the options
		// screen.
		this.fullscreenWasOn = this.getBooleanPref("fullscreen", false);

		// Stores whether the in-game layout is absent. onResume reads "finished" to choose between
		// the menu and resuming play.
		this.setBooleanPref("finished", this.findViewById(R.id.CarpetView) == null);
		// The view is paused, the game is saved, and only then is the dialog canceled.
		// dismissDialog(true) marks a canceled dialog for reopening.
		this.gameFragment.pauseView(this);
		this.saveGame();
		this.dismissDialog(true);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The key is written only when set, so a missing key reads back as null in onCreate.
		if (this.autoClosedDialog != null) {
			outState.putString("AutoClosedDialog", this.autoClosedDialog);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Synchronized so overlapping calls queue here instead of scheduling interleaved saves.
	 * Nothing is saved without a controller or for a debug game. Saving to the database follows
	 * "shouldSaveInDB", which defaults to true.
	 */
	public final synchronized void saveGame() {
		final PresidentGameCtrl gameCtrl = this.getPresidentApplication().getGameCtrl();
		if (gameCtrl == null || gameCtrl.isDebugGame()) {
			return;
		}
		try {
			final boolean saveInDB = this.getBooleanPref("shouldSaveInDB", true);
			AsyncTaskUtils.executeAsyncTask(new SaveGameTask(saveInDB), this, gameCtrl);
		} catch (final Exception e) {
			Log.e("PresActivity", "Cannot execute save game task", e);
		}
	}

	/**
	 * With checkSave true, the held controller and the saved timestamp are cleared but the stored
	 * game stays and resumability is untouched. With false, the game is also marked not resumable
	 * and GameFinishTask runs asynchronously.
	 */
	public final synchronized void clearSavedGame(boolean checkSave) {
		if (!checkSave) {
			this.getPresidentApplication().setResumable(false);
		}
		this.getPresidentApplication().setGameCtrl(null);
		// -1 is written to "LastSavedCtrlTS" on both paths.
		this.setLongPref("LastSavedCtrlTS", -1L);
		if (!checkSave) {
			try {
				AsyncTaskUtils.executeAsyncTask(new GameFinishTask(this));
			} catch (final Exception e) {
				Log.e("PresActivity", "Cannot execute remove saved game", e);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		final PresidentGameView gameView = this.gameFragment.getGameView();
		// The menu is shown when there is no game view or when onPause recorded that the in-game
		// layout was absent. The pre-game dialog is reopened once if onPause had auto-closed it.
		if (gameView == null || this.getPreferences().getBoolean("finished", false)) {
			this.showMainMenu();
			if (PreGameDialog.class.getSimpleName().equals(this.autoClosedDialog)) {
				this.showMenuDialog();
				this.autoClosedDialog = null;
			}
		} else {
			// Passing null is fine here, because handleResume only touches its view argument when
			// there is no game view, and this branch has one.
			synchronized (gameView) {
				if (!this.resuming) {
					this.resuming = true;
					this.handleResume(null);
					this.resuming = false;
				}
			}
		}
		// Ad loading runs on a new thread started on every resume.
		new Thread(new BackupTask(this)).start();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Both launch paths clear resumed so that onStop can tell a launch from this activity
		// apart from the user leaving.
		this.resumed = false;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivity(Intent intent) {
		this.resumed = false;
		super.startActivity(intent);
	}

	/**
	 * Preloads the banner and interstitial ads for the given activity.
	 */
	private static final class BackupTask extends ActivityTask<Activity> {

		public BackupTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void runTask(Activity activity) {
			AdManager.loadBanner(activity);
			AdManager.loadInterstitial(activity);
		}

	}

	/**
	 * Posted by handleResume when no game view exists. It rebuilds a view from the controller
	 * restoreGame finds, then resumes play, or falls back to the menu.
	 */
	private static final class ResumeTask extends
			ActivityTask<PresidentActivity> {

		public ResumeTask(final PresidentActivity activity) {
			super(activity);
		}

		@Override
		protected final void runTask(final PresidentActivity activity) {
			// Does nothing if the in-game layout is already present or a view was attached in the
			// meantime.
			if (activity.findViewById(R.id.CarpetView) != null
					|| activity.getGameView() != null) {
				return;
			}
			final PresidentFragment game = activity.getGameFragment();
			restoreGame(activity, game, activity.getGameView());

			// A view is built only when restoreGame left a controller in the fragment.
			if (activity.getGameView() == null && activity.getGameCtrl() != null) {
				game.attachView(activity, new PresidentGameView(game, activity
						.getGameCtrl()));
			}

			if (activity.getGameView() == null) {
				activity.showMainMenu();
			} else {
				// The fragment's controller slot is cleared before resuming.
				game.setCtrl(null);
				activity.resumeGame();
			}
		}

		@Override
		protected final boolean requiresUiThread() {
			return true;
		}

	}
	
	/**
	 * Only request code 100 does any work; the other codes just mark the activity resumed.
	 */
	@Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		this.resumed = true;
        switch (requestCode) {
        case 100:
			try {
				// Tells the backup service that preferences changed. A failure is logged and
				// reported silently without stopping the rest.
				new BackupManager(this).dataChanged();
			} catch (final Exception e) {
				Log.e("PresActivity", "cannot backup preferences");
				ActionUtils.logError(new Exception(
						"[SILENT] Cannot backup prefs", e));
			}
			// A fullscreen change since onPause restarts the activity, and nothing after this
			// runs.
			if (this.getBooleanPref("fullscreen", false) != this.fullscreenWasOn) {
				super.restartActivity();
				return;
			}
			// Enabling the account while signed out starts sign-in through connectRunnable.
			// Disabling it while signed in disconnects and shows a toast.
			if (!this.getSocial().isSignedIn()
					&& !this.getSocial().isSigningIn()
					&& this.getBooleanPref("shouldUseGoogleAccount",
							false)
					&& PresidentAchievements.isPlayServicesAvailable(this)) {
				this.connectRunnable.run();
			} else if (this.getSocial().isSignedIn()
					&& !this.getBooleanPref("shouldUseGoogleAccount",
							false)) {
				try {
					this.getPresidentApplication().disconnectAchievements();
					Toast.makeText(this, "Disconnected from google account",
							Toast.LENGTH_SHORT).show();
				} catch (final Exception e) {
					Log.e("PresActivity", "Cannot stop achievement helper", e);
				}
			}
			// The options screen may report that it was opened from the pre-game dialog, and in
			// that case the dialog is reopened.
			if (intent != null
					&& PreGameDialog.class.getSimpleName().equals(
							intent.getStringExtra("originExtra"))) {
				this.showMenuDialog();
				this.autoClosedDialog = null;
			}	
        // Case 100 falls through into default, which only breaks.
        default:
        	break;
        }
    }
	
	@Override
	public final void restartActivity() {
		super.restartActivity();
	}

	/**
	 * Replaces the whole window content with the menu layout, so any in-game views are detached
	 * from the window.
	 */
	private void showMainMenu() {
		this.setContentView(R.layout.menu);
		this.getWindow().setBackgroundDrawable(null);
		ViewUtils.setStatusBarColorCompat(this.getWindow(),
				ViewUtils.getColorCompat(this, R.color.GreenStatusColor));
		final Button buttonResume = (Button) this.findViewById(R.id.Resume);
		if (buttonResume != null) {
			buttonResume.setText(R.string.backTogame);
			final PresidentGameView gameView = this.gameFragment.getGameView();
			// Resume is offered when the live controller has state, or when there is no view and
			// checkSavedGame does not return -1. In both cases the game is also marked resumable.
			if ((gameView != null && gameView.getGameCtrl() != null && !gameView
					.getGameCtrl().isClean())
					|| (gameView == null && GameStorage
							.checkSavedGame(this) != -1)) {
				this.getPresidentApplication().setResumable(true);
				buttonResume.setVisibility(View.VISIBLE);
			} else {
				buttonResume.setVisibility(View.GONE);
			}
		}
		final TextView versionName = (TextView) this
				.findViewById(R.id.app_version);
		versionName.setText(ActionUtils.getVersionName(this));
		this.checkVersionChanged();
		this.updateSocialButtons();
		this.setButtonsEnabled(true);
		// In landscape the button bar is horizontal when Resume is visible or on a phone-sized
		// screen. A gone Resume button then becomes INVISIBLE so it still takes up its slot.
		if (ScreenUtils.isLandscape(this)
				&& (this.findViewById(R.id.Resume) != null && this
						.findViewById(R.id.Resume).getVisibility() == View.VISIBLE
						|| !ScreenUtils.isTabletSized(this))) {
			((LinearLayout) this.findViewById(R.id.buttonBar))
					.setOrientation(LinearLayout.HORIZONTAL);
			if (this.findViewById(R.id.Resume) != null
					&& this.findViewById(R.id.Resume).getVisibility() != View.VISIBLE) {
				this.findViewById(R.id.Resume).setVisibility(View.INVISIBLE);
			}
		} else {
			((LinearLayout) this.findViewById(R.id.buttonBar))
					.setOrientation(LinearLayout.VERTICAL);
		}
		// Both percentages count across all filters (-1). For example, 3 president results out of
		// 12 rounds shows "25", and a zero count hides the line instead of dividing by zero.
		try {
			final double total = ((PresidentStatsDb) this.getStatsDb())
					.countTurns(-1, -1, -1);
			final double pres = ((PresidentStatsDb) this.getStatsDb())
					.countTurnsWithResult(-1, -1, -1, 0);
			final double wins = ((PresidentStatsDb) this.getStatsDb())
					.countGamesWonByPlayer(-1, -1, -1);
			final double finished = ((PresidentStatsDb) this.getStatsDb())
					.countFinishedGames(-1, -1, -1);
			final TextView statsView = (TextView) this.findViewById(R.id.presStats);
			if (total == 0) {
				statsView.setVisibility(View.GONE);
			} else {
				statsView.setVisibility(View.VISIBLE);
				statsView.setText(this.getString(
						R.string.mainMenuPresidentStats,
						formatPercent((pres * 100) / total)));
			}
			final TextView stats2 = (TextView) this.findViewById(R.id.winStats);
			if (finished == 0) {
				stats2.setVisibility(View.GONE);
			} else {
				stats2.setVisibility(View.VISIBLE);
				stats2.setText(this.getString(
						R.string.mainMenuWinStats,
						formatPercent((wins * 100) / finished)));
			}
		} catch (final Exception e) {
			Log.w("PresActivity", "Error managing social buttons", e);
		}
		// The banner is pinned bottom-centre. The bar, version and stats are lifted by the ad
		// height in dp (plus 10 dp for the texts) so the ad does not cover them. -1 is
		// RelativeLayout.TRUE for addRule.
		if (AdManager.hasAds()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
			if (this.findViewById(R.id.buttonBar) != null) {
				((RelativeLayout.LayoutParams) this
						.findViewById(R.id.buttonBar).getLayoutParams()).bottomMargin = ViewUtils
						.dpToPx(this, (int) AdManager.getAdHeight(this));
			}
			if (this.findViewById(R.id.app_version) != null) {
				((RelativeLayout.LayoutParams) this
						.findViewById(R.id.app_version).getLayoutParams()).bottomMargin = ViewUtils
						.dpToPx(this, (int) AdManager.getAdHeight(this) + 10);
			}
			if (this.findViewById(R.id.presStats) != null) {
				((ViewGroup.MarginLayoutParams) this.findViewById(R.id.presStats)
						.getLayoutParams()).bottomMargin = ViewUtils.dpToPx(
						this, (int) AdManager.getAdHeight(this) + 10);
			}
			AdManager.createAds(this,
					(ViewGroup) this.findViewById(R.id.MainContainer), params);
			AdManager.loadBanner(this);
		}
		this.trackScreen();
	}

	private void showGameLayout() {
		if (this.findViewById(R.id.CarpetView) == null) {
			this.setContentView(R.layout.ingame);
			this.getWindow().setBackgroundDrawable(null);
		}
	}

	public final PresidentGameView getGameView() {
		return this.gameFragment.getGameView();
	}

	/**
	 * Keeps at most two decimals with no grouping separator. For example, 200/3 formats as "66.67"
	 * and 1234.5 as "1234.5".
	 */
	private static String formatPercent(double d) {
		final DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setMaximumFractionDigits(2);
		return decimalFormat.format(d);
	}

	private void updateSocialButtons() {
		try {
			// Hiding share also swaps the quests icon to its current-state image while keep-open
			// is set.
			if (!this.getBooleanPref("activateShare", true)) {
				try {
					this.findViewById(R.id.share).setVisibility(View.GONE);
					if (this.isKeepOpen()) {
						((ImageView) this.findViewById(R.id.quests)).setImageResource(R.drawable.quests_current);
					}
				} catch (final Exception e1) {
					Log.w("PresActivity", "Error hiding share buttons", e1);
				}
			}
			// Social buttons are hidden outright when ads cannot be shown. Otherwise they are
			// plain when signed in and tinted grey when signed out.
			if (!ActionUtils.canShowAds(this)) {
				this.findViewById(R.id.achievements).setVisibility(View.GONE);
				this.findViewById(R.id.leaderboard).setVisibility(View.GONE);
				this.findViewById(R.id.quests).setVisibility(View.GONE);
				return;
			} else if (this.getSocial().isSignedIn()) {
				ViewUtils.clearImageTint((ImageView) this.findViewById(R.id.achievements));
				ViewUtils.clearImageTint((ImageView) this.findViewById(R.id.leaderboard));
				ViewUtils.clearImageTint((ImageView) this.findViewById(R.id.quests));
			} else {
				ViewUtils.tintImage((ImageView) this.findViewById(R.id.achievements), inactiveIconColor);
				ViewUtils.tintImage((ImageView) this.findViewById(R.id.leaderboard), inactiveIconColor);
				ViewUtils.tintImage((ImageView) this.findViewById(R.id.quests), inactiveIconColor);
			}
		} catch (final Exception e) {
			Log.w("PresActivity", "Error managing social buttons", e);
		}
	}

	@Override
	protected void onDestroy() {
		// The finally block clears the held controller even if the disconnect or the ad teardown
		// throws. The next instance then gets its controller from the fragment or from storage.
		super.onDestroy();
		try {
			this.getPresidentApplication().disconnectAchievements();
			Log.d("PresActivity", ">>>>>>>>>>> DESTROY ALL ADS !! <<<<<<<<<<<<<<");
			AdManager.destroyAllAds(this);
			PresidentFragment.hideDecorViews(this);
		} finally {
			this.getPresidentApplication().setGameCtrl(null);
		}
	}

	/**
	 * Always clears dialogOpen. A canceled dialog is marked for reopening only when automatic.
	 * When no dialog was stored, the marker is dropped.
	 */
	private void dismissDialog(final boolean automatic) {
		this.dialogOpen = false;
		if (this.currentDialog != null) {
			this.currentDialog.cancel();
			if (automatic) {
				this.autoClosedDialog = PreGameDialog.class.getSimpleName();
			}
		} else {
			this.autoClosedDialog = null;
		}
		this.currentDialog = null;
	}

	/**
	 * Holds the activity weakly so that a prompt keeping this runnable does not keep a destroyed
	 * activity alive. run does nothing once it has been collected.
	 */
	public static final class ConnectRunnable implements Runnable {
		private WeakReference<PresidentActivity> activityRef;
		public ConnectRunnable(final PresidentActivity presidentActivity) {
			this.activityRef = new WeakReference<PresidentActivity>(
					presidentActivity);
		}
	
		@Override
		public final void run() {
			final PresidentActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}
			// Being offline only shows a toast; sign-in and connect are still attempted.
			if (!ActionUtils.isOnline(activity)) {
				Toast.makeText(activity, R.string.notConnected,
						Toast.LENGTH_LONG).show();
			}
			activity.getSocial().signIn(activity);
			activity.getSocial().setListener(activity);
			activity.getSocial().connect(activity);
		}

	}

	/**
	 * An existing controller is force-finished asynchronously, and a new controller is built.
	 * Player 0 is human and players 1 to playersNo-1 are AI, each with its index as id. For
	 * example, playersNo 4 gives ids "0" to "3": one human and three AI. A value of 1 or less
	 * gives the human alone.
	 */
	public final void startNewGame(final PresidentGameRules presidentRules, final int playersNo) {
		final PresidentGameCtrl gameCtrl = this.getPresidentApplication().getGameCtrl();
		if (gameCtrl != null) {
			try {
				AsyncTaskUtils.executeAsyncTask(new ForceFinishTask(), this,
						this.getPresidentApplication().getGameCtrl());
			} catch (final Exception e) {
				Log.e("PresActivity", "Cannot execute force finish task", e);
			}
		}
		PresidentGameCtrl newContext = new PresidentGameCtrl();
		final List ctrlList = new ArrayList<>(playersNo);
		ctrlList.add(new HumanPresidentPlayerCtrl(new PresidentPlayer("0",
				"Human"), presidentRules, PlayerLabels.getPlayerStringRes(0)));
		for (int i = 1; i < playersNo; i++) {
			ctrlList.add(new PresidentAIPlayerCtrl(new PresidentPlayer(Integer
					.toString(i), "Player" + i), presidentRules, PlayerLabels
					.getPlayerStringRes(i)));
		}
		// The stats database is attached before startGame.
		newContext.setDbAdapter(this.getStatsDb());

		newContext.startGame("001", presidentRules, ctrlList);

		// The controller is published to the application holder before the view is attached.
		this.getPresidentApplication().setGameCtrl(newContext);
		// Cleared because the dialog that started the game may still be marked open, and that
		// would block handleStart and handleResume later.
		this.dialogOpen = false;

		this.gameFragment.attachView(this, new PresidentGameView(
				this.gameFragment, newContext));
		// The in-game layout is put in place before the view starts the game.
		this.showGameLayout();
		this.gameFragment.getGameView().startGame();
	}

	public final void loadGame(final String savedGame) {
		// Builds the controller from the saved string and shows it the same way startNewGame does,
		// without finishing any current game.
		final PresidentGameCtrl gameCtrl = GameLoader.parseGame(savedGame);

		this.getPresidentApplication().setGameCtrl(gameCtrl);
		this.gameFragment.attachView(this, new PresidentGameView(
				this.gameFragment, gameCtrl));
		this.showGameLayout();
		this.gameFragment.getGameView().startGame();
	}

	public static void restoreGame(final PresidentActivity activity, final PresidentFragment game,
			final PresidentGameView gameView) {
		// The source order is the controller held by getPresidentApplication(), then the fragment's, and
		// storage only when neither exists and the view has none.
		if (activity.getPresidentApplication().getGameCtrl() != null) {
			game.setCtrl(activity.getPresidentApplication().getGameCtrl());
		}
		PresidentGameCtrl restored = game.getCtrl();
		if (restored == null && (gameView == null || gameView.getGameCtrl() == null)) {
			restored = GameStorage.loadGameContext(activity);
			if (restored != null) {
				// Fewer than four player controllers is reported silently, but the game is still
				// used.
				if (restored.getCtrlList().size() < 4) {
					ActionUtils.logError(new Exception(
							"[SILENT] GAME CTRL Readen : not enough playerCtrl..."));
				}
				game.setCtrl(restored);
			}
		}
		if (restored != null) {
			try {
				// A controller from an older version is dropped from both holders, marked not
				// resumable and deleted from storage, and a centred toast explains why. If the
				// check throws, only the fragment's copy is cleared.
				if (restored.isCurrentVersion()) {
					activity.getPresidentApplication().setGameCtrl(restored);
				} else {
					game.setCtrl(null);
					activity.getPresidentApplication().setGameCtrl(null);
					activity.getPresidentApplication().setResumable(false);
					GameStorage.deleteSavedGame(activity, true);
					final Toast toast = Toast.makeText(activity,
							R.string.cannotResumePreviousVersionGame,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (final Exception e) {
				Log.e("PresActivity", "Error in check saved game version", e);
				game.setCtrl(null);
			}
		}
	}

	public void handleStart(View v) {
		if (this.dialogOpen) {
			return;
		}
		if (this.getBooleanPref("warnOnStartDialog", true)) {
			// checkSavedGame returns -1 when no game is stored. A live controller from the view,
			// or else from the application holder, takes precedence over storage.
			int choice = GameStorage.checkSavedGame(this);
			PresidentGameCtrl savedGame;
			if (this.gameFragment.getGameView() != null) {
				savedGame = this.gameFragment.getGameView().getGameCtrl();
			} else {
				savedGame = this.getPresidentApplication().getGameCtrl();
			}
			if (savedGame != null) {
				choice = savedGame.getGameRules().getWinType();
			}
			// The warning appears only when an unfinished game would be lost. The dialog is kept
			// in currentDialog so Back and onPause can cancel it.
			if ((savedGame != null && !savedGame.getGameContext()
					.isFinished()) || (savedGame == null && choice != -1)) {
				try {
					this.dialogOpen = true;
					final ModalDialog dialog = new GameStartedWarningDialog(this);
					dialog.setOnDismissListener(this);
					this.currentDialog = dialog;
					this.currentDialog.show();
				} catch (final Exception e) {
					Log.e("PresActivity", "Cannot open warn dialog", e);
				}
				return;
			}
		}
		// With the warning switched off or no unfinished game, the pre-game dialog opens directly.
		this.showMenuDialog();
	}

	public void handleResume(View v) {
		if (this.dialogOpen) {
			return;
		}
		// Buttons stay disabled until showMainMenu enables them again.
		this.setButtonsEnabled(false);
		PresidentGameView gameView = this.gameFragment.getGameView();
		// v must be the Resume button here, because its label changes to loading while ResumeTask
		// is posted.
		if (gameView == null) {
			((Button) v).setText(R.string.loading);
			this.getUiHandler().post(new ResumeTask(this));
		} else {
			// A playable view is paused before resumeGame resumes it through the fragment.
			if (gameView.canPlay() && gameView.getGameCtrl() != null) {
				this.gameFragment.pauseView(this);
			}
			this.resumeGame();
		}
	}

	public void handleShare(View v) {
		// The share popup drops below the share button, raised by 8 dp.
		this.getShareWindow().showAsDropDown(this.findViewById(R.id.share), 0,
				-ViewUtils.dpToPx(this, 8));
	}

	public void handleVersion(View v) {
		this.handleVersion(false);
	}

	@Override
	protected void handleVersion(final boolean firstTime) {
		String helpRoot = LanguageHelper.getLanguageCode();
		final String versionSummary = FeedbackUtils.getVersionName(this);
		// The version dialog gets the current language code and the feedback version string.
		// firstTime is passed through unchanged.
		this.showDialog(new VersionDialog(this, helpRoot, versionSummary, firstTime));
	}

	public final PresidentGameCtrl getGameCtrl() {
		// Returns the fragment's controller, which can differ from the one held by
		// getPresidentApplication(). It is null before onCreate.
		if (this.gameFragment != null) {
			return this.gameFragment.getCtrl();
		}
		return null;
	}

	protected final void resumeGame() {
		this.showGameLayout();
		try {
			// If resuming fails, the error is reported, the fragment's controller and view are
			// dropped, and the menu is shown through handleGoBack.
			this.gameFragment.resumeView(this);
		} catch (final Exception e) {
			Log.e("PresActivity", "Cannot resume game", e);
			ActionUtils.logError(e);
			this.gameFragment.setCtrl(null);
			this.gameFragment.releaseView(this);
			this.handleGoBack(null);
		}
	}

	public final void showMenuDialog() {
		// Stored so that Back and onPause can cancel it, with this activity as the dismiss
		// listener.
		this.dialogOpen = true;
		this.currentDialog = new PreGameDialog(this);
		this.currentDialog.setOnDismissListener(this);
		this.currentDialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		ViewUtils.clearDialogListeners(dialog);
		// currentDialog is cleared only if it is this dialog, because a newer one may already
		// have replaced it.
		if (dialog == this.currentDialog) {
			this.currentDialog = null;
		}
		this.dialogOpen = false;
	}

	private void setButtonsEnabled(boolean enabled) {
		try {
			// The menu buttons exist only in the menu layout, so nothing changes while the in-game
			// layout is shown.
			if (this.findViewById(R.id.StartButton) == null) {
				return;
			}
			this.findViewById(R.id.StartButton).setEnabled(enabled);
			this.findViewById(R.id.Resume).setEnabled(enabled);
			this.findViewById(R.id.Stats).setEnabled(enabled);
		} catch (final Exception e) {
			Log.e("PresActivity", "Cannot update buttons state", e);
		}
	}

	public void handleScoreMenuMore(View v) {
		// Opens the extra menu with argument 1 and the score background colour.
		this.handleMenuMore(v, 1, R.color.ScoreBackColor);
	}

	@Override
	protected final void onBuildMenu(LinearLayout menuLayout, int color) {
		// MenuBuilder fills the extra menu's layout with the given colour.
		MenuBuilder.addMenuButtons(this, menuLayout, color);
	}

	public final void exportGame() {
		final PresidentGameView gameView = this.gameFragment.getGameView();
		if (gameView != null && gameView.getGameCtrl() != null) {
			// Only a view that has a controller can be exported.
			FeedbackUtils.showCommentDialog(this, gameView.getGameCtrl());
		}
	}

	public void handleShowStats(View view) {
		try {
			// An interstitial is requested before the stats screen opens. Either failure is
			// logged.
			AdManager.showInterstitial(this);
			this.startActivity(new Intent(this,
					PresidentStatsActivity.class));
		} catch (final Exception e) {
			Log.e("PresActivity", "Cannot show stats", e);
		}
	}

	public void handleAchievements(View view) {
		PresidentAchievements helper = this.getSocial();
		if (helper != null) {
			// With a sign-in or the account preference on, achievements open directly. Otherwise
			// the user gets a sign-in prompt that runs connectRunnable.
			if (helper.isSignedIn()
					|| this.getBooleanPref("shouldUseGoogleAccount",
							false)) {
				this.trackScreen();
				helper.showAchievements(this);
			} else {
				helper.showSignInPrompt(true, this.connectRunnable);
			}
		}
	}

	public void handleLeaderboard(View view) {
		PresidentAchievements helper = this.getSocial();
		if (helper != null) {
			// Uses the same gate as achievements, then opens the leaderboard screen.
			if (helper.isSignedIn()
					|| this.getBooleanPref("shouldUseGoogleAccount",
							false)) {
				this.trackScreen();
				this.startActivity(new Intent(this,
						PresidentLeaderBoardActivity.class));
			} else {
				helper.showSignInPrompt(true, this.connectRunnable);
			}
		}
	}

	public void handleQuests(View view) {
		PresidentAchievements helper = this.getSocial();
		if (helper != null) {
			// Behind the same gate, quests are no longer shown. Keep-open is cleared and the
			// buttons are refreshed, so the quests icon swap stops applying.
			if (helper.isSignedIn()
					|| this.getBooleanPref("shouldUseGoogleAccount",
							false)) {
				this.trackScreen();
				this.getSocial();
				Log.d("GoogleAPI", ">>> DEPRECAtED QUESTS");
				super.clearKeepOpen();
				this.updateSocialButtons();
			} else {
				helper.showSignInPrompt(true, this.connectRunnable);
			}
		}
	}

	public void handleOptions(View v) {
		PresOptionsUtils.openPreferences(this, null, null);
	}

	public static void resetStatics() {
	}

	private boolean hasDeclinedSignIn() {
		// GoogleAccountDialog's "no" clears the ask flag.
		return !this.getBooleanPref("askShouldUseGoogleAccount", true);
	}

	private void trackScreen() {
	}

	public final void prepareMoreApps() {
	}

	public final UsageStats getUsageStats() {
		// Counts rounds across all filters (-1). The stats database must be a PresidentStatsDb.
		return new UsageStats(((PresidentStatsDb) this.getStatsDb()).countTurns(-1, -1, -1));
	}

	/** Usage measured in rounds played. */
	public static final class UsageStats {
		/**
		 * Holds the round count as a float, so counts above 2^24 are rounded to the nearest
		 * representable value.
		 */
		private final float usageScore;

		UsageStats(final long rounds) {
			this.usageScore = rounds;
		}

		public float getUsageScore() {
			return this.usageScore;
		}
	}

	public final void dismissNotification() {
		// The popup field is reset only when it was showing. A popup that is not showing stays
		// referenced.
		if (this.notificationPopup != null && this.notificationPopup.isShowing()) {
			ActionUtils.logCrashData("QuestNotif", "CloseDialog");
			this.notificationPopup.dismiss();
			this.notificationPopup = null;
		}
	}

	@Override
	public final void onConnected() {
	}

	@Override
	public final void onConnectionChanged() {
		// Connection callbacks may arrive off the UI thread, so the button refresh is posted to
		// it.
		this.runOnUiThread(new LayoutTask(this));
	}
	
	/**
	 * Refreshes the social buttons for the activity held by the task.
	 */
	private static final class LayoutTask extends ActivityTask<PresidentActivity> {
		public LayoutTask(final PresidentActivity activity) {
			super(activity);
		}

		@Override
		protected final void runTask(final PresidentActivity activity) {
			activity.updateSocialButtons();
		}

		@Override
		protected final boolean requiresUiThread() {
			return true;
		}
	}

}
