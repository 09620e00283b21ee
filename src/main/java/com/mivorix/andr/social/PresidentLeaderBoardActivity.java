/*
 * Shows a Google Play Games leaderboard picked from two spinners, one for the board and one for
 * the social collection, and highlights the signed-in player's row and scrolls to it. onStart
 * builds the layout and an optional ad banner. onResume drives sign-in, and once sign-in succeeds
 * RestoreSelectionTask reloads the board and spinner positions saved in preferences.
 * loadLeaderboard records the selection, clears the rows and starts an asynchronous score request;
 * ScoresCompleteListener then calls onScoresLoaded, which drops replies for a board no longer
 * selected, fills scoreRows through buildScoreRow and refreshes LeaderboardAdapter. The leaving
 * flag, set on back, makes later onStart and onResume calls skip setup and finish instead.
 */
package com.mivorix.andr.social;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtavik.library.common.ActivityTask;
import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.common.gapi.LeaderboardEntry;
import com.valtavik.library.common.gapi.listener.SignInListener;
import com.valtavik.library.view.HtmlDialog;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mivorix.andr.AbstractPresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.AdviceTableBuilder;
import com.mivorix.andr.social.tag.Tag;
import com.mivorix.andr.social.tag.TagV1;
import com.mivorix.andr.social.tag.TagV2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PresidentLeaderBoardActivity extends AbstractPresidentActivity implements AdapterView.OnItemSelectedListener, SignInListener {

	/**
	 * Key passed to AdManager.showLowPriorityInterstitial when the user leaves, naming this screen
	 * to the ad logic.
	 */
	public static String screenKey = "LEADERBOARD";

	/**
	 * Current board and social collection. -1 means nothing is loaded, so the first
	 * loadLeaderboard call for any real position is never skipped as unchanged.
	 */
	private int selectedLeaderboard = -1;
	private int selectedSocialType = -1;
	/**
	 * Set when a request starts and read in onScoresLoaded to log how long the board took to
	 * build.
	 */
	private long requestTime;
	private ListView scoreList;
	/**
	 * Rows shown by scoreAdapter, one map per player, keyed by the adapter's from names plus "me"
	 * and "playerIconURI". Each load replaces it with a new list, and ScrollToMeTask reads it.
	 */
	private List<Map<String, String>> scoreRows;
	private SimpleAdapter scoreAdapter;
	private Spinner leaderboardSpinner;
	private Spinner socialTypeSpinner;
	/**
	 * Cleared on each load; a row is appended after the top scores only when this is set.
	 */
	private LeaderboardScore playerScore;
	private ImageManager imageManager;
	private View infoMessageView;
	/**
	 * Set by handleGoBack. Once it is true, onStart skips building the screen and onResume
	 * finishes the activity, which closes the screen after an interstitial shown on back is
	 * dismissed.
	 */
	private boolean leaving;

	@Override
	protected void onStart() {
		super.onStart();
		// When the activity comes back from an interstitial shown on back, nothing is built,
		// because onResume will finish it.
		if (!leaving) {
			applyOrientationPreference();
			getSocial().connect(this);
			AdManager.loadInterstitial(this);
			getGameTracker();
			setContentView(R.layout.leaderboard);
			if (AdManager.hasAds()) {
				// Small screens in landscape get no banner and keep the full height for the list.
				// Otherwise the banner is pinned to the bottom, and the list and info widget get a
				// bottom margin of the same pixel height so no row sits under the ad.
				if (ScreenUtils.isLandscape(this) && !ScreenUtils.isLargeScreen(this)) {
					// pas de bannière en petit landscape
				} else {
					int bannerHeight = ViewUtils.dpToPx(this, (int) AdManager.getAdHeight(this));
					RelativeLayout.LayoutParams ruleBanner = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
					ruleBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					ruleBanner.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					AdManager.createAds(this, (ViewGroup) findViewById(R.id.leaderboardView), ruleBanner);

					((RelativeLayout.LayoutParams) findViewById(R.id.leaderboardContent).getLayoutParams()).bottomMargin = ViewUtils
							.dpToPx(this, (int) AdManager.getAdHeight(this));

					((RelativeLayout.LayoutParams) findViewById(R.id.leaderboardInfoMessageWidget).getLayoutParams()).bottomMargin = bannerHeight;

				}
				AdManager.loadBanner(this);
			}
			leaderboardSpinner = (Spinner) findViewById(R.id.leaderboardChoice);
			socialTypeSpinner = (Spinner) findViewById(R.id.socialTypeChoice);
			scoreList = (ListView) findViewById(R.id.leaderboardContent);

			// Both spinners share this activity as their listener, and onItemSelected tells them
			// apart by view id.
			leaderboardSpinner.setOnItemSelectedListener(this);
			ArrayAdapter<CharSequence> chatAdapter;

			// Before Honeycomb the platform spinner item layout is used; later versions use
			// title_spinner. Both read R.array.leaderboards, whose positions are the indexes given
			// to getLeaderboardId.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				chatAdapter = ArrayAdapter.createFromResource(this, R.array.leaderboards,
						android.R.layout.simple_spinner_item);
			} else {
				chatAdapter = ArrayAdapter.createFromResource(this, R.array.leaderboards, R.layout.title_spinner);
			}

			chatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			leaderboardSpinner.setAdapter(chatAdapter);

			socialTypeSpinner.setOnItemSelectedListener(this);

			infoMessageView = findViewById(R.id.leaderboardInfoMessageWidget);
		}
	}

	@Override
	public final void onSignInFailed() {
		// The listener is removed on failure too, and the screen keeps whatever message it last
		// showed.
		getSocial().removeListener(this);
	}

	@Override
	public final void onSignInSucceeded() {
		// Reached from the sign-in callback and directly from onResume. Posting the restore to the
		// UI thread keeps the spinner and list changes on the main thread.
		getSocial().removeListener(this);
		// restaure l'état
		runOnUiThread(new RestoreSelectionTask(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forgetting the selection here makes the reload after resume request the board again
		// instead of skipping it as unchanged.
		selectedLeaderboard = -1;
		selectedSocialType = -1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through handleGoBack so the interstitial logic runs; returning true stops the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			handleGoBack(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void handleGoBack(View v) {
		// ferme l'écran au retour
		leaving = true;
		// Finishes at once when AdManager handles the back press, when no low-priority
		// interstitial is shown, or when ads are off. Otherwise the interstitial is on screen, and
		// onResume finishes the activity after it closes because leaving is already true.
		if (AdManager.handleBackPress(this) || !AdManager.showLowPriorityInterstitial(this, screenKey)
				|| !AdManager.hasAds()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The leaving check comes first, so a screen that is closing never starts a sign-in.
		if (leaving) {
			finish();
			return;
		} else if (getSocial().isSignedIn()) {
			onSignInSucceeded();
		} else if (getSocial().isSigningIn()) {
			getSocial().setListener(this);
			showInfoResource(R.string.waitForSignin, true);
		} else if (getBooleanPref("shouldUseGoogleAccount", false)
				|| !getBooleanPref("askShouldUseGoogleAccount", true)) {
			if (getSocial() != null) {
				getSocial().connect(this);
				getSocial().setListener(this);
			}
		} else {
			ConnectTask task = new ConnectTask(this);
			getSocial().requestSignIn(false, task);
		}
	}

	/** Retourne le nombre de meilleurs scores à afficher */
	private int topScoreCount() {
		// Defaults to 10 when the preference is unset. The value is both the number of top scores
		// requested and the threshold used in onScoresLoaded.
		return getIntPrefOrDefault("topScoreNumber", 10);
	}

	private void showInfoResource(int resource, boolean isWait) {
		showInfoMessage(getText(resource), isWait);
	}

	private void showInfoMessage(CharSequence title, boolean isWait) {
		// The text view is looked up each time; when the layout lacks it, the message is dropped
		// without error.
		if (findViewById(R.id.leaderboardInfoMessageText) != null) {
			((TextView) findViewById(R.id.leaderboardInfoMessageText)).setText(title);
			findViewById(R.id.leaderboardInfoMessageIcon).setVisibility(isWait ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Synchronized with onScoresLoaded, so a new selection cannot replace scoreRows and the
	 * selection while a reply is filling them.
	 */
	protected final synchronized void loadLeaderboard(int aLeaderboard, int aSocialType) {
		// For example, a spinner reporting the position already loaded returns here with no
		// request and no change on screen.
		if (aLeaderboard == selectedLeaderboard && selectedSocialType == aSocialType) {
			// ne rien faire s'il n'y a pas de changement
			return;
		}

		// onDestroy sets leaderboardSpinner to null, so this check stops requests once the screen
		// is gone.
		if (leaderboardSpinner == null) {
			// ne plus rien faire si on quitte l'écran
			return;
		}

		selectedLeaderboard = aLeaderboard;
		selectedSocialType = aSocialType;

		showInfoResource(R.string.waitLeaderboard, true);
		// efface l'écran
		showLoading(true);
		// Saved so RestoreSelectionTask can select the same board and collection again after
		// sign-in or a return to the screen.
		setIntPref("selectedLeaderboard", selectedLeaderboard);
		setIntPref("selectedSocialType", selectedSocialType);
		requestTime = System.currentTimeMillis();
		playerScore = null;
		// A new list and adapter on each load drop the previous board's rows.
		scoreRows = new ArrayList<Map<String, String>>();
		scoreAdapter = new LeaderboardAdapter(this, scoreRows, R.layout.leaderboard_list_item, new String[] { "playerPosition", "playerName",
				"playerScore", "playerScoreDetail" }, new int[] { R.id.playerPosition, R.id.playerName, R.id.playerScore, R.id.playerScoreDetail });
		scoreList.setAdapter(scoreAdapter);
		// A null id shows NoLeaderboard without any request. A false return from
		// requestLeaderboardScores means the request never started, and ErrorLeaderboard is shown.
		String leaderboardId = getLeaderboardId(selectedLeaderboard);
		if (leaderboardId != null) {
			if (!getSocial().requestLeaderboardScores(new ScoresCompleteListener(this), leaderboardId, topScoreCount())) {
				// n'a pas pu lancer la requête des scores
				Log.e("BeloteLB", ">>>> Cannot request leaderboard");
				showInfoResource(R.string.ErrorLeaderboard, false);
			}
		} else {
			showInfoResource(R.string.NoLeaderboard, false);
		}

	}

	/**
	 * Runs on the UI thread after sign-in succeeds. It reads the selection saved by
	 * loadLeaderboard, loads that board and moves both spinners to match.
	 */
	private static final class RestoreSelectionTask extends ActivityTask {
		public RestoreSelectionTask(PresidentLeaderBoardActivity activity) {
			super(activity);
		}

		@Override
		protected final boolean shouldRun() {
			return true;
		}

		@Override
		protected final void runTask(Activity activity) {
			PresidentLeaderBoardActivity lbActivity = (PresidentLeaderBoardActivity) activity;
			int selLeaderboard = lbActivity.getIntPref("selectedLeaderboard");
			int selSocial = lbActivity.getIntPref("selectedSocialType");

			// Loading first stores the selection, so the onItemSelected calls that setSelection
			// triggers match it and are ignored. A board whose request failed before sign-in is
			// requested again.
			lbActivity.selectedLeaderboard = -1;
			lbActivity.loadLeaderboard(selLeaderboard, selSocial);
			if (lbActivity.leaderboardSpinner != null) {
				lbActivity.leaderboardSpinner.setSelection(selLeaderboard);
			}
			if (lbActivity.socialTypeSpinner != null) {
				lbActivity.socialTypeSpinner.setSelection(selSocial);
			}
		}
	}

	public void handleHelp(View view) {
		String lang = LanguageHelper.getLanguage();

		String title = getString(R.string.helpDialog, getString(R.string.app_name));

		HtmlDialog dialog = new HtmlDialog(this, "file:///android_asset/" + lang + "/help/leaderboard.html",
				AdviceTableBuilder.getThemeResId(false), true, title);
		showDialog(dialog);
		getGameTracker();
	}

	/**
	 * Maps a spinner position to a leaderboard id. Positions 1 to 6 are resolved by name through
	 * PresidentBestScores, so this order must match R.array.leaderboards.
	 */
	private static String getLeaderboardId(int aLeaderboard) {
		switch (aLeaderboard) {
		case 0:
			return "YOUR_LEADERBOARD_ID";
		case 1:
			return PresidentBestScores.getLeaderboardId("CLASSIC");
		case 2:
			return PresidentBestScores.getLeaderboardId("NUM_CARDS");
		case 3:
			return PresidentBestScores.getLeaderboardId("CARD_VALUES");
		case 4:
			return PresidentBestScores.getLeaderboardId("POKER");
		case 5:
			return PresidentBestScores.getLeaderboardId("SUM_SCORE");
		case 6:
			return PresidentBestScores.getLeaderboardId("NUM_GAMES");
		default:
			return "";
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner that changed supplies its new position and the other value is kept; before
		// any load, the kept value is still -1.
		switch (parent.getId()) {
		case R.id.leaderboardChoice:
			loadLeaderboard(position, selectedSocialType);
			break;
		case R.id.socialTypeChoice:
			loadLeaderboard(selectedLeaderboard, position);
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected final void onBuildMenu(LinearLayout menu, int nflags) {
		// The menu items get runnables that hold only a weak reference, so they do nothing once
		// the activity has been collected.
		menu.addView(createMenuItem(R.string.options, new OptionsRunnable(this)));
		menu.addView(createMenuItem(R.string.help, new HelpRunnable(this)));
	}

	/**
	 * Respects the showPlayerIcons preference, which defaults to true. The ImageManager is created
	 * lazily because onStop discards it, and load errors are only logged so one bad icon does not
	 * break the list.
	 */
	private void loadPlayerIcon(Uri iconUri, ImageView imageView) {
		if (getBooleanPref("showPlayerIcons", true)) {
			if (imageManager == null) {
				imageManager = ImageManager.create(this);
			}
			try {
				imageManager.loadImage(imageView, iconUri);
			} catch (Exception e1) {
				Log.w("BeloteLB", "Cannot load image : " + e1.getMessage());
			}
		}
	}

	/**
	 * true hides the list, separator and rank and shows the info message; false does the reverse.
	 * It is used while waiting and also to keep the list hidden after a failed load.
	 */
	private void showLoading(boolean loading) {
		if (loading) {
			ViewUtils.setViewVisibility(infoMessageView, View.VISIBLE);
			ViewUtils.setViewVisibility(scoreList, View.GONE);
			ViewUtils.setViewVisibility(findViewById(R.id.separator), View.GONE);
			ViewUtils.setViewVisibility(findViewById(R.id.rank), View.GONE);
		} else {
			ViewUtils.setViewVisibility(infoMessageView, View.GONE);
			ViewUtils.setViewVisibility(scoreList, View.VISIBLE);
			ViewUtils.setViewVisibility(findViewById(R.id.separator), View.VISIBLE);
			ViewUtils.setViewVisibility(findViewById(R.id.rank), View.VISIBLE);
		}
	}

	/**
	 * Called through ScoresCompleteListener. It is synchronized with loadLeaderboard and fills
	 * whatever scoreRows and adapter are current.
	 */
	public final synchronized void onScoresLoaded(boolean result, LeaderboardsClient.LeaderboardScores scores) {
		boolean success = result;
		try {
			if (result) {
				Leaderboard data = scores.getLeaderboard();

				// A reply for a board that is no longer selected is ignored. Because of the
				// return, the error message after the try is skipped, while the finally block
				// still releases the buffer.
				if (!getLeaderboardId(selectedLeaderboard).equals(data.getLeaderboardId())) {
					// le leaderboard n'est plus le bon, attendre la prochaine
					// requête
					return;
				}

				ImageView iconView = (ImageView) findViewById(R.id.leaderboardIcon);
				loadPlayerIcon(data.getIconImageUri(), iconView);

				String playerId = getSocial().getPlayerId();
				// The layout may lack the rank view. When present, it starts as "-" and is
				// replaced once the player's row is found.
				boolean hasRank = findViewById(R.id.rank) != null;
				if (hasRank) {
					((TextView) findViewById(R.id.rank)).setText(getString(R.string.leaderboardRank, "-"));
				}
				boolean hasMe = false;
				// Each returned score becomes one row, in the order the service returns them. The
				// row whose holder id equals the signed-in player's id also sets the rank text.
				for (LeaderboardScore s : scores.getScores()) {
					scoreRows.add(buildScoreRow(playerId, s));
					if (s.getScoreHolder() != null && hasRank && playerId != null && playerId.equals(s.getScoreHolder().getPlayerId())) {
						((TextView) findViewById(R.id.rank)).setText(getString(R.string.leaderboardRank, s.getDisplayRank()));
						hasMe = true;
					}
				}
				// If the player is not among the rows, one row is built from the first variant
				// matching the selected social type (0 or 1) with positive getPlayerRank() and d().
				if (!hasMe) {
					// Si le joueur n'est pas dans la liste, il faut chercher son score
					for (LeaderboardVariant v : data.getVariants()) {
						if ((v.getCollection() == 1 && selectedSocialType == 1)
								|| (v.getCollection() == 0 && selectedSocialType == 0)) {
							if (v.getPlayerRank() > 0 && v.d() > 0) {
								LeaderboardEntry s = new LeaderboardEntry(v, getSocial()
										.getCurrentPlayer());
								scoreRows.add(buildScoreRow(playerId, s));
								if (hasRank) {
									((TextView) findViewById(R.id.rank)).setText(getString(
											R.string.leaderboardRank, v.getDisplayPlayerRank()));
								}
								// Only the first matching variant adds a row.
								break;
							}
						}
					}
				}
				// The stored score is appended only when its getRawScore() exceeds the top count, e.g. 11 or
				// more with the default of 10.
				if (playerScore != null && playerScore.getRawScore() > topScoreCount()) {
					scoreRows.add(buildScoreRow(playerId, playerScore));
				}
				long endTime = System.currentTimeMillis() - requestTime;
				Log.i("BeloteLB", "Creating leaderboard took ..." + endTime + "ms");
				// One notification after all rows are added refreshes the list once. The list is
				// then shown, and ScrollToMeTask is posted so it runs after the list has laid out
				// the new rows.
				scoreAdapter.notifyDataSetChanged();
				// affiche les scores
				showLoading(false);
				if (scoreList != null) {
					scoreList.post(new ScrollToMeTask(scoreList, this));
				}
				success = true;
			}
		} catch (Exception error) {
			success = false;
			Log.e("BeloteLB", "Cannot load scores", error);
		} finally {
			// Runs on every exit, including the stale-board return, so the score buffer is
			// released once.
			if (scores != null) {
				scores.release();
			}
		}
		// Covers both a failed request and an exception while building rows. The message shows the
		// raw result flag, and the list stays hidden.
		if (!success) {
			showInfoMessage((CharSequence) ("Erreur téléchargement classement : " + result), false);
			showLoading(true);
		}
	}

	/**
	 * Builds one adapter row. "me" is set only when the holder id matches playerId, and
	 * "playerIconURI" only when an icon exists, so LeaderboardAdapter shows the default image for
	 * the other rows.
	 */
	private Map<String, String> buildScoreRow(String playerId, LeaderboardScore s) {
		Map<String, String> item = new HashMap<String, String>();
		if (s.getScoreHolder() != null && playerId != null && playerId.equals(s.getScoreHolder().getPlayerId())) {
			// Ajoute une marque de surlignement pour mon score
			item.put("me", "true");
		}
		if (s.getScoreHolderIconImageUri() != null) {
			item.put("playerIconURI", s.getScoreHolderIconImageUri().toString());
		}
		item.put("playerPosition", s.getDisplayRank());
		item.put("playerName", s.getScoreHolderDisplayName());

		StringBuilder scoreText = new StringBuilder(s.getDisplayScore());
		StringBuilder scoreDetailText = new StringBuilder();
		String tagString = s.getScoreTag();
		// The tag format is chosen by prefix: a tag starting with "V2" goes to TagV2, any other
		// non-null tag goes to TagV1, and a null tag adds no detail text.
		Tag tag = tagString == null ? null : (tagString.startsWith("V2") ? TagV2.parse(tagString) : TagV1
				.parse(tagString));
		if (tag != null) {
			scoreDetailText.append(getString(R.string.leaderboardScoreDetail, "" + tag.getGroup(), "" + tag.getSlot()));
			// The date from the tag is appended after " - " when the score has a positive rank or
			// the tag timestamp is positive; otherwise the display score is shown alone.
			if (s.getRank() > 0) {
				scoreText.append(" - ").append(formatDuration(tag.getTimestamp()));
			} else if (tag.getTimestamp() > 0) {
				scoreText.append(" - ").append(formatDuration(tag.getTimestamp()));
			}
		}
		item.put("playerScore", scoreText.toString());
		item.put("playerScoreDetail", scoreDetailText.toString());
		return item;
	}

	/**
	 * Formats the value as a numeric date with the year, using the application context.
	 */
	private String formatDuration(long seconds) {
		return DateUtils.formatDateTime(getPresidentApplication(), seconds, DateUtils.FORMAT_NUMERIC_DATE
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (getSocialHelper(false) != null) {
			getSocial().stopGameServices(this);
			getSocial().removeListener(this);
		}
		// Dropped when the screen stops; loadPlayerIcon creates a new one on next use.
		imageManager = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSocial().signOutActivity(this);
		// Detaches the listener and adapter and nulls the spinner; loadLeaderboard checks for that
		// null to ignore selections that arrive after destruction.
		leaderboardSpinner.setOnItemSelectedListener(null);
		leaderboardSpinner.setAdapter(null);
		leaderboardSpinner = null;
		ViewUtils.removeViewSafely((View) findViewById(R.id.leaderboardView));
	}

	/** Tâche de connection. */
	public final static class ConnectTask extends ActivityTask {
		public ConnectTask(PresidentLeaderBoardActivity activity) {
			super(activity);
		}

		/**
		 * Callback given to requestSignIn in onResume. It signs in, connects and registers the
		 * activity, so onSignInSucceeded can restore the saved board.
		 */
		@Override
		protected final void runTask(Activity activity) {
			final PresidentLeaderBoardActivity lbAct = (PresidentLeaderBoardActivity) activity;
			lbAct.getSocial().signIn(lbAct);
			lbAct.getSocial().connect(lbAct);
			lbAct.getSocial().setListener((SignInListener) lbAct);
		}
	}

	private static final class HelpRunnable implements Runnable {
		/** Activité courante -- réference faible. */
		WeakReference<PresidentLeaderBoardActivity> activityRef;

		public HelpRunnable(PresidentLeaderBoardActivity act) {
			activityRef = new WeakReference<PresidentLeaderBoardActivity>(act);
		}

		@Override
		public final void run() {
			final PresidentLeaderBoardActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleHelp(null);
			}
		}
	}

	private static final class OptionsRunnable implements Runnable {
		/** Activité courante -- réference faible. */
		WeakReference<PresidentLeaderBoardActivity> activityRef;

		public OptionsRunnable(PresidentLeaderBoardActivity act) {
			activityRef = new WeakReference<PresidentLeaderBoardActivity>(act);
		}

		@Override
		public final void run() {
			final PresidentLeaderBoardActivity activity = activityRef.get();
			if (activity != null) {
				activity.getSocial().showOptions(activity);
			}
		}
	}

	/**
	 * Unwraps the task result and forwards it together with the success flag; nothing happens if
	 * the activity has been collected.
	 */
	private static final class ScoresCompleteListener implements OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>> {

		/** Activité - réference faible */
		private WeakReference<PresidentLeaderBoardActivity> activityRef;

		public ScoresCompleteListener(PresidentLeaderBoardActivity act) {
			super();
			this.activityRef = new WeakReference<PresidentLeaderBoardActivity>(act);
		}

		@Override
		public final void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> res) {
			PresidentLeaderBoardActivity activity = activityRef.get();
			if (activity != null) {
				activity.onScoresLoaded(res.isSuccessful(), res.getResult().get());
			}
		}
	}

	/** Adapteur qui surligne la ligne du joueur courant */
	private static final class LeaderboardAdapter extends SimpleAdapter {
		/** Réference faible vers l'activité. */
		private WeakReference<PresidentLeaderBoardActivity> activityRef;

		/**
		 * Resolved once from R.color.LineSelectColor in the constructor.
		 */
		private int highlightColor;

		public LeaderboardAdapter(PresidentLeaderBoardActivity activity, List<? extends Map<String, ?>> leaderboard, int resource,
				String[] from, int[] to) {
			super(activity, leaderboard, resource, from, to);
			activityRef = new WeakReference<PresidentLeaderBoardActivity>(activity);
			highlightColor = ViewUtils.getColorCompat(activity, R.color.LineSelectColor);
		}

		@SuppressWarnings("unchecked")
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so both branches below set the background and the icon every
			// time. Otherwise a reused view would keep the previous player's highlight or picture.
			ViewGroup view = (ViewGroup) super.getView(position, convertView, parent);

			PresidentLeaderBoardActivity activity = activityRef.get();
			if (activity != null) {
				Map<String, String> item = (Map<String, String>) getItem(position);
				if (item.get("me") != null) {
					view.setBackgroundColor(highlightColor);
				} else {
					ViewUtils.setBackgroundCompat(view, null);
				}
				if (item.get("playerIconURI") != null) {
					Uri playerIconURI = Uri.parse(item.get("playerIconURI"));
					activity.loadPlayerIcon(playerIconURI, (ImageView) view.findViewById(R.id.playerIcon));
				} else {
					((ImageView) view.findViewById(R.id.playerIcon)).setImageResource(R.drawable.user_image);
				}
			}

			return view;
		}
	}

	/** Fait défiler la liste jusqu'à la ligne du joueur courant */
	private final static class ScrollToMeTask extends ActivityTask {
		/** Réference faible sur la liste. */
		private WeakReference<ListView> listRef;

		public ScrollToMeTask(ListView aList, PresidentLeaderBoardActivity act) {
			super(act);
			listRef = new WeakReference<ListView>(aList);
		}

		@Override
		protected final void runTask(Activity activity) {
			// Finds the first "me" row; when there is none, the list does not scroll.
			final PresidentLeaderBoardActivity beloteLeaderboardActivity = (PresidentLeaderBoardActivity) activity;
			final ListView list = listRef.get();
			if (list != null) {
				int pos = -1;
				if (!beloteLeaderboardActivity.scoreRows.isEmpty()) {
					int count = 0;
					for (Map<String, String> item : beloteLeaderboardActivity.scoreRows) {
						if (item.get("me") != null) {
							pos = count;
							break;
						}
						++count;
					}
				}
				if (pos >= 0) {
					// Leaves a few rows visible above the player's row: row 10 selects 6 in
					// portrait and 7 in landscape. Any row below 4 selects the top, which keeps
					// the index from going negative.
					int offset = ScreenUtils.isLandscape(list.getContext()) ? 3 : 4;
					list.setSelection(pos < 4 ? 0 : pos - offset);
				}
			}
		}
	}
}
