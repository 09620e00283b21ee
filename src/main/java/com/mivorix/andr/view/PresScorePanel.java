/*
 * Builds and refreshes the end-of-round score screen of a President card game. The screen has a
 * table with one row per played round, a statistics page, two line graphs of rank and cumulative
 * score, and a bottom slot for the banner ad. Most of the work happens when the panel itself
 * becomes visible: it rebinds listeners, loads the per-graph hidden-player lists from shared
 * preferences once, fills the header and round list from the controller's point manager, then
 * recomputes statistics and redraws both graphs. The two content pages are inflated lazily on
 * first tab selection, and the stats rows are created only then, so updateStats has nothing to
 * fill until the stats page exists. Clicks switch tabs, trigger round-end choices, open the fold
 * history, toggle the points advice, show rating prompts and rename players; the busy and
 * foldOpening flags block repeated presses until the panel is shown again or refresh runs.
 */
package com.mivorix.andr.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.SwipeGestureListener;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.valtavik.president.ctrl.PresidentPointManager;
import com.valtavik.president.model.Advice;
import com.valtavik.president.model.PresidentGameRound;
import com.valtavik.president.model.PresidentGameRules;
import com.valtavik.president.model.PresidentGameStat;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.AdviceTableBuilder;
import com.mivorix.andr.async.GameStorage;
import com.mivorix.andr.async.PlayerLabels;
import com.mivorix.andr.history.PresidentFoldHistoryActivity;
import com.mivorix.andr.view.dialog.PlayerNameDialog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RelativeLayout that is its own click and focus listener for the tabs, buttons and player
 * titles; legend items get their own LegendClickListener instead.
 */
public class PresScorePanel
	extends RelativeLayout
	implements View.OnClickListener, View.OnFocusChangeListener
{

	/**
	 * Set from outside through setFinished. When true, the fold and replay buttons are hidden, the
	 * portrait button bar weight becomes 1, and close clicks reach handleRoundEndChoice even when
	 * screen.canPlay() is false.
	 */
	private boolean finished;
	/**
	 * Taken from the hosting PresidentActivity in attach; it stays null under any other context,
	 * and several methods then return early.
	 */
	private PresidentGameView screen;

	/**
	 * Only ever detached and cleared by removePageView, which runs on hide and before each button
	 * action.
	 */
	private View pageView = null;

	/**
	 * True while the points advice table is expanded; pointsMessageHelp clicks toggle it and
	 * hideAdvice clears it.
	 */
	private boolean adviceShown = false;

	/**
	 * Player indexes (0 to 6) left out of the position graph; stored as a comma-separated
	 * preference and rewritten by LegendClickListener on each toggle.
	 */
	private List<Integer> hiddenGraphPositions = null;
	/**
	 * Same as hiddenGraphPositions, but for the cumulative score graph and its own preference key.
	 */
	private List<Integer> hiddenGraphScores = null;

	/**
	 * One swipe listener shared by the round list and the inflated content pages, so a swipe
	 * anywhere flips between the two tabs.
	 */
	private SwipeGestureListener touchListener;

	/**
	 * Set by the first close or replay click so that a second tap cannot call handleRoundEndChoice
	 * again; cleared when the panel turns visible and in refresh.
	 */
	private boolean busy;

	private boolean shown;

	/**
	 * Blocks a second fold-history launch while one is starting; reset on becoming visible and in
	 * refresh.
	 */
	private boolean foldOpening;

	/**
	 * Every constructor prepares the same state: lists sized for the seven player slots of the
	 * layout, a swipe listener bound to this panel, then attach.
	 */
	public PresScorePanel(final Context context)
	{
		super(context);
		hiddenGraphPositions = new ArrayList<Integer>(7);
		hiddenGraphScores = new ArrayList<Integer>(7);
		touchListener = new ScoreTouchListener(this);

		attach(context);
	}

	public PresScorePanel(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		hiddenGraphPositions = new ArrayList<Integer>(7);
		hiddenGraphScores = new ArrayList<Integer>(7);
		touchListener = new ScoreTouchListener(this);

		attach(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PresScorePanel(final Context context, final AttributeSet attrs,
		final int defStyle)
	{
		super(context, attrs, defStyle);
		hiddenGraphPositions = new ArrayList<Integer>(7);
		hiddenGraphScores = new ArrayList<Integer>(7);
		touchListener = new ScoreTouchListener(this);

		attach(context);
	}

	/**
	 * The four-argument RelativeLayout constructor only exists from API 21, hence the lint
	 * suppression.
	 */
	@SuppressLint("NewApi")
	public PresScorePanel(final Context context, final AttributeSet attrs,
		final int defStyleAttr,
		final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		hiddenGraphPositions = new ArrayList<Integer>(7);
		hiddenGraphScores = new ArrayList<Integer>(7);
		touchListener = new ScoreTouchListener(this);

		attach(context);
	}

	/**
	 * Only a PresidentActivity context provides the game view; otherwise screen stays null and the
	 * banner slot is not laid out here.
	 */
	private void attach(final Context context)
	{
		if (context instanceof PresidentActivity) {
			screen = ((PresidentActivity) context).getGameView();
			layoutBottomBar();
		}
	}

	/**
	 * Sizes a full-width, bottom-aligned slot as tall as the ad banner (converted from dp to
	 * pixels) and hands it to AdManager. It then raises the button bar separator by the same
	 * margin so views anchored above it are not covered. The -1 passed to addRule is
	 * RelativeLayout.TRUE. Runs from attach, on every change to visible, and from refresh.
	 */
	private void layoutBottomBar()
	{
		if (screen == null) return;

		final int margin =
			ViewUtils.dpToPx(screen.getActivity(),
				(int) AdManager.getAdHeight(screen.getActivity()));
		final RelativeLayout.LayoutParams panelParams =
			new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				margin);
		panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		final View separatorVersion =
			findViewById(R.id.buttonBarBottomSeparator);
		if (separatorVersion != null) {
			((RelativeLayout.LayoutParams) separatorVersion.getLayoutParams()).bottomMargin =
				margin;
		}
		AdManager.createAds(screen.getActivity(), this, panelParams);
		AdManager.loadBanner(screen.getActivity());
	}

	/**
	 * Android calls this for visibility changes of this panel or of any ancestor, and changedView
	 * tells which. The full rebuild only happens when the panel itself turned visible; the banner
	 * slot is relaid for any visible change. Going hidden detaches the page view, drops
	 * focusability and restores the table colours when the score view is no longer shown.
	 */
	@Override
	protected void onVisibilityChanged(final View changedView,
		final int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);

		if (visibility == VISIBLE) {
			// Re-arms the fold button, whose guard is also reset when the panel is refreshed.
			foldOpening = false;

			// Ancestor visibility changes skip the rebuild, so the content is refilled only when
			// this panel is the view that became visible.
			if (changedView == this) {

				// update status bar color
				ViewUtils.setStatusBarColorCompat(
					screen.getActivity().getWindow(),
					ViewUtils.getColorCompat(getContext(),
						R.color.ScoreBackColor));

				findViewById(R.id.tab_all).setOnClickListener(this);
				findViewById(R.id.tab_all).setOnFocusChangeListener(this);
				findViewById(R.id.tab_stats).setOnClickListener(this);
				findViewById(R.id.tab_stats).setOnFocusChangeListener(this);

				busy = false;

				// The preferences are read only while both lists are empty. After that the
				// in-memory lists, which LegendClickListener persists on every toggle, take
				// precedence.
				if (hiddenGraphPositions.isEmpty() &&
					hiddenGraphScores.isEmpty()) {
					final SharedPreferences prefs =
						PreferenceManager.getDefaultSharedPreferences(getContext());
					loadHiddenList(prefs, "hiddenGraphPosition",
						hiddenGraphPositions);
					loadHiddenList(prefs, "hiddenGraphScore",
						hiddenGraphScores);
				}

				// Inflates the score page on first use, so the round list, titles and totals
				// looked up below exist.
				showScoreTab();

				final PresidentGameCtrl model = screen.getGameCtrl();
				if (model != null) {
					// header
					if (model.getGameContext().isFinished()) {
						((Button) findViewById(R.id.scoreCloseButton)).setText(R.string.finish);
					}
					// The controller list order is also the column order: index i fills slot i + 1
					// of every header and round row, and index 0 is treated as the human player.
					final int playerCount = model.getCtrlList().size();

					// player grade
					final List<PresidentPlayerCtrl2> won =
						model.getPointManager().getLeaders();

					// The layout has seven fixed slots. Slots at or above playerCount get a null
					// player and are hidden, so a four-player game shows four titles and four
					// totals.
					for (int i = 0; i < 7; i++) {
						PresidentPlayerCtrl2 player = null;
						int points = -1;
						int rank = -1;
						if (i < playerCount) {
							player =
								model.getCtrlList().get(i);
							points = model.getPointManager().getScore(player);
							rank = model.getPointManager().getPlayerPosition(player);
						}

						final TextView titleView =
							(TextView) findViewById(scoreTitleId(i));
						if (player == null) {
							titleView.setVisibility(View.GONE);
						}
						else {
							titleView.setOnClickListener(this);
							titleView.setVisibility(View.VISIBLE);
							titleView.setText(PlayerLabels.getPlayerNameTruncated(
								getContext(), player,
								getNameMaxLength()));
						}

						int idTotal = -1;
						switch (i) {
							case 0:
								idTotal = R.id.scoreTotalPlayer1;
								break;
							case 1:
								idTotal = R.id.scoreTotalPlayer2;
								break;
							case 2:
								idTotal = R.id.scoreTotalPlayer3;
								break;
							case 3:
								idTotal = R.id.scoreTotalPlayer4;
								break;
							case 4:
								idTotal = R.id.scoreTotalPlayer5;
								break;
							case 5:
								idTotal = R.id.scoreTotalPlayer6;
								break;
							case 6:
								idTotal = R.id.scoreTotalPlayer7;
								break;
						}
						// A null player is never in the leader list, so hidden slots never get the
						// winner background.
						final boolean win =
							won.contains(player);
						final TextView playerTotal =
							(TextView) findViewById(idTotal);
						if (player == null) {
							playerTotal.setVisibility(View.GONE);
						}
						else {
							playerTotal.setVisibility(View.VISIBLE);

							// The total reads as the score, a line break, then the rank in
							// brackets: 42 points at rank 2 gives 42 above (2). Debug games show
							// only "-".
							final StringBuilder pts = new StringBuilder(8);
							if (screen.getGameCtrl().isDebugGame()) {
								pts.append("-");
							}
							else {
								pts.append(points);
								pts.append("\n(");
								pts.append(rank);
								pts.append(")");
							}

							playerTotal.setText(pts);

							// The background is cleared explicitly in the other branch so that a
							// former leader loses the highlight when the panel is refreshed.
							if (win && !screen.getGameCtrl().isDebugGame()) {
								playerTotal.setBackgroundResource(
									R.drawable.first_player_total_back);
							}
							else {
								ViewUtils.setBackgroundCompat(
									playerTotal, null);
							}
						}
					}

					// notes
					final TextView noteTextView =
						(TextView) findViewById(R.id.maxRounds);
					noteTextView.setText(String.format("%d",
						model.getGameRules().getMaxRounds()));
					// Both weight sums equal the player count, so each visible column takes an
					// equal share of the row width.
					final LinearLayout scoreTitleLayout =
						(LinearLayout) findViewById(R.id.score_table_titles);
					scoreTitleLayout.setWeightSum(playerCount);
					final LinearLayout scorePlayerLineLayout =
						(LinearLayout) findViewById(R.id.scorePlayerTotalLine);
					scorePlayerLineLayout.setWeightSum(playerCount);

					// The explanation row follows the showScoreHelp preference, which the close
					// button sets to false. A finished game forces the row visible below
					// regardless.
					findViewById(R.id.scoreExplanationRow).setVisibility(
						screen.getActivity().getBooleanPref("showScoreHelp", true) ?
							View.VISIBLE : View.GONE);
					findViewById(R.id.scoreExplanationClose).setOnClickListener(this);
					final TextView scoreExplanationText =
						(TextView) findViewById(R.id.scoreExplanationText);
					// At the end of a non-debug game the explanation row becomes the result line.
					// The human (controller index 0) has won when they are among the point
					// manager's leaders.
					if (model.getGameContext().isFinished() &&
						!model.isDebugGame()) {
						findViewById(R.id.scoreExplanationClose).setVisibility(View.GONE);
						// result
						final PresidentPlayerCtrl2 winner =
							model.getCtrlList().get(0);
						if (model.getPointManager().getLeaders().contains(
							winner)) {
							scoreExplanationText.setText(getContext().getText(R.string.gameWon));
							ViewUtils.setTextAppearanceCompat(
								scoreExplanationText,
								R.style.ScoreResultWonText);
						}
						else {
							scoreExplanationText.setText(getContext().getText(R.string.gameLost));
							ViewUtils.setTextAppearanceCompat(
								scoreExplanationText,
								R.style.ScoreResultLostText);
						}
						findViewById(R.id.scoreExplanationRow).setVisibility(View.VISIBLE);
						scoreExplanationText.setVisibility(View.VISIBLE);
					}
					else {

						// short comment on rule

						final int revolution =
							model.getGameRules().getWinType();
						final int count =
							model.getCtrlList().size();

						String comment = "";
						final PresidentGameRules rules =
							model.getGameRules();
						switch (revolution) {
							case 0:
								comment =
									getContext().getString(
										R.string.score_explanation_classic,
										Integer.toString(count - 1),
										Integer.toString(count - 2),
										Integer.toString(rules.getMaxRounds()));
								break;
							case 1:
								comment =
									getContext().getString(
										R.string.score_explanation_value_cards,
										Integer.toString(count - 1),
										Integer.toString(count - 2),
										Integer.toString(rules.getMaxRounds()));
								break;
							case 2:
								comment =
									getContext().getString(
										R.string.score_explanation_num_cards,
										Integer.toString(count - 1),
										Integer.toString(count - 2),
										Integer.toString(rules.getMaxRounds()));
								break;
							case 3:
								comment =
									getContext().getString(
										R.string.score_explanation_poker);
								break;
						}
						scoreExplanationText.setText(comment);
						ViewUtils.setTextAppearanceCompat(scoreExplanationText,
							R.style.ScoreResultText);
						scoreExplanationText.setVisibility(View.VISIBLE);
					}

					// One map per round, keyed by the names the adapter binds (roundNum,
					// scorePlayer1..7) plus markers that ScoreAdapter reads: top, worst, reset,
					// revolution, numPlayers and playerNDiff.
					final List<Map<String, String>> data =
						new ArrayList<Map<String, String>>();
					final int roundCount =
						model.getPointManager().getGameRoundList().size();
					// Computed once from the user setting and the player count, and used below in
					// place of role names.
					final boolean _useNumberOnly =
						useNumberOnlyRank(screen, playerCount);

					// One-based round counter. It labels the rows and detects the last round for
					// the movement arrows.
					int num = 1;

					// sort data
					for (final PresidentGameRound gameRound : model.getPointManager().getGameRoundList()) {

						final Map<String, String> round =
							new HashMap<String, String>();

						// Cell text per player: the round score for scoring rules, with a
						// multiplier suffix such as " (x3)" in poker mode when the coefficient
						// exceeds 1. Classic rules show the role reached that round, or its number
						// when useNumberOnlyRank says so.
						for (int i = 0; i < playerCount; i++) {
							String strGain = "";
							final PresidentPlayerCtrl2 player =
								model.getCtrlList().get(i);
							final int playerRank =
								gameRound.getPlayerOrder().indexOf(player);

							if (model.getGameRules().getWinType() != 0) {

								strGain =
									Integer.toString(gameRound.getScore(player));
								if (model.getGameRules().getWinType() == 3) {
									final int poker =
										gameRound.getCoeff(player);
									if (poker > 1) strGain +=
										" (x" + poker + ")";
								}
							}
							else {
								if (_useNumberOnly) {
									strGain =
										Integer.toString(gameRound.getScore(player));
								}
								else {
									// Role names are cut to 15 characters on large screens, or on
									// medium screens with fewer than six players, and to 9
									// otherwise.
									final CharSequence gainBuilder =
										PlayerLabels.getRoleLabelTruncated(
											getContext(),
											playerRank,
											playerCount,
											ScreenUtils.isLargeScreen(getContext()) ||
												(ScreenUtils.isMediumScreen(getContext()) && playerCount < 6) ?
													15 : 9);

									strGain = gainBuilder.toString();
								}
							}

							round.put("scorePlayer" + (i + 1), strGain);
						}

						// Unused columns still get an empty string so that every key the adapter
						// binds is present in each row.
						for (int i = playerCount; i < 7; i++) {
							round.put("scorePlayer" + (i + 1), "");
						}
						// Only the presence of the key matters; ScoreAdapter checks it for null to
						// colour the round number.
						if (gameRound.getNumRevolution() > 0) {
							round.put("revolution", "true");
						}

						// For scoring rules the round's first finisher is stored under top, and
						// the worst cell ids are stored as controller indexes joined by ";", the
						// separator ScoreAdapter splits on.
						if (model.getGameRules().getWinType() != 0) {
							// set top and worst player
							final StringBuilder worstPlayerIdBuilder =
								new StringBuilder(2);

							// add ids of the players sharing the lowest score
							int lastPoint = 0;
							// Walks the finishing order from its last entry towards the first,
							// starting from a kept score of 0. Each player is appended while their
							// score is not below the kept score; the first smaller score ends the
							// walk.
							for (int i = playerCount - 1; i >= 0; i--) {
								final PresidentPlayerCtrl2 player =
									gameRound.getPlayerOrder().get(i);
								if (lastPoint > gameRound.getScore(player)) break;
								else lastPoint =
									gameRound.getScore(player);

								if (worstPlayerIdBuilder.length() > 0) {
									worstPlayerIdBuilder.append(";");
								}
								worstPlayerIdBuilder.append(model
									.indexOfPlayer(player));
							}
							// add top
							round.put(
								"top",
								Integer.toString(model
									.indexOfPlayer(gameRound.getPlayerOrder().get(0))));
							// add worst
							round.put("worst", worstPlayerIdBuilder.toString());
						}
						else {
							// add top
							round.put(
								"top",
								Integer.toString(model
									.indexOfPlayer(gameRound.getPlayerOrder().get(0))));

							// The second and second-to-last finishers are recorded only with more
							// than three players, where those places have their own roles.
							final int size = gameRound.getPlayerOrder().size();
							if (size > 3) {
								round.put(
									"semitop",
									Integer.toString(model
										.indexOfPlayer(gameRound.getPlayerOrder().get(1))));
								round.put(
									"semibad",
									Integer.toString(model
										.indexOfPlayer(gameRound.getPlayerOrder().get(size - 2))));
							}
							// add worst
							round.put("worst",
								Integer.toString(model
									.indexOfPlayer(gameRound.getPlayerOrder().get(
										size - 1))));
						}

						// add numPlayers and roundNum
						round.put("numPlayers",
							String.format("%d", playerCount));
						// Replayed rounds are prefixed, so the third round replayed reads "(r)
						// 3.".
						round.put(
							"roundNum",
							(gameRound.isReplayMode() ? "(r) " :
								"") +
								String.format("%d", num) +
								".");
						if (gameRound.isPresidentStreakReset()) {
							round.put("reset", "true");
						}
						// Movement arrows are computed only for the newest row, and only under
						// classic rules with at least two rounds; the previous round is the one at
						// index num - 2.
						if (num == roundCount && roundCount > 1 &&
							model.getGameRules().getWinType() == 0) {
							// add roundDifference
							final PresidentGameRound previous =
								model.getPointManager().getGameRoundList().get(num - 2);
							// The player counter starts at 1 to match the scorePlayer column
							// numbering and applyDiffArrows, which reads player1Diff to
							// playerNDiff.
							int j = 1;
							for (final PresidentPlayerCtrl2 player : model
								.getCtrlList()) {
								// The change is the new order index minus the old one, so a
								// negative value means moving towards the front. Going from index
								// 3 to 1 gives -2 and stores "2up"; index 2 to 3 gives +1 and
								// stores "down". No key is stored when the place is unchanged.
								final int change =
									gameRound.getPlayerOrder()
										.indexOf(player) -
										previous.getPlayerOrder().indexOf(
											player);
								if (change < -1) {
									round.put(
										"player" + j + "Diff",
										"2up");
								}
								else if (change < 0) {
									round.put(
										"player" + j + "Diff",
										"up");
								}
								else if (change > 1) {
									round.put(
										"player" + j + "Diff",
										"2down");
								}
								else if (change > 0) {
									round.put(
										"player" + j + "Diff",
										"down");
								}

								j++;
							}
						}

						data.add(round);
						num++;
					}

					// The from and to arrays are matched by position, so the round number and the
					// seven score keys land in the views with the same names.
					final SimpleAdapter adapter =
						new ScoreAdapter(
							getContext(),
							data,
							R.layout.score_result_item,
							new String[] {
								"roundNum",
								"scorePlayer1",
								"scorePlayer2",
								"scorePlayer3",
								"scorePlayer4",
								"scorePlayer5",
								"scorePlayer6",
								"scorePlayer7"
							},
							new int[] {
								R.id.roundNum,
								R.id.scorePlayer1,
								R.id.scorePlayer2,
								R.id.scorePlayer3,
								R.id.scorePlayer4,
								R.id.scorePlayer5,
								R.id.scorePlayer6,
								R.id.scorePlayer7,
							});

					// The touch listener lets a swipe over the list switch tabs. The scroll to the
					// last row is posted so it runs after the new adapter has been laid out.
					final ListView listView =
						(ListView) findViewById(R.id.scoreList);
					listView.setAdapter(adapter);
					listView.forceLayout();
					listView.setOnTouchListener(touchListener);
					listView.post(new ScrollToPositionRunnable(
						listView, adapter.getCount() - 1));

					// A finished non-debug game replaces the round info line with the points
					// earned and an expandable help icon.
					if (model.getGameContext().isFinished() &&
						!model.isDebugGame()) {
						((TextView) findViewById(R.id.scoreGamePoints)).setText(getContext()
							.getString(
								R.string.scoreGamePoints,
								Integer.toString(model
									.getPointManager().getComputedPoints())));

						findViewById(R.id.pointsMessageRow).setVisibility(
							View.VISIBLE);
						findViewById(R.id.pointsMessageHelp).setOnClickListener(this);

						findViewById(R.id.scoreRoundInfo).setVisibility(View.GONE);

						try {

							// At most one prompt is shown. The rating prompt needs to be due and a
							// usage score of at least 25; otherwise the more-apps prompt is
							// offered when it is due. Storing the current time as the delay
							// preference keeps the shown prompt from reappearing for seven days.
							if (isPromptDue(screen,
								"checkGameRated_",
								"checkGameRatedDelay_") &&
								screen.getActivity().getUsageStats().getUsageScore() >= 25.0f) {

								findViewById(R.id.rateGameText).setVisibility(View.VISIBLE);
								findViewById(R.id.rateGameText).setTag("rateGame");

								((TextView) findViewById(R.id.rateGameText)).setText(R.string.scoreRateGame);
								findViewById(R.id.rateGameText).setOnClickListener(this);

								screen.getActivity().setLongPref("checkGameRatedDelay_",
									System.currentTimeMillis());
							}
							else if (isPromptDue(screen,
								"checkMoreApps_",
								"checkMoreAppsDelay_")) {

								findViewById(R.id.rateGameText).setVisibility(View.VISIBLE);
								findViewById(R.id.rateGameText).setTag("showMoreApps");

								((TextView) findViewById(R.id.rateGameText)).setText(R.string.showMoreApps);
								findViewById(R.id.rateGameText).setOnClickListener(this);

								screen.getActivity().setLongPref("checkMoreAppsDelay_",
									System.currentTimeMillis());
							}

						}
						catch (Exception e) {
							Log.w("PresScorePanel",
								"Cannot show rate game text", e);
						}

					}
					else if (model.hasMaxStreak() &&
						!model.isDebugGame()) {

						final TextView roundInfo =
							(TextView) findViewById(R.id.scoreRoundInfo);
						roundInfo.setVisibility(View.VISIBLE);

						int message = R.string.score_president_max_streak;
						if (model.getGameRules().getMaxPresidentStreak() == 2) {
							message =
								R.string.score_president_max_streak_2;
						}
						else if (model.getGameRules().getMaxPresidentStreak() == 3) {
							message =
								R.string.score_president_max_streak_3;
						}

						roundInfo.setText(getContext().getString(
							message,
							Integer.toString(model.getGameRules().getMaxPresidentStreakValue())));
					}
					else {
						findViewById(R.id.scoreRoundInfo).setVisibility(View.GONE);
					}
				}

				// Returns at once unless the stats page has been inflated.
				updateStats();

				findViewById(R.id.showFoldButton).setOnClickListener(this);
				findViewById(R.id.scoreCloseButton).setOnClickListener(this);
				findViewById(R.id.replayButton).setOnClickListener(this);

				// Collapses any advice table left open from the previous display and resets its
				// icon.
				hideAdvice();

				// The bar weight follows the number of visible buttons: 1 when finished (close
				// only), 2 in debug games (replay hidden), and 3 otherwise.
				findViewById(R.id.showFoldButton).setVisibility(
					finished ? View.GONE : View.VISIBLE);
				findViewById(R.id.replayButton).setVisibility(
					finished ||
						(screen != null && screen.getGameCtrl().isDebugGame()) ?
						View.GONE : View.VISIBLE);
				if (!ScreenUtils.isLandscape(getContext())) {
					((LinearLayout) findViewById(R.id.scoreButtonBar)).setWeightSum(finished ?
						1 :
						(screen != null && screen.getGameCtrl().isDebugGame() ?
							2 :
							3));
				}

				// Focus is offered to the tab and close button only while shown, for key and D-pad
				// navigation.
				setTabsFocusable(true);

				// request focus
				if (findViewById(R.id.scoreCloseButton) != null) {
					findViewById(R.id.scoreCloseButton).requestFocus();
				}

				if (screen != null) {
					screen.onScoreVisibilityChanged();
				}
			}

			// Any transition to visible re-lays out the banner slot, including ancestor changes
			// that skipped the rebuild above.
			layoutBottomBar();
		}
		else {
			// hide page view
			removePageView();

			shown = false;
			setTabsFocusable(false);

			if (screen != null) {
				// update status bar color
				if (screen.getActivity().findViewById(R.id.CarpetView) != null &&
					screen.getActivity().findViewById(R.id.scoreView).getVisibility() != View.VISIBLE) {
					ViewUtils.setStatusBarColorCompat(
						screen.getActivity().getWindow(),
						ViewUtils.getColorCompat(getContext(),
							R.color.GreenStatusColor));
					final Activity activity = screen.getActivity();
					ViewUtils.setBackgroundCompat(
						activity.findViewById(R.id.CarpetView),
						ViewUtils.getDrawableCompat(activity,
							R.drawable.pres_table_background));
				}

				screen.onScoreVisibilityChanged();
			}
		}
	}

	/**
	 * Detaches pageView from whatever parent holds it and drops the reference; does nothing when
	 * none is set.
	 */
	private void removePageView()
	{
		if (pageView != null) {
			if (pageView.getParent() != null) {
				((ViewGroup) pageView.getParent()).removeView(pageView);
			}
			pageView = null;
		}
	}

	/**
	 * Lets close, replay and fold work again and re-lays out the banner slot, without rebuilding
	 * any content.
	 */
	public final void refresh()
	{
		busy = false;
		foldOpening = false;
		layoutBottomBar();
	}

	/**
	 * Set focusability of the all-scores tab and the close button.
	 */
	private void setTabsFocusable(final boolean focusable)
	{
		setFocusableIfVisible(findViewById(R.id.tab_all),
			focusable);

		setFocusableIfVisible(findViewById(R.id.scoreCloseButton),
			focusable);
	}

	/**
	 * Set the view as focusable if focusable is set to <code>true</code> and
	 * the view is visible.
	 */
	private static void setFocusableIfVisible(final View view,
		final boolean focusable)
	{
		if (view != null) {
			view.setFocusable(focusable &&
				view.getVisibility() == View.VISIBLE);
		}
	}

	/**
	 * Reset the hidden list based on the content of the preference parameter.
	 */
	private static void loadHiddenList(
		final SharedPreferences prefs, final String prefKey,
		final List<Integer> hiddenList)
	{
		// A stored "0,3" fills the list with 0 and 3. A missing key leaves the list untouched, and
		// bad tokens are skipped one at a time. An empty stored string splits into one empty token
		// whose parse fails and is logged, so the list ends empty.
		final String value = prefs.getString(prefKey, null);

		if (value != null) {

			final String[] valueList = value.split(",");

			hiddenList.clear();
			for (final String string : valueList) {
				try {
					hiddenList.add(Integer.valueOf(string));
				}
				catch (final Exception e) {
					Log.w("PresScorePanel",
						"Cannot get hidden list value from pref");
				}
			}
		}
	}

	/**
	 * Recomputes every statistic by replaying the point manager's round list from its start,
	 * writes the results into the rows created by showStatsTab, and redraws both graphs. Classic
	 * rules (win type 0) fill per-rank counts, average position, biggest climb and fall, and the
	 * players last most often; other rules fill president count, average points and average hand
	 * size.
	 */
	private void updateStats()
	{
		if (screen == null) return;

		// The stat rows are created only when the stats tab is first inflated, so there is nothing
		// to write before that.
		if (findViewById(R.id.scoreStatsPanel) == null) {
			return;
		}

		final PresidentGameCtrl model = screen.getGameCtrl();
		if (model == null) return;

		findTextView(R.id.statsTimeValue).setText(
			ActionUtils.formatDuration(getContext(),
				model.getGameDuration()));
		// Two different times: the game's own duration, and the wall-clock time since its start
		// date.
		findTextView(R.id.statsStartTimeValue).setText(
			ActionUtils.formatDuration(getContext(),
				System.currentTimeMillis() -
					model.getStartDate().getTime()));

		// create local data

		final int playerCount = model.getCtrlList().size();
		// Indexed by the human's finishing place, so firstCount[2] counts the rounds the human
		// finished third.
		final int[] firstCount = new int[playerCount];
		Arrays.fill(firstCount, 0);

		final Map<PresidentPlayerCtrl2, Integer> presidentCount =
			new HashMap<PresidentPlayerCtrl2, Integer>(playerCount);
		final Map<PresidentPlayerCtrl2, Integer> TDCount =
			new HashMap<PresidentPlayerCtrl2, Integer>(playerCount);
		// The poker loop below adds eight per-round counts into handCount by index, so fillZeros
		// must leave it with eight entries.
		final List<Integer> handCount = new ArrayList<Integer>(8);
		PresidentGameStat.fillZeros(handCount);

		// manage best score var
		final PresidentPlayerCtrl2 humanPlayer =
			model.getCtrlList().get(0);
		List<PresidentPlayerCtrl2> bestPlayer =
			null;
		// general
		int revolutionCount = 0;
		int counterRevolutionCount = 0;
		int resetCount = 0;
		// classical
		int numPos = 0;
		int worstDown = 0;
		int bestUp = 0;
		int prevPos = -1;
		List<PresidentPlayerCtrl2> worstPlayer =
			null;

		// value card - president
		int numPres = 0;
		int pointCount = 0;
		int totalHandSize = 0;
		int numMalus2 = 0;
		int numMalus3 = 0;
		// poker
		int pokerTotal = 0;
		// human supply
		int humanJumpedCount = 0;
		int makeJumpedCount = 0;

		// start parse game history

		for (final PresidentGameRound gameRound : model.getPointManager().getGameRoundList()) {
			// general
			revolutionCount += gameRound.getNumRevolution();
			counterRevolutionCount += gameRound.getNumCounterRevolution();

			// Zero-based place of the human; numPos adds it as one-based, so places 0, 2, 1 add 1
			// + 3 + 2 = 6.
			final int playerPos =
				gameRound.getPlayerOrder().indexOf(humanPlayer);

			numPos += playerPos + 1;

			// president
			incrementCount(presidentCount,
				gameRound.getPlayerOrder().get(0));

			// terrier du cul
			incrementCount(
				TDCount,
				gameRound.getPlayerOrder().get(
					playerCount - 1));

			// human
			makeJumpedCount += gameRound.getNumHumanMakeJumped();
			humanJumpedCount += gameRound.getNumHumanJumped();
			totalHandSize += gameRound.getHandSizeOnEnd(humanPlayer);
			// Malus counts are gathered for every rule but shown only in poker mode.
			if (gameRound.getMalus() == 2) {
				numMalus2++;
			}
			else if (gameRound.getMalus() == 3) {
				numMalus3++;
			}

			// specific
			if (model.getGameRules().getWinType() == 0) {
				// general
				firstCount[playerPos]++;

				// classical
				if (prevPos != -1) {
					// A positive diffPos means the human ranked higher than in the previous round.
					// The most negative value is kept in worstDown and the most positive in
					// bestUp. Going from index 3 to index 1 gives +2.
					final int diffPos = prevPos - playerPos;
					if (diffPos < worstDown) {
						worstDown = diffPos;
					}
					else if (diffPos > bestUp) {
						bestUp = diffPos;
					}
				}
			}
			else {
				// value card - president
				pointCount +=
					gameRound.getScore(humanPlayer);
				if (playerPos == 0) {
					numPres++;
				}
				// poker hand
				if (model.getGameRules().isPokerMode()) {
					final List<Integer> roundHands =
						gameRound.getHumanPokerCombinationStats();
					for (int i = 0; i < 8; i++) {
						handCount.set(i,
							handCount.get(i) +
								roundHands.get(i));
						pokerTotal += roundHands.get(i);
					}
				}
			}

			// general
			if (gameRound.isPresidentStreakReset()) {
				resetCount++;
			}
			// prevPos is updated for every round, so each comparison is always against the round
			// just before.
			prevPos = playerPos;
		}

		// players who were president most often

		bestPlayer = new ArrayList<PresidentPlayerCtrl2>(
			playerCount);
		// Ties are kept: counts A=3, B=3, C=1 give A and B. Their order follows HashMap iteration,
		// which is unspecified. With no rounds the list stays empty.
		int highscore = 0;
		for (final Map.Entry<PresidentPlayerCtrl2, Integer> entry : presidentCount.entrySet()) {
			int value = entry.getValue().intValue();
			if (value > highscore) {
				bestPlayer.clear();
				highscore = value;
			}
			if (value == highscore) {
				bestPlayer.add(entry.getKey());
			}
		}

		if (model.getGameRules().getWinType() == 0) {
			for (int i = 0; i < playerCount; i++) {
				findTextView(rankStatsId(i)).setText(
					String.format("%d", firstCount[i]));
			}

			// players who were last most often

			worstPlayer = new ArrayList<PresidentPlayerCtrl2>(
				playerCount);
			int lowScore = 0;
			// Same tie-keeping selection as for presidents, applied to last places.
			for (final Map.Entry<PresidentPlayerCtrl2, Integer> entry : TDCount.entrySet()) {
				final int value = entry.getValue().intValue();
				if (value > lowScore) {
					worstPlayer.clear();
					lowScore = value;
				}
				if (value == lowScore) {
					worstPlayer.add(entry.getKey());
				}
			}
			// fill average position

			float averagePos;
			// Example: places summed to 6 over 3 rounds give 2, shown as "2"; with no rounds the
			// average is 0.
			final float rounds = model.getPointManager().getGameRoundList().size();
			if (rounds == 0) {
				averagePos = 0.0f;
			}
			else {
				averagePos = ((float) numPos) / rounds;
			}

			findTextView(R.id.scoreStatsAvgPosition).setText(
				formatDecimal(averagePos, 2));

			// fill best upgrade

			findTextView(R.id.scoreStatsBestUp).setText(
				String.format("%d", bestUp));
			// worstDown holds a negative value or 0, so its absolute value is shown: a worst fall
			// of -2 displays as 2.
			findTextView(R.id.scoreStatsWorstDown).setText(
				String.format("%d", Math.abs(worstDown)));

			// fill worst player
			findTextView(R.id.scoreStatsWorstTDC).setText(
				joinPlayerNames(worstPlayer));
		}
		else {
			// value - président
			findTextView(R.id.scoreStatsNumPres).setText(
				String.format("%d", numPres));
			// fill average point
			float averagePoint;
			// The round count is a float, so the integer sums divide exactly: 17 points over 4
			// rounds give 4.25.
			final float rounds = model.getPointManager().getGameRoundList().size();
			if (rounds == 0) {
				averagePoint = 0.0f;
			}
			else {
				averagePoint = pointCount / rounds;
			}
			findTextView(R.id.scoreStatsAvgPoints).setText(
				formatDecimal(averagePoint, 2));

			// fill average hand size
			float averageHandSize;
			final float rounds2 = model.getPointManager().getGameRoundList().size();
			if (rounds2 == 0) {
				averageHandSize = 0.0f;
			}
			else {
				averageHandSize = totalHandSize / rounds2;
			}
			findTextView(R.id.scoreStatsAvgHandSize).setText(
				formatDecimal(averageHandSize, 2));
		}

		// poker
		if (model.getGameRules().isPokerMode()) {
			setCountWithPercent(R.id.scoreStatsPokerSingle,
				handCount.get(0), pokerTotal);
			setCountWithPercent(R.id.scoreStatsPokerPair,
				handCount.get(1), pokerTotal);
			setCountWithPercent(R.id.scoreStatsPokerBrelan,
				handCount.get(2), pokerTotal);
			setCountWithPercent(R.id.scoreStatsPokerStraight,
				handCount.get(3), pokerTotal);
			setCountWithPercent(R.id.scoreStatsPokerColor,
				handCount.get(4), pokerTotal);
			setCountWithPercent(R.id.scoreStatsPokerFullHouse,
				handCount.get(5), pokerTotal);
			setCountWithPercent(R.id.scoreStatsPokerStraightFlush,
				handCount.get(6), pokerTotal);
			setCountWithPercent(R.id.scoreStatsPokerCarre,
				handCount.get(7), pokerTotal);
			findTextView(R.id.scoreStatsMalus2).setText(
				String.format("%d", numMalus2));
			findTextView(R.id.scoreStatsMalus3).setText(
				String.format("%d", numMalus3));
		}
		// human super power !
		if (model.getGameRules().isEqualSquizz()) {
			findTextView(R.id.scoreStatsSquizzed).setText(
				String.format("%d", humanJumpedCount));
			findTextView(R.id.scoreStatsSquizzer).setText(
				String.format("%d", makeJumpedCount));
		}

		findTextView(R.id.scoreStatsBestPresidents).setText(
			joinPlayerNames(bestPlayer));

		// general infos

		findTextView(R.id.statsNumRevolution).setText(
			String.format("%d", revolutionCount));
		findTextView(R.id.statsNumCounterRevolution).setText(
			String.format("%d", counterRevolutionCount));
		findTextView(R.id.statsNumReset).setText(
			String.format("%d", resetCount));
		findTextView(R.id.statsNumReset).setText(
			String.format("%d", resetCount));

		// Both graphs are rebuilt from scratch after every stats update.
		drawPositionGraph();
		drawScoreGraph();
	}

	/**
	 * Refreshes the header title and the label of both graph legends for one slot; errors, such as
	 * a position without a player, are logged and not thrown.
	 */
	public final void renamePlayer(final int position)
	{
		if (screen == null) return;

		try {
			final int titleId = scoreTitleId(position);
			if (titleId != -1) {

				final PresidentPlayerCtrl2 player =
					screen.getGameCtrl().getCtrlList().get(position);
				findTextView(titleId).setText(
					PlayerLabels.getPlayerNameTruncated(getContext(), player,
						getNameMaxLength()));
			}

			// set legend name
			updateLegendItem(
				(ViewGroup) findViewById(R.id.scoreGraphLegend),
				hiddenGraphScores, position);

			updateLegendItem((ViewGroup) findViewById(R.id.graphLegend),
				hiddenGraphPositions, position);
		}
		catch (final Exception e) {
			Log.e("PresScorePanel", "Cannot rename player", e);
		}
	}

	/**
	 * Example: 3 of 12 hands gives 25, shown as "3 (25 %)" with at most one decimal.
	 */
	private void setCountWithPercent(final int id, final int count,
		final int total)
	{
		final float value = (((float) count) / ((float) total)) * 100;

		final StringBuilder text = new StringBuilder(8);
		text.append(count);
		text.append(" (");
		text.append(formatDecimal(value, 1));
		text.append(" %)");
		findTextView(id).setText(text);
	}

	/**
	 * Joins the full player names with ", "; an empty list yields an empty text.
	 */
	private CharSequence joinPlayerNames(
		final List<PresidentPlayerCtrl2> players)
	{
		StringBuilder sb = new StringBuilder(30);
		for (PresidentPlayerCtrl2 player : players) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(PlayerLabels.getPlayerName(getContext(), player));
		}
		return sb;
	}

	/**
	 * A missing key counts as 0, so the first call for a player stores 1.
	 */
	private static void incrementCount(
		final Map<PresidentPlayerCtrl2, Integer> countMap,
		final PresidentPlayerCtrl2 key)
	{
		Integer value = countMap.get(key);
		if (value == null) {
			value = Integer.valueOf(0);
		}
		countMap.put(key, value + 1);
	}

	/**
	 * DecimalFormat keeps no trailing zeros and uses the default locale's separator; grouping is
	 * off, so 1234.5 stays "1234.5", and 7/3 with two digits gives "2.33".
	 */
	private static String formatDecimal(final double value,
		final int decimalCount)
	{
		final DecimalFormat df = new DecimalFormat();
		df.setGroupingUsed(false);
		df.setMaximumFractionDigits(decimalCount);

		return df.format(value);
	}

	/**
	 * Colour of the player in slot pos, shared by both graphs so a player keeps one colour in
	 * each.
	 */
	private int playerColor(final int pos)
	{
		switch (pos) {
			case 0:
				return ViewUtils.getColorCompat(
					getContext(), R.color.player1color);
			case 1:
				return ViewUtils.getColorCompat(
					getContext(), R.color.player2color);
			case 2:
				return ViewUtils.getColorCompat(
					getContext(), R.color.player3color);
			case 3:
				return ViewUtils.getColorCompat(
					getContext(), R.color.player4color);
			case 4:
				return ViewUtils.getColorCompat(
					getContext(), R.color.player5color);
			case 5:
				return ViewUtils.getColorCompat(
					getContext(), R.color.player6color);
			case 6:
				return ViewUtils.getColorCompat(
					getContext(), R.color.player7color);
		}

		return -1;
	}

	/**
	 * Example: hidden indexes 1 and 5 with 4 players count 1, because index 5 has no player in
	 * this game.
	 */
	private static int countHiddenBelow(final List<Integer> hiddenList,
		final int playerCount)
	{
		int count = 0;
		for (int i = 0; i < playerCount; i++) {
			if (hiddenList.contains(i)) count++;
		}
		return count;
	}

	/**
	 * Redraws the rank-per-round graph. One series per visible player starts at (0, 0) and adds
	 * one point per round, a vertical red series marks the round limit, and the finished view
	 * replaces whatever the graph layout held.
	 */
	private void drawPositionGraph()
	{
		final PresidentGameCtrl model = screen.getGameCtrl();
		if (model == null) return;

		final GraphViewData[][] values;
		final GraphViewSeries.GraphViewSeriesStyle[] styles;

		final PresidentPointManager manager =
			model.getPointManager();
		final int roundCount = manager.getGameRoundList().size();
		final int playerCount = model.getCtrlList().size();
		// Only hidden indexes below the player count are counted, so stored entries for players
		// absent from this game do not shrink the visible count.
		final int visiblePlayerCount =
			playerCount - countHiddenBelow(hiddenGraphPositions,
				playerCount);

		// init graph values

		values =
			new GraphViewData[visiblePlayerCount][roundCount + 1];
		// Two points at x = max rounds, from y = 0 to y = playerCount - 1, draw a vertical line
		// spanning the whole rank range.
		final GraphViewData[] limit = new GraphViewData[2];
		limit[0] =
			new GraphViewData(
				model.getGameRules().getMaxRounds(), 0);
		limit[1] =
			new GraphViewData(
				model.getGameRules().getMaxRounds(),
				playerCount - 1);
		styles = new GraphViewSeries.GraphViewSeriesStyle[playerCount];
		int graphThickness =
			getContext().getResources().getInteger(
				R.integer.graph_thinkness);

		// positions
		int position = 0;

		final ViewGroup legend =
			(ViewGroup) findViewById(R.id.graphLegend);

		// Legend slots are refreshed for all seven indexes, while series slots are taken in order
		// only by visible players, so position is the series index and i the player index.
		for (int i = 0; i < 7; i++) {
			// update legend display
			updateLegendItem(legend, hiddenGraphPositions, i);

			if (i < playerCount &&
				!hiddenGraphPositions.contains(i) &&
				values.length > position &&
				playerCount > position) {

				values[position][0] =
					new GraphViewData(0, 0);
				styles[position] =
					new GraphViewSeries.GraphViewSeriesStyle(
						playerColor(i),
						graphThickness);

				position++;
			}
		}

		final List<com.jjoe64.graphview.a> xAxisValues =
			new ArrayList<com.jjoe64.graphview.a>();

		// With a round limit of 20 the frequency is 5.
		final int limitValue = model.getGameRules().getMaxRounds();
		final int labelFrequency = limitValue / 4;

		// parse score history

		final int badRank = playerCount - 1;

		final int colorBlack =
			ViewUtils.getColorCompat(getContext(),
				R.color.Black);

		for (int round = 1; round <= roundCount; round++) {

			int j = 0;

			final PresidentGameRound gameRound =
				manager.getGameRoundList().get(round - 1);

			final List<PresidentPlayerCtrl2> players =
				gameRound.getPlayerOrder();

			// build round value map per player
			for (int i = 0; i < playerCount; i++) {
				if (!hiddenGraphPositions.contains(i) &&
					values.length > j) {

					// With 5 players, badRank is 4: the first finisher plots at 4 and the last at
					// 0.
					final int positionValue =
						badRank -
							players.indexOf(model
								.getCtrlList().get(i));

					// Besides the round and rank, each point carries whether the president streak
					// was reset that round and whether a maximum streak rule is active.
					values[j][round] =
						new GraphViewData(
							round,
							positionValue,
							gameRound.isPresidentStreakReset(),
							model.getGameRules()
								.getMaxPresidentStreak() > 0);
					j++;
				}
			}

			// With more than 10 rounds only rounds that are multiples of labelFrequency and below
			// the last round get their number; with 10 or fewer every round does.
			if (roundCount > 10) {
				if (round % labelFrequency == 0 &&
					round < roundCount) {
					xAxisValues.add(new com.jjoe64.graphview.a(Integer
						.toString(round), colorBlack));
				}
				else {
					xAxisValues.add(new com.jjoe64.graphview.a(""));
				}
			}
			else {
				xAxisValues.add(new com.jjoe64.graphview.a(Integer
					.toString(round), colorBlack));
			}
		}
		final LinearLayout layout =
			(LinearLayout) findViewById(R.id.graph);

		final GraphView graphView;

		graphView =
			new LineGraphView(getContext(),
				"");

		// The styles are filled in the same visible order as the series values, so styles[i]
		// matches values[i].
		for (int i = 0; i < visiblePlayerCount; i++) {
			graphView.addSeries(new GraphViewSeries(
				"player" + i, styles[i], values[i]));
		}

		// The per-round entries are cleared and the list is refilled over 0 to the round limit:
		// with a limit of 20 there are 21 entries, numbered at 0, 5, 10, 15 and 20 and empty
		// elsewhere.
		xAxisValues.clear();
		int labelCount = 0;
		while (labelCount <= limitValue) {
			if (labelCount % labelFrequency == 0) {
				xAxisValues.add(new com.jjoe64.graphview.a(Integer
					.toString(labelCount), colorBlack));
			}
			else {
				xAxisValues.add(new com.jjoe64.graphview.a(""));
			}
			labelCount++;
		}
		final GraphViewSeries.GraphViewSeriesStyle style =
			new GraphViewSeries.GraphViewSeriesStyle(
				ViewUtils.getColorCompat(getContext(),
					R.color.red),
				2, 1);
		graphView.addSeries(new GraphViewSeries("Limit", style,
			limit));

		graphView.getGraphViewStyle().setGridColor(colorBlack);
		graphView.getGraphViewStyle().setHorizontalLabelsColor(colorBlack);
		graphView.getGraphViewStyle().setVerticalLabelsColor(colorBlack);
		graphView.getGraphViewStyle().setTextSize(
			getResources().getDimension(R.dimen.graph_text_size));
		graphView.redrawAll();

		// Index i holds the label for rank i, which the series above plot at y = badRank - i.
		// Numbers are used when the setting asks for them or in poker mode, short role names on
		// smaller screens, and full role names cut to 15 characters on large screens.
		final String[] yAxisValues = new String[playerCount];
		final boolean isLargeScreen = ScreenUtils.isLargeScreen(getContext());
		final boolean numberOnly =
			useNumberOnlyRank(screen, playerCount);
		for (int i = 0; i < playerCount; i++) {
			final String rank;
			if (numberOnly ||
				model.getGameRules().isPokerMode()) {
				rank = Integer.toString(i + 1);
			}
			else if (!isLargeScreen) {
				// Each short label can be overridden by a preference and falls back to a string
				// resource.
				final Context context = getContext();
				// small screen
				final SharedPreferences prefs =
					PreferenceManager
						.getDefaultSharedPreferences(context
							.getApplicationContext());
				final String def;

				// With 5 players the ranks read president, vice president, secretary, worker,
				// homeless. The minister and concierge labels only appear with six or more
				// players, and vice president and worker only with four or more.
				if (i == 0) {
					def =
						prefs.getString(
							"shortLabelPresident",
							context.getString(R.string.presidentShort));
				}
				else if (i == 1 && playerCount > 3) {
					def =
						prefs.getString(
							"shortLabelVicePresident",
							context.getString(R.string.vicePresidentShort));
				}
				else if (i == 2 && playerCount > 5) {
					def =
						prefs.getString(
							"shortLabelMinister",
							context.getString(R.string.ministerShort));
				}
				else if (i == badRank) {
					def =
						prefs.getString(
							"shortLabelHomeless",
							context.getString(R.string.homelessShort));
				}
				else if (i == playerCount - 2 && playerCount > 3) {
					def =
						prefs.getString(
							"shortLabelWorker",
							context.getString(R.string.workerShort));
				}
				else if (i == playerCount - 3 && playerCount > 5) {
					def =
						prefs.getString(
							"shortLabelConcierge",
							context.getString(R.string.conciergeShort));
				}
				else {
					def =
						prefs.getString(
							"shortLabelSecretary",
							context.getString(R.string.secretaryShort));
				}
				rank = def.toString();
			}
			else {
				final CharSequence rankBuilder =
					PlayerLabels.getRoleLabelTruncated(getContext(), i,
						playerCount, 15);

				rank = rankBuilder.toString();
			}
			yAxisValues[i] = rank;
		}

		graphView.setVerticalLabels(yAxisValues);
		// add x axis titles
		graphView.a(xAxisValues
			.toArray(new com.jjoe64.graphview.a[xAxisValues
				.size()]));
		graphView.a(xAxisValues.size());

		// Removing the previous graph first keeps the layout at a single graph after each redraw.
		layout.removeAllViews();
		layout.addView(graphView);
	}

	/**
	 * Redraws the cumulative score graph in the same way as the position graph, but each point is
	 * the running total of the player's round scores. The highest total reached sets the top of
	 * the limit line and the vertical labels.
	 */
	private void drawScoreGraph()
	{
		final PresidentGameCtrl model = screen.getGameCtrl();
		if (model == null) return;

		final GraphViewData[][] values;
		final GraphViewSeries.GraphViewSeriesStyle[] styles;

		final PresidentPointManager manager = model.getPointManager();
		final int roundCount = manager.getGameRoundList().size();
		final int playerCount = model.getCtrlList().size();
		final int visiblePlayerCount =
			playerCount - countHiddenBelow(hiddenGraphScores, playerCount);

		// init graph values

		values =
			new GraphViewData[visiblePlayerCount][roundCount + 1];
		final GraphViewData[] limit = new GraphViewData[2];
		limit[0] =
			new GraphViewData(model.getGameRules().getMaxRounds(), 0);

		// Unlike the position graph, styles is sized to the visible players only, which is all the
		// series loop reads.
		styles = new GraphViewSeries.GraphViewSeriesStyle[visiblePlayerCount];
		int graphThickness =
			getContext().getResources().getInteger(R.integer.graph_thinkness);

		// positions
		int position = 0;

		final ViewGroup legend =
			(ViewGroup) findViewById(R.id.scoreGraphLegend);

		for (int i = 0; i < 7; i++) {
			// update legend display
			updateLegendItem(legend, hiddenGraphScores, i);

			if (i < playerCount &&
				!hiddenGraphScores.contains(i) &&
				values.length > position) {

				values[position][0] =
					new GraphViewData(0, 0);
				styles[position] =
					new GraphViewSeries.GraphViewSeriesStyle(
						playerColor(i),
						graphThickness);

				position++;
			}
		}

		final List<com.jjoe64.graphview.a> xAxisValues =
			new ArrayList<com.jjoe64.graphview.a>();

		final int limitValue = model.getGameRules().getMaxRounds();
		final int labelFrequency = limitValue / 4;

		// parse score history

		final int colorBlack =
			ViewUtils.getColorCompat(getContext(),
				R.color.Black);

		// highest cumulated score
		int rankScore = 0;

		// Running total per player across rounds, used for the y value of each point.
		final Map<PresidentPlayerCtrl2, Integer> rankScoreMap =
			new HashMap<PresidentPlayerCtrl2, Integer>();

		for (int round = 1; round <= roundCount; round++) {

			int j = 0;

			final PresidentGameRound gameRound =
				manager.getGameRoundList().get(round - 1);

			// build round value map per player
			for (int i = 0; i < playerCount; i++) {
				if (!hiddenGraphScores.contains(i) &&
					values.length > j) {

					final PresidentPlayerCtrl2 player = model.getCtrlList().get(i);

					final int gameRoundScore = gameRound.getScore(player);

					Integer roundScore = rankScoreMap.get(player);
					// A player scoring 3, then 0, then 2 plots 3, 3 and 5.
					roundScore =
						roundScore == null ?
							gameRoundScore :
							roundScore + gameRoundScore;

					rankScoreMap.put(player, roundScore);

					final int totalScore = roundScore.intValue();

					values[j][round] =
						new GraphViewData(round, totalScore);
					// The maximum is taken only over visible players, so hiding the leader lowers
					// the scale.
					if (totalScore > rankScore) {
						rankScore = totalScore;
					}
					j++;
				}
			}

			if (roundCount > 10) {
				if (round % labelFrequency == 0 &&
					round < roundCount) {
					xAxisValues.add(new com.jjoe64.graphview.a(Integer
						.toString(round), colorBlack));
				}
				else {
					xAxisValues.add(new com.jjoe64.graphview.a(""));
				}
			}
			else {

				xAxisValues.add(new com.jjoe64.graphview.a(Integer
					.toString(round), colorBlack));
			}

		}
		// Set after the loop because it needs the final maximum; the visible count minus one is a
		// floor so the line keeps some height when every score is 0.
		limit[1] =
			new GraphViewData(model.getGameRules().getMaxRounds(),
				Math.max(rankScore, visiblePlayerCount - 1));

		final LinearLayout layout =
			(LinearLayout) findViewById(R.id.scoreGraph);

		final GraphView graphView;

		graphView =
			new LineGraphView(getContext(), "");

		for (int i = 0; i < visiblePlayerCount; i++) {
			graphView
				.addSeries(new GraphViewSeries("player" + i,
					styles[i], values[i]));
		}

		xAxisValues.clear();
		int labelCount = 0;

		while (labelCount <= limitValue) {
			if (labelCount % labelFrequency == 0) {
				xAxisValues.add(new com.jjoe64.graphview.a(Integer
					.toString(labelCount), colorBlack));
			}
			else {
				xAxisValues.add(new com.jjoe64.graphview.a(""));
			}
			labelCount++;
		}
		final GraphViewSeries.GraphViewSeriesStyle style =
			new GraphViewSeries.GraphViewSeriesStyle(
				ViewUtils.getColorCompat(getContext(),
					R.color.red),
				2, 1);
		graphView
			.addSeries(new GraphViewSeries("Limit", style, limit));

		graphView.getGraphViewStyle().setGridColor(colorBlack);
		graphView.getGraphViewStyle().setHorizontalLabelsColor(colorBlack);
		graphView.getGraphViewStyle().setVerticalLabelsColor(colorBlack);
		graphView.getGraphViewStyle().setTextSize(
			getResources().getDimension(R.dimen.graph_text_size));
		graphView.redrawAll();

		final String[] yAxisValues = buildAxisLabels(rankScore);
		graphView.setVerticalLabels(yAxisValues);
		// add x axis titles
		graphView.a(xAxisValues
			.toArray(new com.jjoe64.graphview.a[xAxisValues
				.size()]));
		graphView.a(xAxisValues.size());
		layout.removeAllViews();
		layout.addView(graphView);
	}

	/**
	 * Returns labels from the highest value down to an empty last entry. The label count is 2 for
	 * a score of 0, 4 for odd scores and 3 for even ones, and integer division sets the steps: 10
	 * gives "10", "5", ""; 7 gives "7", "4", "2", ""; 0 gives "0", "".
	 */
	private static String[] buildAxisLabels(final int rankScore)
	{
		int labelCount = 2;
		if (rankScore == 0) labelCount = 2;
		else if (rankScore % 2 == 1) labelCount = 4;
		else labelCount = 3;

		final String[] yAxisValues = new String[labelCount];
		int currentRank = labelCount - 1;

		yAxisValues[currentRank] = "";
		currentRank--;
		// labels go from the highest score down
		while (currentRank >= 0) {
			yAxisValues[currentRank] =
				Integer.toString((labelCount - 1 - currentRank) * rankScore /
					(labelCount - 1));
			currentRank--;
		}
		return yAxisValues;
	}

	/**
	 * Update the legend display.
	 * Each item is displayed with an unchecked box if in the hidden list, or a
	 * checked box if not.
	 */
	private void updateLegendItem(final ViewGroup legend,
		final List<Integer> hiddenList,
		final int i)
	{
		// Maps a slot index to its legend view; an index outside 0 to 6 leaves player null.
		TextView player = null;

		switch (i) {
			case 0:
				player =
					(TextView) legend.findViewById(R.id.graphPlayer1);
				break;
			case 1:
				player =
					(TextView) legend.findViewById(R.id.graphPlayer2);
				break;
			case 2:
				player =
					(TextView) legend.findViewById(R.id.graphPlayer3);
				break;
			case 3:
				player =
					(TextView) legend.findViewById(R.id.graphPlayer4);
				break;
			case 4:
				player =
					(TextView) legend.findViewById(R.id.graphPlayer5);
				break;
			case 5:
				player =
					(TextView) legend.findViewById(R.id.graphPlayer6);
				break;
			case 6:
				player =
					(TextView) legend.findViewById(R.id.graphPlayer7);
				break;
		}

		// Slots with no player in this game are hidden rather than labelled.
		if (i >= screen.getGameCtrl().getCtrlList().size()) {
			player.setVisibility(View.GONE);
			return;
		}

		final PresidentPlayerCtrl2 playerCtrl =
			screen.getGameCtrl().getCtrlList().get(i);

		player.setText(PlayerLabels.getPlayerName(getContext(),
			playerCtrl));
		// A fresh listener is attached on each refresh; it holds the panel weakly.
		player.setOnClickListener(new LegendClickListener(this));

		final Drawable checkSign;
		if (hiddenList.contains(i)) {
			checkSign =
				ViewUtils.getDrawableCompat(getContext(),
					R.drawable.unchecked_box);
		}
		else {
			checkSign =
				ViewUtils.getDrawableCompat(getContext(),
					R.drawable.checked_box);
		}

		final int size =
			getContext().getResources().getDimensionPixelSize(
				R.dimen.score_checked_graph_legend_size);

		player.setCompoundDrawablePadding(getContext().getResources()
			.getDimensionPixelSize(
				R.dimen.score_checked_graph_legend_padding));
		// setCompoundDrawables draws nothing without bounds, so the icon size comes from a
		// dimension resource.
		checkSign.setBounds(0, 0, size, size);
		player.setCompoundDrawables(checkSign, null, null, null);
	}

	/**
	 * Get the player index from player item id.
	 */
	protected static int playerIndexOfId(final int resourceId)
	{
		// The inverse of the legend switch in updateLegendItem; any other id gives -1.
		if (resourceId == R.id.graphPlayer1) return 0;
		if (resourceId == R.id.graphPlayer2) return 1;
		if (resourceId == R.id.graphPlayer3) return 2;
		if (resourceId == R.id.graphPlayer4) return 3;
		if (resourceId == R.id.graphPlayer5) return 4;
		if (resourceId == R.id.graphPlayer6) return 5;
		if (resourceId == R.id.graphPlayer7) return 6;
		return -1;
	}

	/**
	 * Check if a prompt not yet accepted is due: never shown, or last shown
	 * more than a week ago.
	 */
	private static boolean isPromptDue(
		final PresidentGameView screen,
		final String checkPropNameOK,
		final String checkPropName)
	{
		// pref ok
		if (screen.getActivity().getBooleanPref(checkPropNameOK, false)) {
			return false;
		}
		// delay due
		final long delay =
			screen.getActivity().getLongPref(checkPropName);

		// -1 is taken as never shown. The week is 604,800,000 ms, which still fits in an int
		// before the comparison with the long difference.
		return delay == -1 ||
			System.currentTimeMillis() - delay > 7 * 24 * 60 * 60 * 1000;
	}

	/**
	 * Return whether ranks are shown as numbers only, according to the user
	 * setting and the player count.
	 */
	private static boolean useNumberOnlyRank(
		final PresidentGameView screen, final int playerCount)
	{
		// Setting 0 never uses numbers and 1 always does; 2, 3 and 4 use them from 5, 6 and 7
		// players. Unknown values fall back to role names.
		final int showOnlyNumber =
			screen.getActivity().getIntPrefOrDefault(
				"IHMShowOnlyNumberForRank", 0);

		switch (showOnlyNumber) {
			case 0:
				return false;
			case 1:
				return true;
			case 2:
				return playerCount >= 5;
			case 3:
				return playerCount >= 6;
			case 4:
				return playerCount >= 7;
			default:
				return false;
		}
	}

	/**
	 * Return the title text view id for the given position
	 */
	private static int scoreTitleId(final int position)
	{
		// Slot index to header title id; -1 for positions outside 0 to 6, which renamePlayer
		// checks.
		switch (position) {
			case 0:
				return R.id.scoreTitlePlayer1;
			case 1:
				return R.id.scoreTitlePlayer2;
			case 2:
				return R.id.scoreTitlePlayer3;
			case 3:
				return R.id.scoreTitlePlayer4;
			case 4:
				return R.id.scoreTitlePlayer5;
			case 5:
				return R.id.scoreTitlePlayer6;
			case 6:
				return R.id.scoreTitlePlayer7;
			default:
				return -1;
		}
	}

	/**
	 * The same ids are given to the value views in showStatsTab and looked up in updateStats, so
	 * both sides must use this mapping.
	 */
	private static int rankStatsId(final int position)
	{
		switch (position) {
			case 0:
				return R.id.rank1_stats;
			case 1:
				return R.id.rank2_stats;
			case 2:
				return R.id.rank3_stats;
			case 3:
				return R.id.rank4_stats;
			case 4:
				return R.id.rank5_stats;
			case 5:
				return R.id.rank6_stats;
			case 6:
				return R.id.rank7_stats;
			default:
				return -1;
		}
	}

	/**
	 * Return the max length allowed for player name in current view.
	 */
	private int getNameMaxLength()
	{
		// Phone-sized landscape layouts get 9 characters; tablets and portrait get 15.
		if (ScreenUtils.isLandscape(getContext()) &&
			!ScreenUtils.isTabletSized(getContext()))
		{
			return 9;
		}
		return 15;
	}

	@Override
	public void onFocusChange(final View view, final boolean hasFocus)
	{
		// Focus backgrounds only apply to key navigation; on touch devices the selected and
		// unselected backgrounds set by selectTab and deselectTab stay.
		if (ScreenUtils.hasTouchscreen(getContext())) {
			return;
		}

		switch (view.getId()) {
			case R.id.tab_all:
			case R.id.tab_stats:
			case R.id.menu_icon:
				if (hasFocus) {
					if (view.isSelected()) {
						view.setBackgroundResource(R.drawable.score_focused_tab_background);
					}
					else {
						view.setBackgroundResource(R.drawable.score_focused_unselected_tab_background);
					}
				}
				else {
					if (view.isSelected()) {
						view.setBackgroundResource(R.drawable.score_tab_background);
					}
					else {
						view.setBackgroundResource(R.drawable.score_unselected_tab_background);
					}
				}
				break;
		}

	}

	@Override
	public void onClick(final View v)
	{
		// Dispatch by view id. Close, replay and fold first detach any page view; player titles
		// fall through to the TextView branch at the end.
		final int id = v.getId();

		if (id == R.id.tab_all) {
			showScoreTab();
		}
		else if (id == R.id.tab_stats) {
			showStatsTab();
		}
		else if (id == R.id.scoreCloseButton ||
			id == R.id.replayButton)
		{
			// hide page view

			removePageView();
			// The busy flag is checked after the page view is removed, so repeat taps still tidy
			// the view but act on the game only once.
			if (busy) return;
			busy = true;

			if (screen != null) {
				// While a round cannot be played and the game is not finished, the click is
				// swallowed; busy stays set until refresh or the next show.
				if (screen.canPlay() || finished) {
					screen.handleRoundEndChoice(
						finished,
						id == R.id.replayButton);
				}
			}
		}
		else if (id == R.id.showFoldButton) {
			// hide page view
			removePageView();

			if (foldOpening || screen == null ||
				screen.getGameCtrl() == null) return;
			foldOpening = true;

			// The controller is published on the application object before the history activity
			// starts, since an Intent carries no object reference.
			AdManager.moveAds(screen.getActivity());

			screen.getActivity().getPresidentApplication().setGameCtrl(
				screen.getGameCtrl());

			final Intent foldIntent =
				new Intent(getContext(),
					PresidentFoldHistoryActivity.class);
			// FLAG_ACTIVITY_NO_HISTORY drops the history screen from the back stack as soon as the
			// user leaves it.
			foldIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			screen.getActivity().startActivityForResult(foldIntent, 0);
		}
		else if (id == R.id.scoreExplanationClose) {
			// Persisting false hides the help row on every later display as well.
			screen.getActivity().setBooleanPref("showScoreHelp", false);
			findViewById(R.id.scoreExplanationRow).setVisibility(View.GONE);
		}
		else if (id == R.id.pointsMessageHelp) {

			if (adviceShown) {
				hideAdvice();
			}
			else {

				if (screen != null) {
					final PresidentGameCtrl model = screen.getGameCtrl();
					// Points are recomputed first so that the advice read next reflects the
					// current game state.
					model.getPointManager().computePoints(model);
					final Advice advice =
						model.getPointManager().getComputedPointAdvice();
					if (advice != null) {
						final TableLayout messageTable =
							(TableLayout) findViewById(R.id.scoreTextContainer);
						AdviceTableBuilder.populateAdviceTable(
							screen.getActivity(), advice, messageTable);
					}
					((ImageView) findViewById(R.id.pointsMessageHelp)).setImageResource(R.drawable.moins);
					adviceShown = true;
				}
			}

		}
		else if (id == R.id.rateGameText) {
			// The tag set when the prompt was shown decides the action. Only when AdManager cannot
			// show its own page is the prompt marked done and the developer page opened.
			if ("showMoreApps".equals(v.getTag())) {
				final PresidentActivity activity =
					screen.getActivity();
				activity.prepareMoreApps();
				if (!AdManager.showMoreApps(activity)) {
					activity.setBooleanPref("checkMoreApps_", true);
					final Intent intent =
						new Intent(
							Intent.ACTION_VIEW, Uri
								.parse(ActionUtils
									.getDeveloperUrl(activity)));
					// resolveActivity guards against devices with no app able to open the link,
					// where startActivity would throw.
					if (intent.resolveActivity(activity
						.getPackageManager()) != null) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
				}
			}
			else {
				// rate game
				ActionUtils.openMarket(screen.getActivity(),
					GameStorage
						.getStoreUrl((Activity) screen.getActivity()));
				screen.getActivity().setBooleanPref(
					"checkGameRated_", true);
			}
		}
		else if (v instanceof TextView) {
			// Only the seven header titles map to a position. Any other TextView leaves -1, whose
			// list lookup throws and is logged instead of opening the dialog.
			final TextView playerView = (TextView) v;
			int position = -1;
			switch (playerView.getId()) {
				case R.id.scoreTitlePlayer1:
					position = 0;
					break;

				case R.id.scoreTitlePlayer2:
					position = 1;
					break;

				case R.id.scoreTitlePlayer3:
					position = 2;
					break;

				case R.id.scoreTitlePlayer4:
					position = 3;
					break;

				case R.id.scoreTitlePlayer5:
					position = 4;
					break;

				case R.id.scoreTitlePlayer6:
					position = 5;
					break;

				case R.id.scoreTitlePlayer7:
					position = 6;
					break;
			}
			try {
				final PresidentPlayerCtrl2 player =
					screen.getGameCtrl().getCtrlList().get(position);
				new PlayerNameDialog(getContext(), this, player,
					position).show();
			}
			catch (final Exception e) {
				Log.e("PresScorePanel",
					"Cannot open rename dialog");
			}
		}
	}

	/**
	 * Removes children from the end of the message table while their tag is "PresScorePanel"; the
	 * first untagged child ends the loop, so the table's fixed rows stay. The icon returns to the
	 * plus sign.
	 */
	private void hideAdvice()
	{
		ViewGroup parent =
			(ViewGroup) findViewById(R.id.scoreTextContainer);
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			final View child = parent.getChildAt(i);
			if ("PresScorePanel".equals(child.getTag())) {
				parent.removeView(child);
			}
			else break;
		}
		((ImageView) findViewById(R.id.pointsMessageHelp)).setImageResource(R.drawable.plus);
		adviceShown = false;
	}

	public final void setFinished(final boolean finished)
	{
		this.finished = finished;
	}

	/**
	 * Stored only; it is cleared again when the panel hides.
	 */
	public final void setShown(final boolean shown)
	{
		this.shown = shown;
	}

	public final boolean isFinished()
	{
		return finished;
	}

	// tab management

	private void addStatRow(final ViewGroup parent,
		final CharSequence label, final int id, final int topMargin)
	{
		// Each row is a label and a value view. The value gets the given id so updateStats can
		// find it; topMargin adds that many dp to a base of 1 dp.
		final TableRow row = new TableRow(getContext());
		final TextView labelView = new TextView(getContext());
		labelView.setText(label);
		ViewUtils.setTextAppearanceCompat(labelView,
			R.style.PresidentIndentedGameScoreStatsText);
		ViewGroup.MarginLayoutParams layoutParams =
			new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin =
			ViewUtils.dpToPx(getContext(), 3);
		layoutParams.topMargin =
			ViewUtils.dpToPx(getContext(), 1 + topMargin);
		row.addView(labelView, layoutParams);
		final TextView valueView = new TextView(getContext());
		valueView.setId(id);
		ViewUtils.setTextAppearanceCompat(valueView,
			R.style.PresidentIndentedGameScoreStatsText);
		valueView.setSingleLine(false);
		layoutParams =
			new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin =
			ViewUtils.dpToPx(getContext(), 13);
		layoutParams.topMargin =
			ViewUtils.dpToPx(getContext(), 1 + topMargin);
		row.addView(valueView, layoutParams);
		parent.addView(row);
	}

	/**
	 * Inflates a content page into this panel the first time it is needed. It returns true only on
	 * that first inflation, which callers use to build the page's content once. A missing screen
	 * or controller returns false without inflating.
	 */
	private boolean ensurePageInflated(final int contentPageId,
		final int layoutId)
	{
		if (screen == null) return false;
		final PresidentGameCtrl model = screen.getGameCtrl();
		if (model == null) return false;

		if (findViewById(contentPageId) == null) {

			// inflate content page
			final LayoutInflater inflater =
				(LayoutInflater) screen.getActivity()
					.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without attaching, so that the panel-specific layout params below apply
			// when it is added.
			final View view = inflater.inflate(layoutId, this, false);
			final RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);

			// In landscape the page sits left of the right bar and above the bottom separator; in
			// portrait it sits between the tab bar and the button bar.
			if (ScreenUtils.isLandscape(getContext())) {
				params.addRule(RelativeLayout.ABOVE, R.id.buttonBarBottomSeparator);
				params.addRule(RelativeLayout.LEFT_OF, R.id.scoreRightBar);
				// margin
				params.topMargin =
					getResources().getDimensionPixelSize(R.dimen.score_content_top_margin);
				params.leftMargin =
					getResources().getDimensionPixelSize(R.dimen.score_content_left_margin);
			}
			else {
				params.addRule(RelativeLayout.BELOW, R.id.scoreTabBar);
				params.addRule(RelativeLayout.ABOVE, R.id.scoreButtonBar);
				// margin
				params.rightMargin =
					getResources().getDimensionPixelSize(R.dimen.score_content_left_margin);
				params.leftMargin =
					getResources().getDimensionPixelSize(R.dimen.score_content_left_margin);
			}
			// Inserted at index 1, then z-order is fixed: the page is brought forward, and then
			// the tab or right bar is raised above it so the bar stays on top.
			addView(view, 1, params);

			bringChildToFront(view);
			if (ScreenUtils.isLandscape(getContext())) {
				bringChildToFront(findViewById(R.id.scoreRightBar));
			}
			else {
				bringChildToFront(findViewById(R.id.scoreTabBar));
			}

			// add tab swipe

			final boolean hiddenBottom =
				ViewUtils.getScreenHeight((Activity) screen.getActivity()) <= 500;

			if (hiddenBottom) {
				final View _pageView = findViewById(contentPageId);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					_pageView.setOnTouchListener(touchListener);
				}
			}
			else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setOnTouchListener(touchListener);
				}
			}

			return true;
		}
		else return false;
	}

	/**
	 * Switches when the page was just inflated or is currently hidden; if it is already showing,
	 * nothing changes.
	 */
	private void showScoreTab()
	{
		if (ensurePageInflated(R.id.scoreContentPanel, R.layout.score_result_page)
			|| findViewById(R.id.scoreContentPanel).getVisibility() != VISIBLE) {

			switchPanel(R.id.scoreContentPanel, R.id.scoreStatsPanel);

			// update tab console
			deselectTab(R.id.tab_stats);
			selectTab(R.id.tab_all);
		}
	}

	/**
	 * Swipe handler that toggles between the two tabs; the panel is held weakly, so a swipe after
	 * the panel is collected does nothing.
	 */
	private static final class ScoreTouchListener extends SwipeGestureListener
	{
		private WeakReference<PresScorePanel> panelRef;

		public ScoreTouchListener(final PresScorePanel panel)
		{
			super();

			this.panelRef = new WeakReference<PresScorePanel>(panel);
		}

		@Override
		protected void onSwipe(final boolean rightSwipe)
		{
			// The swipe direction is ignored: a swipe from either side shows the tab that is not
			// currently visible.
			final PresScorePanel panel = panelRef.get();
			if (panel == null) return;

			if (panel.findViewById(R.id.scoreContentPanel).getVisibility() != VISIBLE) {
				panel.showScoreTab();
			}
			else {
				panel.showStatsTab();
			}
		}

		/**
		 * The distance a swipe must cover: 85 dp on large screens and 50 dp elsewhere, converted
		 * to pixels.
		 */
		@Override
		protected int getSwipeThreshold(final Context context)
		{
			if (ScreenUtils.isLargeScreen(context)) {
				return ViewUtils.dpToPx(context, 85);
			}
			else {
				return ViewUtils.dpToPx(context, 50);
			}
		}
	}

	/**
	 * On first inflation the rows matching the rule set are built, then updateStats fills them.
	 * Later calls only switch panels when the stats page is hidden.
	 */
	private void showStatsTab()
	{
		boolean displayStats = false;

		if (ensurePageInflated(R.id.scoreStatsPanel, R.layout.score_stats_page)) {

			final ViewGroup statsContent =
				(ViewGroup) findViewById(R.id.scoreStatsPanelContent);

			// add content
			if (screen != null) {
				final PresidentGameCtrl model = screen.getGameCtrl();
				if (model != null) {
					// specific stats
					if (model.getGameRules().getWinType() == 0) {
						// add rank
						final int playerCount = model.getCtrlList().size();
						for (int i = 0; i < playerCount; i++) {
							addStatRow(statsContent,
								PlayerLabels.getRoleLabel(
									getContext(),
									i, playerCount)
									+ " : ",
								rankStatsId(i), 0);
						}

						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_avg_position),
							R.id.scoreStatsAvgPosition, 8);

						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_best_president),
							R.id.scoreStatsBestPresidents, 12);

						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_worst_tdc),
							R.id.scoreStatsWorstTDC, 1);

						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_best_up),
							R.id.scoreStatsBestUp, 12);

						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_worst_down),
							R.id.scoreStatsWorstDown, 1);
					}
					else {
						// add round stats
						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_num_pres),
							R.id.scoreStatsNumPres, 0);

						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_avg_score),
							R.id.scoreStatsAvgPoints, 0);

						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_avg_hand_size),
							R.id.scoreStatsAvgHandSize, 0);

						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_best_first),
							R.id.scoreStatsBestPresidents, 12);

						// hide revolution
						if (model.getGameRules().isPokerMode()) {
							// remove revolution
							findViewById(
								R.id.scoreStatsRevolutionRow).setVisibility(View.GONE);
							findViewById(
								R.id.scoreStatsCounterRevolutionRow)
								.setVisibility(View.GONE);
							findViewById(
								R.id.scoreStatsResetRow).setVisibility(View.GONE);
							findViewById(
								R.id.scoreStatsRevolutionSeparator)
								.setVisibility(View.GONE);

							// show malus
							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_2_malus),
								R.id.scoreStatsMalus2, 4);
							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_3_malus),
								R.id.scoreStatsMalus3, 0);

							// add separator
							final View separator = new View(getContext());
							separator.setBackgroundColor(Color.parseColor("#61390a"));
							final TableLayout.LayoutParams separatorParams =
								new TableLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									ViewUtils.dpToPx(getContext(), 1));
							separatorParams.leftMargin =
								ViewUtils.dpToPx(getContext(), -3);
							separatorParams.rightMargin =
								ViewUtils.dpToPx(getContext(), 5);
							separatorParams.topMargin =
								ViewUtils.dpToPx(getContext(), 9);
							separatorParams.bottomMargin =
								ViewUtils.dpToPx(getContext(), 9);
							separatorParams.gravity = Gravity.CENTER_VERTICAL;

							statsContent.addView(separator, separatorParams);

							// create title for poker
							final TextView pokerLabel =
								new TextView(getContext());
							pokerLabel.setText(R.string.score_stats_poker_combi);
							ViewUtils.setTextAppearanceCompat(pokerLabel,
								R.style.PresidentIndentedGameScoreStatsText);
							final TableLayout.LayoutParams pokerParams =
								new TableLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT);
							pokerParams.leftMargin =
								ViewUtils.dpToPx(getContext(), 3);
							pokerParams.bottomMargin =
								ViewUtils.dpToPx(getContext(), 6);
							statsContent.addView(pokerLabel, pokerParams);

							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_poker_single),
								R.id.scoreStatsPokerSingle, 6);
							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_poker_pair),
								R.id.scoreStatsPokerPair, 0);
							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_poker_brelan),
								R.id.scoreStatsPokerBrelan, 0);
							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_poker_straight),
								R.id.scoreStatsPokerStraight, 0);
							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_poker_color),
								R.id.scoreStatsPokerColor, 0);
							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_poker_fullhouse),
								R.id.scoreStatsPokerFullHouse, 0);
							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_poker_straightflush),
								R.id.scoreStatsPokerStraightFlush, 0);
							addStatRow(statsContent, getContext()
								.getText(R.string.score_stats_poker_carre),
								R.id.scoreStatsPokerCarre, 0);
						}
					}

					// Squizz rows are added under any win type when the rule is active, matching
					// the check in updateStats.
					if (model.getGameRules().isEqualSquizz()) {
						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_human_squizzed),
							R.id.scoreStatsSquizzed, 12);
						addStatRow(statsContent, getContext()
							.getText(R.string.score_stats_human_squizzer),
							R.id.scoreStatsSquizzer, 0);
					}
					displayStats = true;
				}
			}
		}

		if (displayStats) {
			updateStats();
		}

		// After a first inflation the switch always happens; otherwise only when the stats page is
		// not already visible.
		if (displayStats || findViewById(R.id.scoreStatsPanel).getVisibility() != VISIBLE) {
			switchPanel(R.id.scoreStatsPanel, R.id.scoreContentPanel);

			// update tab console
			selectTab(R.id.tab_stats);
			deselectTab(R.id.tab_all);
		}
	}

	/**
	 * The panel to hide may not be inflated yet, hence the null check; the panel to show must
	 * exist.
	 */
	private void switchPanel(final int panelIdToShow,
		final int panelToHideId)
	{
		final View viewToHide = findViewById(panelToHideId);
		if (viewToHide != null) {
			viewToHide.setVisibility(View.GONE);
		}

		findViewById(panelIdToShow).setVisibility(View.VISIBLE);
	}

	/**
	 * Both deselectTab and selectTab pick the focused background only when the tab has focus on a
	 * device without a touchscreen.
	 */
	private void deselectTab(final int tabId)
	{
		final TextView tabView = findTextView(tabId);
		tabView.setSelected(false);
		if (!tabView.hasFocus() ||
			ScreenUtils.hasTouchscreen(getContext())) {
			tabView.setBackgroundResource(R.drawable.score_unselected_tab_background);
		}
		else {
			tabView.setBackgroundResource(R.drawable.score_focused_unselected_tab_background);
		}
		tabView.setTextColor(ViewUtils.getColorCompat(getContext(),
			R.color.Black));
		tabView.setTextColor(ViewUtils.getColorCompat(getContext(),
			R.color.scoreUnselectedTabTextColor));
	}

	private void selectTab(final int tabId)
	{
		final TextView tabView = findTextView(tabId);
		tabView.setSelected(true);
		if (!tabView.hasFocus() ||
			ScreenUtils.hasTouchscreen(getContext())) {
			tabView.setBackgroundResource(R.drawable.score_tab_background);
		}
		else {
			tabView.setBackgroundResource(R.drawable.score_focused_tab_background);
		}
		tabView.setTextColor(ViewUtils.getColorCompat(getContext(),
			R.color.Black));
		tabView.setTextColor(ViewUtils.getColorCompat(getContext(),
			R.color.Black));
	}

	private TextView findTextView(final int id)
	{
		return (TextView) findViewById(id);
	}

	/**
	 * SimpleAdapter that styles each round row from the marker keys of its map. Rows are recycled,
	 * so every property set in one branch is reset in the other.
	 */
	private static final class ScoreAdapter
		extends SimpleAdapter
	{
		/**
		 * Column ids in slot order; index i - 1 is the column of player i.
		 */
		private static int[] legendIds = {
			R.id.scorePlayer1,
			R.id.scorePlayer2,
			R.id.scorePlayer3,
			R.id.scorePlayer4,
			R.id.scorePlayer5,
			R.id.scorePlayer6,
			R.id.scorePlayer7
		};

		public ScoreAdapter(final Context context,
			final List<? extends Map<String, ?>> data,
			final int resource, final String[] from, final int[] to)
		{
			super(context, data, resource, from, to);
		}

		@SuppressWarnings("unchecked")
		@Override
		public final View getView(final int position,
			final View convertView, final ViewGroup parent)
		{

			final LinearLayout result =
				(LinearLayout) super.getView(position, convertView,
					parent);

			final Map<String, String> data =
				(Map<String, String>) getItem(position);
			// hide unused player columns
			final int numPlayers =
				Integer.valueOf(data.get("numPlayers"));
			if (numPlayers < 7) {
				result.findViewById(R.id.scorePlayer7).setVisibility(
					View.GONE);
				if (numPlayers < 6) {
					result.findViewById(R.id.scorePlayer6).setVisibility(
						View.GONE);
					if (numPlayers < 5) {
						result.findViewById(R.id.scorePlayer5).setVisibility(
							View.GONE);
					}
				}
			}

			// set title
			final int topPlayerId =
				playerIdOf(data.get("top"));
			final String worstPlayerIds =
				data.get("worst");
			final List<Integer> worstPlayerIdList =
				new ArrayList<Integer>();
			final String[] worstArray =
				worstPlayerIds.split(";");
			for (final String worstId : worstArray) {
				try {
					worstPlayerIdList.add(playerIdOf(worstId));
				}
				catch (final Exception e) {
					Log.e("PresScorePanel",
						"CAnnot show worst player : " + worstId, e);
				}
			}

			// Rows where the president streak was reset get a tinted background.
			if (data.get("reset") != null) {
				result.setBackgroundColor(ViewUtils.getColorCompat(
					result.getContext(),
					R.color.scoreContentResetLineBackColor));
			}
			else {
				ViewUtils.setBackgroundCompat(result, null);
			}

			// The top style takes priority over the worst style, so a player who is both keeps the
			// top style.
			for (final int playerId : legendIds) {
				final TextView playerTitle =
					(TextView) result.findViewById(playerId);

				if (playerId == topPlayerId) {
					ViewUtils.setTextAppearanceCompat(playerTitle,
						R.style.ScoreTopLineItem);
				}
				else if (worstPlayerIdList.contains(playerId)) {
					ViewUtils.setTextAppearanceCompat(playerTitle,
						R.style.ScoreWorstLineItem);
				}
				else {
					ViewUtils.setTextAppearanceCompat(
						playerTitle,
						R.style.ScoreTitleLineItem);
				}
			}

			// Rows without movement keys get a null icon, which clears any arrow left on a
			// recycled view.
			applyDiffArrows(result, data, numPlayers);

			// A red round number marks rounds with at least one revolution.
			if (data.get("revolution") != null) {
				((TextView) result.findViewById(R.id.roundNum)).setTextColor(ViewUtils.getColorCompat(
					result.getContext(),
					R.color.red));
			}
			else {
				((TextView) result.findViewById(R.id.roundNum)).setTextColor(ViewUtils.getColorCompat(
					result.getContext(),
					R.color.Black));
			}

			// The weight sum equals the player count so the visible columns share the width
			// evenly.
			result.setWeightSum(numPlayers);

			return result;
		}

		/**
		 * Maps a controller index string to its column id; indexes outside 0 to 6 give -1, which
		 * matches no column.
		 */
		private static int playerIdOf(final String playerRawId)
		{
			final int pos = Integer.valueOf(playerRawId);

			switch (pos) {
				case 0:
					return R.id.scorePlayer1;
				case 1:
					return R.id.scorePlayer2;
				case 2:
					return R.id.scorePlayer3;
				case 3:
					return R.id.scorePlayer4;
				case 4:
					return R.id.scorePlayer5;
				case 5:
					return R.id.scorePlayer6;
				case 6:
					return R.id.scorePlayer7;
			}

			return -1;
		}

		/**
		 * Reads player1Diff to playerNDiff and sets the matching arrow below each column: one or
		 * two steps up or down.
		 */
		private static void applyDiffArrows(final ViewGroup parent,
			final Map<String, String> data,
			final int playerCount)
		{
			for (int i = 1; i <= playerCount; i++) {
				Drawable icon = null;
				final String bonus = data.get("player" + i + "Diff");
				if ("up".equals(bonus)) {
					icon = arrowIcon(parent.getContext(), R.drawable.good);
				}
				else if ("2up".equals(bonus)) {
					icon = arrowIcon(parent.getContext(), R.drawable.doublegood);
				}
				else if ("down".equals(bonus)) {
					icon = arrowIcon(parent.getContext(), R.drawable.bad);
				}
				else if ("2down".equals(bonus)) {
					icon = arrowIcon(parent.getContext(), R.drawable.doublebad);
				}
				((TextView) parent.findViewById(legendIds[i - 1])).setCompoundDrawables(
					null, null, null, icon);
			}
		}

		/**
		 * setCompoundDrawables requires explicit bounds, so each arrow is sized from a dimension
		 * resource.
		 */
		private static Drawable arrowIcon(final Context context,
			final int drawableId)
		{
			final Drawable drawable =
				ViewUtils.getDrawableCompat(context, drawableId);
			final int size =
				context.getResources().getDimensionPixelSize(
					R.dimen.score_arrow_icon_size);
			drawable.setBounds(0, 0, size, size);
			return drawable;
		}

		@Override
		public final boolean areAllItemsEnabled()
		{
			return false;
		}
	}

	/**
	 * Posted to the list so the selection is applied after layout; the list is held weakly, so
	 * nothing happens once it has been collected.
	 */
	private static final class ScrollToPositionRunnable
		implements Runnable
	{

		private WeakReference<ListView> listRef;
		private int targetPosition;

		public ScrollToPositionRunnable(final ListView view,
			final int position)
		{
			super();
			this.listRef = new WeakReference<ListView>(view);
			this.targetPosition = position;
		}

		@Override
		public final void run()
		{
			final ListView view = this.listRef.get();

			if (view != null) {
				view.setSelection(targetPosition);
			}
		}
	}

	/**
	 * Toggles a player in or out of the graph whose legend was clicked, redraws that graph and
	 * saves the hidden list.
	 */
	private static final class LegendClickListener
		implements OnClickListener
	{

		private WeakReference<PresScorePanel> panelRef;

		public LegendClickListener(final PresScorePanel panel)
		{
			super();

			this.panelRef = new WeakReference<PresScorePanel>(panel);
		}

		@Override
		public final void onClick(final View v)
		{
			final PresScorePanel panel =
				panelRef.get();
			if (panel == null) return;
			// The legend view is two levels below the legend container, whose id says which graph
			// the click targets.
			final ViewGroup parent =
				(ViewGroup) v.getParent().getParent();

			final int playerPos =
				PresScorePanel.playerIndexOfId(v.getId());

			if (parent.getId() == R.id.graphLegend) {
				// register playerPos display state
				if (panel.hiddenGraphPositions.contains(playerPos)) {
					panel.hiddenGraphPositions
						.remove(panel.hiddenGraphPositions
							.indexOf(Integer.valueOf(playerPos)));
				}
				else {
					panel.hiddenGraphPositions.add(playerPos);
				}
				// update position graph
				panel.drawPositionGraph();

				// update prefs
				final SharedPreferences prefs =
					PreferenceManager.getDefaultSharedPreferences(panel.getContext());
				final StringBuilder buffer = new StringBuilder(20);
				for (final Integer position : panel.hiddenGraphPositions) {
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(position);
				}

				final SharedPreferences.Editor edit = prefs.edit();
				edit.putString("hiddenGraphPosition", buffer.toString());
				edit.apply();
			}
			else if (parent.getId() == R.id.scoreGraphLegend) {
				// register playerPos display state
				if (panel.hiddenGraphScores.contains(playerPos)) {
					// Same removal by found index as for the position graph, here on the score
					// graph's list.
					panel.hiddenGraphScores.remove(panel.hiddenGraphScores.indexOf(Integer
						.valueOf(playerPos)));
				}
				else {

					panel.hiddenGraphScores.add(playerPos);
				}
				// update score graph
				panel.drawScoreGraph();

				// update prefs
				final SharedPreferences prefs =
					PreferenceManager.getDefaultSharedPreferences(panel.getContext());
				final StringBuilder buffer = new StringBuilder(20);
				for (final Integer score : panel.hiddenGraphScores) {
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(score);
				}

				final SharedPreferences.Editor edit = prefs.edit();
				edit.putString("hiddenGraphScore", buffer.toString());
				edit.apply();
			}

		}
	}

}
