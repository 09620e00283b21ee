/*
 * Shows play statistics from PresidentStatsDb, filtered by statistic type, player count and time
 * period. The two spinners and the slider all feed loadStats, which skips an unchanged selection,
 * saves the choice to preferences and posts a LoadStatsTask. That task queries the database, fills
 * the text cards and draws two weekly line graphs. The cached selection fields are shared state:
 * onStop resets them to -1 so the next onStart reloads, and onStart loads before setting the
 * widgets so their callbacks find nothing changed. Static helpers copy the stats database file to
 * external storage and back, asking for storage permission first on newer Android versions and
 * resuming through handlePermissionResult.
 */
package com.mivorix.andr.stats;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavik.library.common.ActivityTask;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.mivorix.andr.AbstractPresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.IoUtils;
import com.mivorix.andr.async.PlayerLabels;
import com.mivorix.andr.stats.dialog.StatsImportDialog;
import com.mivorix.andr.stats.dialog.StatsResetDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the listener for its own spinners and slider, so every change of selection goes through
 * loadStats; the goingBack flag ties the back key, an optional interstitial ad and onResume
 * together so the activity finishes after the ad closes.
 */
@SuppressWarnings("deprecation")
public class PresidentStatsActivity extends AbstractPresidentActivity implements AdapterView.OnItemSelectedListener,
   SeekBar.OnSeekBarChangeListener {

   /**
    * Key passed to AdManager.showLowPriorityInterstitial when leaving; it is static and not final,
    * so it is shared by all instances.
    */
   public static String statsKey = "STATS";

   private Spinner statSpinner;

   private Spinner periodSpinner;

   private SeekBar playersSlider;

   /**
    * Statistic spinner position of the last requested load; -1 means nothing is loaded, so any
    * request differs from it.
    */
   private int statsType = -1;

   /**
    * Raw slider progress of the last load, not the player count: 0 means no filter and progress p
    * means p + 3 players.
    */
   private int numPlayers = -1;

   /**
    * Period code of the last load: 1 day, 2 week, 3 month, -1 all time, matching period spinner
    * positions 1 to 3 and 0.
    */
   private long statsPeriod = -1;

   /**
    * Set once the user leaves; onStart then skips rebuilding the screen and onResume finishes the
    * activity, which covers the return from an interstitial ad.
    */
   private boolean goingBack;

   /**
    * Returns start and end, in milliseconds, of the Monday-to-Sunday week that lies weekIndex
    * weeks before the week of cal; index 0 is the current week. cal is cloned, so the caller's
    * calendar stays unchanged, and the week starts on Monday whatever the locale's first day is.
    */
   private static long[] weekRange(Calendar cal, int weekIndex) {
      int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
      Calendar startWeek = (Calendar) cal.clone();
      // Steps back whole weeks, then back to Monday. For example, on a Wednesday (DAY_OF_WEEK 4,
      // MONDAY is 2) with weekIndex 1, this moves -7 - 2 = -9 days; a Sunday (1) goes 6 days back.
      startWeek.add(Calendar.DATE, -(weekIndex * 7) - (dayOfWeek + 7 - Calendar.MONDAY) % 7);
      // Start is pinned to 00:00:00 and the end, six days later, to 23:59:59, so the pair covers
      // all seven days.
      startWeek.set(Calendar.HOUR_OF_DAY, 0);
      startWeek.set(Calendar.MINUTE, 0);
      startWeek.set(Calendar.SECOND, 0);
      Calendar endWeek = (Calendar) startWeek.clone();
      endWeek.add(Calendar.DATE, 6);
      endWeek.set(Calendar.HOUR_OF_DAY, 23);
      endWeek.set(Calendar.MINUTE, 59);
      endWeek.set(Calendar.SECOND, 59);
      return new long[] { startWeek.getTimeInMillis(), endWeek.getTimeInMillis() };
   }

   /**
    * Rounds to a whole number with DecimalFormat's default half-even rounding, so 12.5 gives 12
    * and 13.5 gives 14.
    */
   protected static String formatNumber(double d) {
      return formatNumber(d, 0);
   }

   /**
    * Shows up to comma fraction digits, drops trailing zeros and uses no grouping separators; the
    * decimal separator follows the default locale. For example 25.0 with 2 gives 25 and 3.14159
    * with 2 gives 3.14.
    */
   protected static String formatNumber(double d, int comma) {
      final DecimalFormat formatter = new DecimalFormat();
      formatter.setGroupingUsed(false);
      formatter.setMaximumFractionDigits(comma);
      return formatter.format(d);
   }

   /**
    * Always shows two fraction digits and pads to at least two integer digits, so 5 gives 05.00
    * and 100 gives 100.00; callers append the percent sign.
    */
   protected static String formatPercent(double d) {
      final DecimalFormat formatter = new DecimalFormat();
      formatter.setGroupingUsed(false);
      formatter.setMaximumFractionDigits(2);
      formatter.setMinimumFractionDigits(2);
      formatter.setMinimumIntegerDigits(2);
      return formatter.format(d);
   }

   /**
    * Builds vertical axis labels from maxY downward in even steps, with an empty last label at the
    * bottom. The count depends on maxY: 2 below 10, 3 from 10 to 30, 4 from 31 to 99, and from 100
    * up 4 when maxY % 100 is 10 to 30, otherwise 5.
    */
   private static String[] buildAxisLabels(long maxY) {
      int numLabels = 3;
      if (maxY < 10) {
         numLabels = 2;
      }
      else if (maxY > 30L) {
         if (maxY >= 100L) {
            long u = maxY % 100;
            if (u < 10 || u > 30) {
               numLabels = 5;
            }
            else {
               numLabels = 4;
            }
         }
         else {
            numLabels = 4;
         }
      }
      String[] labels = new String[numLabels];
      labels[numLabels - 1] = "";
      for (int i = 0; i < labels.length - 1; i++) {
         // Multiplying before dividing keeps integer precision: maxY 100 (5 labels) yields 100,
         // 75, 50, 25; maxY 45 (4 labels) yields 45, 30, 15; maxY 7 yields just 7.
         long curr = (numLabels - 1 - i) * maxY / (numLabels - 1);
         labels[i] = Long.toString(curr);
      }
      return labels;
   }

   /**
    * Cache for getLastYearWeekCount; it is -1 until first computed and then kept for the life of
    * the activity.
    */
   private int weekCount = -1;

   /**
    * Returns the number of the last week of the previous year, which the graph builders use to
    * label weeks that fall before week 1.
    */
   private int getLastYearWeekCount() {
      if (weekCount == -1) {
         final Calendar today = Calendar.getInstance();
         weekCount = 51;
         final Calendar lastYear = Calendar.getInstance();
         // Month 11 is December in Calendar, so this is 31 December of last year.
         lastYear.set(today.get(Calendar.YEAR) - 1, 11, 31);
         weekCount = lastYear.get(Calendar.WEEK_OF_YEAR);
         if (weekCount == 1) { // last week of previous year is in new year
            // Stepping back one week lands in a week that still belongs to last year, and its
            // number is read below.
            lastYear.add(Calendar.WEEK_OF_YEAR, -1);
         }
         weekCount = lastYear.get(Calendar.WEEK_OF_YEAR);
      }
      return weekCount;
   }

   @Override
   protected void onStart() {
      super.onStart();

      // Skipped while leaving, so returning from an interstitial does not rebuild the screen
      // before onResume finishes it.
      if (!goingBack) {
         applyOrientationPreference();
         setContentView(R.layout.stats);

         AdManager.loadInterstitial(this);
         getGameTracker();
         if (AdManager.hasAds()) {
            // The banner goes at the bottom in portrait or on large screens, and the scroll
            // container's bottom margin is raised by the ad height, converted from dp to pixels,
            // so the banner does not cover the stats.
            if (!ScreenUtils.isLandscape(this) || ScreenUtils.isLargeScreen(this)) {
               RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                  RelativeLayout.LayoutParams.WRAP_CONTENT);
               lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
               lps.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
               AdManager.createAds(this, (ViewGroup) findViewById(R.id.statsView), lps);
               View chooseLayout = findViewById(R.id.statsScrollContainer);
               ((RelativeLayout.LayoutParams) chooseLayout.getLayoutParams()).bottomMargin = ViewUtils.dpToPx(this, (int) AdManager.getAdHeight(this));
            }
            AdManager.loadBanner(this);
         }

         statSpinner = (Spinner) findViewById(R.id.statChoice);
         statSpinner.setOnItemSelectedListener(this);

         periodSpinner = (Spinner) findViewById(R.id.statPeriodChoice);
         periodSpinner.setOnItemSelectedListener(this);

         playersSlider = (SeekBar) findViewById(R.id.numPlayersSlideBar);
         playersSlider.setOnSeekBarChangeListener(this);

         // Restores the last saved selection from the same keys that loadStats writes.
         int initialType = getIntPref("statsType_");
         long initialPeriod = getLongPref("statsTime_");
         int initialPlayers = getIntPref("statsNumPlayers_");
         // Loading before setting the widgets matters: loadStats caches the values, so the
         // selection and progress callbacks fired by the next three lines see no change and do not
         // post a second load.
         loadStats(initialType, initialPlayers, initialPeriod, true);
         statSpinner.setSelection(initialType);
         // Stored periods 1, 2 and 3 map to the same spinner positions; any other value, including
         // -1 for all time, maps to position 0.
         periodSpinner.setSelection(initialPeriod == 1 ? 1 : initialPeriod == 2 ? 2 : initialPeriod == 3 ? 3 : 0);
         playersSlider.setProgress(initialPlayers);
      }

   }

   @Override
   protected void onStop() {
      super.onStop();
      System.out.println(">>> ON STOP");
      // Clearing the cache makes the next onStart reload even when the saved selection is
      // unchanged; otherwise loadStats would see equal values and leave the freshly inflated
      // layout unfilled.
      statsType = -1;
      statsPeriod = -1;
      numPlayers = -1;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The back key is always consumed, and leaving always goes through handleGoBack; the log
      // line only records that the ad manager handled the press.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (AdManager.handleBackPress(this)) {
            Log.i("AdsBelote", "Back pressed on Ads");
         }
         handleGoBack(null);
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Finishes at once unless an interstitial was shown while ads are enabled; in that case
    * onResume finishes the activity when the ad closes, because goingBack is already set. The View
    * parameter is not used.
    */
   public void handleGoBack(View v) {
      goingBack = true;
      if (!AdManager.showLowPriorityInterstitial(this, statsKey) || !AdManager.hasAds()) {
         finish();
      }
   }

   @Override
   public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
      // Both spinners share this listener and are told apart by view id; each call changes one
      // value and takes the others from the cache.
      int spinnerId = spinner.getId();
      if (spinnerId == R.id.statPeriodChoice) {
         long statTime = -1;
         // Position 0 keeps -1, the all-time period; positions 1 to 3 become period codes 1 to 3.
         switch (pos) {
            case 1:
               statTime = 1;
               break;
            case 2:
               statTime = 2;
               break;
            case 3:
               statTime = 3;
               break;
         }
         loadStats(statsType, numPlayers, statTime, false);
      }
      else if (spinnerId == R.id.statChoice) {
         loadStats(pos, numPlayers, statsPeriod, false);
      }
   }

   @Override
   public void onNothingSelected(AdapterView<?> arg0) {
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress 0 is shown as no filter; otherwise the count is progress + 3, so progress 1 means
      // 4 players.
      CharSequence players = Integer.toString(progress + 3);
      if (progress == 0)
         players = getText(R.string.stats_num_players_no_filter);
      ((TextView) findViewById(R.id.numPlayersLabel)).setText(getString(R.string.stats_num_players_label, players));
      // The raw progress is cached and stored; LoadStatsTask adds the 3.
      loadStats(statsType, progress, statsPeriod, false);
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {

   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {

   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // if ad displayed
      if (goingBack) {
         finish();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Detaches listeners and adapters before dropping the spinner references, then removes the
      // root stats view.
      statSpinner.setOnItemSelectedListener(null);
      statSpinner.setAdapter(null);
      periodSpinner.setOnItemSelectedListener(null);
      periodSpinner.setAdapter(null);
      statSpinner = null;
      periodSpinner = null;
      ViewUtils.removeViewSafely(findViewById(R.id.statsView));
   }

   /**
    * Runs one stats refresh against the activity given to ActivityTask, posted by loadStats. It
    * reads every figure from PresidentStatsDb, writes the text cards, shows the cards that fit the
    * chosen statistic and draws the graphs; on every path it releases the database afterwards.
    */
   private static final class LoadStatsTask extends ActivityTask {

      /**
       * Statistic spinner position; runTask turns position 0 into query position -1 and any other
       * n into n - 1.
       */
      private int statsType;

      /**
       * Raw slider progress, turned into a player count in runTask.
       */
      private int numPlayers;

      /**
       * Period code, used only to choose which graphs are shown and how many weeks they cover.
       */
      private long statsPeriod;

      /**
       * Lower time bound in milliseconds computed by loadStats, or -1 for no bound, passed to
       * every query.
       */
      private long statsTime;

      public LoadStatsTask(PresidentStatsActivity activity, int statsType, int numPlayers, long statsPeriod, long statsTime) {
         super(activity);
         this.statsType = statsType;
         this.numPlayers = numPlayers;
         this.statsPeriod = statsPeriod;
         this.statsTime = statsTime;
      }

      @Override
      protected final void runTask(Activity activity) {
         PresidentStatsActivity statsActivity = (PresidentStatsActivity) activity;
         try {
            // Proceeds only when the stats layout is present in the activity.
            if (statsActivity.findViewById(R.id.totalPlayedLabel) != null) {
               int maxPlayers = numPlayers;
               // Progress 0 is passed on as 0; otherwise the count is raised by 3, so progress 2
               // becomes 5 players.
               if (maxPlayers > 0) {
                  maxPlayers += 3;
               }
               // Statistic position 0 becomes -1 and the others shift down by one, so spinner
               // position 4 gives pos 3.
               int pos = (statsType == 0) ? -1 : statsType - 1;
               // For pos 3 the player count is fixed at 4 and the slider is disabled; any other
               // pos enables it again.
               if (pos == 3) {
                  statsActivity.findViewById(R.id.numPlayersSlideBar).setEnabled(false);
                  maxPlayers = 4;
               }
               else {
                  statsActivity.findViewById(R.id.numPlayersSlideBar).setEnabled(true);
               }
               PresidentStatsDb helper = (PresidentStatsDb) statsActivity.getStatsDb();
               float totalPlayed = helper.countGames(pos, maxPlayers, statsTime);
               float totalFinished = helper.countFinishedGames(pos, maxPlayers, statsTime);
               // The won percentage is taken over finished games, not all games, and is 0 when
               // none finished: 3 won of 12 finished shows 25.00%.
               float totalWon = helper.countGamesWonByPlayer(pos, maxPlayers, statsTime);
               ((TextView) statsActivity.findViewById(R.id.totalPlayedValue)).setText(formatNumber(totalPlayed));
               ((TextView) statsActivity.findViewById(R.id.totalFinished)).setText(formatNumber(totalFinished));
               ((TextView) statsActivity.findViewById(R.id.totalWon)).setText(formatNumber(totalWon));
               ((TextView) statsActivity.findViewById(R.id.percentWon))
                  .setText(formatPercent((totalFinished == 0) ? 0 : totalWon * 100.0 / totalFinished) + "%");
               ((TextView) statsActivity.findViewById(R.id.presidentPositionLabel)).setText(PlayerLabels.getRoleLabel(statsActivity,
                  0, 4));
               ((TextView) statsActivity.findViewById(R.id.vicePresidentPositionLabel)).setText(PlayerLabels.getRoleLabel(statsActivity,
                  1, 4));
               ((TextView) statsActivity.findViewById(R.id.workerPositionLabel)).setText(PlayerLabels
                  .getRoleLabel(statsActivity, 2, 4));
               ((TextView) statsActivity.findViewById(R.id.homelessPositionLabel)).setText(PlayerLabels.getRoleLabel(statsActivity,
                  3, 4));
               // All role percentages below use this turn count as denominator and fall to 0 when
               // it is 0: 5 first places in 20 turns show 25.00%.
               long presNum = helper.countTurns(pos, maxPlayers, statsTime);
               long presidentPosition = helper.countTurnsWithResult(pos, maxPlayers, statsTime, 0);
               long vicePresidentPosition = helper.countTurnsWithResult(pos, maxPlayers, statsTime, 1);
               long workerPosition = helper.countTurnsWithResult(pos, maxPlayers, statsTime, 2);
               long homelessPosition = helper.countTurnsWithResult(pos, maxPlayers, statsTime, 3);
               float presPosPercent = (presNum == 0) ? 0 : (100 * (float) presidentPosition / presNum);
               float vicePosPercent = (presNum == 0) ? 0 : (100 * (float) vicePresidentPosition / presNum);
               float workerPosPercent = (presNum == 0) ? 0 : (100 * (float) workerPosition / presNum);
               float homelessPosPercent = (presNum == 0) ? 0 : (100 * (float) homelessPosition / presNum);
               // pos 0 gets the full four-role card plus the two counts from
               // countTurnsWithStartAndResult for results 3 and 0; every other pos gets a card
               // with first places only, plus average score and hand per turn.
               if (pos == 0) {
                  statsActivity.findViewById(R.id.positionChangeCard).setVisibility(View.VISIBLE);
                  long toHomeless = helper.countTurnsWithStartAndResult(pos, maxPlayers, statsTime, 3);
                  long toPresident = helper.countTurnsWithStartAndResult(pos, maxPlayers, statsTime, 0);
                  ((TextView) statsActivity.findViewById(R.id.positionPresidentToHomeless)).setText(formatNumber(toHomeless));
                  ((TextView) statsActivity.findViewById(R.id.positionHomelessToPresident)).setText(formatNumber(toPresident));
                  statsActivity.findViewById(R.id.otherPositionCard).setVisibility(View.GONE);
                  statsActivity.findViewById(R.id.positionCard).setVisibility(View.VISIBLE);
                  ((TextView) statsActivity.findViewById(R.id.presidentPosition)).setText(formatNumber(presidentPosition));
                  ((TextView) statsActivity.findViewById(R.id.presidentPositionPercent)).setText(formatPercent(presPosPercent) + "%");
                  ((TextView) statsActivity.findViewById(R.id.vicePresidentPosition)).setText(formatNumber(vicePresidentPosition));
                  ((TextView) statsActivity.findViewById(R.id.vicePresidentPositionPercent)).setText(formatPercent(vicePosPercent) + "%");
                  ((TextView) statsActivity.findViewById(R.id.workerPosition)).setText(formatNumber(workerPosition));
                  ((TextView) statsActivity.findViewById(R.id.workerPositionPercent)).setText(formatPercent(workerPosPercent) + "%");
                  ((TextView) statsActivity.findViewById(R.id.homelessPosition)).setText(formatNumber(homelessPosition));
                  ((TextView) statsActivity.findViewById(R.id.homelessPositionPercent)).setText(formatPercent(homelessPosPercent) + "%");
                  ((TextView) statsActivity.findViewById(R.id.numPlayedRounds)).setText(Long.toString(presNum));
               }
               else {
                  statsActivity.findViewById(R.id.positionChangeCard).setVisibility(View.GONE);
                  statsActivity.findViewById(R.id.otherPositionCard).setVisibility(View.VISIBLE);
                  statsActivity.findViewById(R.id.positionCard).setVisibility(View.GONE);
                  ((TextView) statsActivity.findViewById(R.id.otherPresidentPositionLabel)).setText(statsActivity.getText(R.string.statsFirst));
                  ((TextView) statsActivity.findViewById(R.id.otherPresidentPosition)).setText(formatNumber(presidentPosition));
                  ((TextView) statsActivity.findViewById(R.id.otherPresidentPositionPercent)).setText(formatPercent(presPosPercent) + "%");
                  ((TextView) statsActivity.findViewById(R.id.otherNumPlayedRounds)).setText(Long.toString(presNum));
                  long sumHand = helper.sumTurnHandOnEnd(pos, maxPlayers, statsTime);
                  long sumScore = helper.sumTurnScore(pos, maxPlayers, statsTime);
                  // Each average divides a sum by the turn count and is 0 without turns: a sum of
                  // 50 over 20 turns shows 2.5.
                  float avgScore = (presNum > 0) ? ((float) sumScore) / presNum : 0;
                  float avgHand = (presNum > 0) ? ((float) sumHand) / presNum : 0;
                  ((TextView) statsActivity.findViewById(R.id.otherPresidentAvgScore)).setText(formatNumber(avgScore, 2));
                  ((TextView) statsActivity.findViewById(R.id.otherPresidentAvgHand)).setText(formatNumber(avgHand, 2));
               }
               // pos 3 shows counts per combination; every other pos shows revolution and
               // counter-revolution counts.
               if (pos == 3) {
                  statsActivity.findViewById(R.id.combinationCard).setVisibility(View.VISIBLE);
                  statsActivity.findViewById(R.id.revolutionCard).setVisibility(View.GONE);
                  // A non-empty list must hold at least eight sums, indexes 0 to 7 matching the
                  // eight rows below; an empty list leaves those rows untouched.
                  List<Float> tc = helper.getScoreCombinationSums(pos, maxPlayers, statsTime);
                  if (!tc.isEmpty()) {
                     // Each row's percentage is its share of this total, 0 when the total is 0: 30
                     // of 120 shows 25%, written with formatNumber and so without zero padding.
                     float numCombi = tc.get(0) + tc.get(1) + tc.get(2) + tc.get(3) + tc.get(4) + tc.get(5) + tc.get(6) + tc.get(7);
                     ((TextView) statsActivity.findViewById(R.id.statsCombiSingleNum)).setText(formatNumber(tc.get(0), 0));
                     ((TextView) statsActivity.findViewById(R.id.statsCombiSinglePercent))
                        .setText(formatNumber((numCombi == 0) ? 0 : (tc.get(0) * 100.0F / numCombi), 2) + "%");
                     ((TextView) statsActivity.findViewById(R.id.statsCombiPairNum)).setText(formatNumber(tc.get(1), 0));
                     ((TextView) statsActivity.findViewById(R.id.statsCombiPairPercent))
                        .setText(formatNumber((numCombi == 0) ? 0 : (tc.get(1) * 100.0F / numCombi), 2) + "%");
                     ((TextView) statsActivity.findViewById(R.id.statsCombiBrelanNum)).setText(formatNumber(tc.get(2), 0));
                     ((TextView) statsActivity.findViewById(R.id.statsCombiBrelanPercent))
                        .setText(formatNumber((numCombi == 0) ? 0 : (tc.get(2) * 100.0F / numCombi), 2) + "%");
                     ((TextView) statsActivity.findViewById(R.id.statsCombiStraightNum)).setText(formatNumber(tc.get(3), 0));
                     ((TextView) statsActivity.findViewById(R.id.statsCombiStraightPercent))
                        .setText(formatNumber((numCombi == 0) ? 0 : (tc.get(3) * 100.0F / numCombi), 2) + "%");
                     ((TextView) statsActivity.findViewById(R.id.statsCombiFlushNum)).setText(formatNumber(tc.get(4), 0));
                     ((TextView) statsActivity.findViewById(R.id.statsCombiFlushPercent))
                        .setText(formatNumber((numCombi == 0) ? 0 : (tc.get(4) * 100.0F / numCombi), 2) + "%");
                     ((TextView) statsActivity.findViewById(R.id.statsCombiFullNum)).setText(formatNumber(tc.get(5), 0));
                     ((TextView) statsActivity.findViewById(R.id.statsCombiFullPercent))
                        .setText(formatNumber((numCombi == 0) ? 0 : (tc.get(5) * 100.0F / numCombi), 2) + "%");
                     ((TextView) statsActivity.findViewById(R.id.statsCombiStraightFlushNum)).setText(formatNumber(tc.get(6), 0));
                     ((TextView) statsActivity.findViewById(R.id.statsCombiStraightFlushPercent))
                        .setText(formatNumber((numCombi == 0) ? 0 : (tc.get(6) * 100.0F / numCombi), 2) + "%");
                     ((TextView) statsActivity.findViewById(R.id.statsCombiCarreNum)).setText(formatNumber(tc.get(7), 0));
                     ((TextView) statsActivity.findViewById(R.id.statsCombiCarrePercent))
                        .setText(formatNumber((numCombi == 0) ? 0 : (tc.get(7) * 100.0F / numCombi), 2) + "%");
                  }
               }
               else {
                  statsActivity.findViewById(R.id.revolutionCard).setVisibility(View.VISIBLE);
                  statsActivity.findViewById(R.id.combinationCard).setVisibility(View.GONE);
                  long numRevolutions = helper.countRevolutions(pos, maxPlayers, statsTime);
                  long numCounterRevolutions = helper.countCounterRevolutions(pos, maxPlayers, statsTime);
                  ((TextView) statsActivity.findViewById(R.id.revolutionNum)).setText(formatNumber(numRevolutions));
                  ((TextView) statsActivity.findViewById(R.id.counter_revolutionNum)).setText(formatNumber(numCounterRevolutions));
               }
               // Day and week periods hide both graph cards; other periods show them, spanning 5
               // weeks for the month period and 12 otherwise.
               if (statsPeriod == 1 || statsPeriod == 2) {// day or week
                  statsActivity.findViewById(R.id.positionGraphCard).setVisibility(View.GONE);
                  statsActivity.findViewById(R.id.numGamesGraphCard).setVisibility(View.GONE);
               }
               else {
                  buildPositionGraph(statsActivity, helper, pos, maxPlayers, (statsPeriod == 3) ? 5 : 12);
                  statsActivity.findViewById(R.id.positionGraphCard).setVisibility(View.VISIBLE);
                  statsActivity.findViewById(R.id.numGamesGraphCard).setVisibility(View.VISIBLE);
               }
               buildPositionGraph(statsActivity, helper, pos, maxPlayers, (statsPeriod == 3) ? 5 : 12);
               buildNumGamesGraph(statsActivity, helper, pos, maxPlayers, (statsPeriod == 3) ? 5 : 12);
               statsActivity.dismissProgress();
            }
         }
         catch (Throwable e) {
            // Any failure, including one from the queries, is logged and the progress indicator is
            // dismissed.
            Log.e("PresidentStats", "cannot load Stats", e);
            statsActivity.dismissProgress();
         }
         finally {
            // Runs on every path, success or failure.
            statsActivity.releaseSaveDb();
         }
      }

   }

   /**
    * Adds reset, import and export entries to the menu panel, each backed by a small task that
    * calls one of the static helpers below.
    */
   @Override
   protected final void onBuildMenu(LinearLayout panel, int featureId) {
      panel.addView(createMenuItem(R.string.stats_reset_menu, new ResetStatsTask(this)));
      panel.addView(createMenuItem(R.string.pref_import_stats, new ImportStatsTask(this)));
      panel.addView(createMenuItem(R.string.pref_export_stats, new ExportStatsTask(this)));
   }

   /**
    * Menu task that opens the reset dialog.
    */
   private static final class ResetStatsTask extends ActivityTask<Activity> {

      public ResetStatsTask(Activity activity) {
         super(activity);
      }

      @Override
      protected final void runTask(Activity activity) {
         showResetDialog(activity);
      }

   }

   /**
    * Menu task that opens the import dialog instead of importing directly.
    */
   private static final class ImportStatsTask extends ActivityTask<Activity> {

      public ImportStatsTask(Activity activity) {
         super(activity);
      }

      @Override
      protected final void runTask(Activity activity) {
         showImportDialog(activity);
      }

   }

   /**
    * Menu task that exports straight away, subject to the storage permission.
    */
   private static final class ExportStatsTask extends ActivityTask<Activity> {

      public ExportStatsTask(Activity activity) {
         super(activity);
      }

      @Override
      protected final void runTask(Activity activity) {
         exportStats(activity);
      }

   }

   public static void showResetDialog(Activity activity) {
      new StatsResetDialog(activity).show();
   }

   public static void showImportDialog(Activity activity) {
      new StatsImportDialog(activity).show();
   }

   /**
    * Checks external storage for the same relative path that exportStats writes and importStats
    * reads.
    */
   public static boolean hasBackupFile() {
      boolean exists = IoUtils.sdCardFileExists("PresidentAndr/PresStats");
      return exists;
   }

   /**
    * Continues an export or import after the runtime permission prompt. The request codes match
    * those passed to requestPermissions: 203 export, 202 import without reload, 201 import with
    * reload. Only the first grant result is examined, and the result is true only when a known
    * code was granted.
    */
   public static boolean handlePermissionResult(Activity activity, int requestCode, int[] grantResults) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         switch (requestCode) {
            case 203:
               exportStats(activity);
               return true;
            case 202:
               importStats(activity, false);
               return true;
            case 201:
               importStats(activity, true);
               return true;
         }
      }
      return false;
   }

   public static void exportStats(Activity activity) {
      // From Android 6.0 on, write permission is requested at run time; this call then returns,
      // and handlePermissionResult repeats the export once it is granted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 203);
            return;
         }
      }

      // Copies the app's PresStats database file to the same relative path on external storage
      // that importStats reads.
      String outputDb = activity.getDatabasePath("PresStats").getPath();
      try {
         IoUtils.exportToSdCard(outputDb, "PresidentAndr/PresStats");
         Toast.makeText(activity, activity.getString(R.string.stats_exported), Toast.LENGTH_SHORT).show();
      }
      catch (IOException e) {
         // A failed export is only logged, and the success toast is skipped.
         Log.e("PresidentStats", "Cannot export stats", e);
      }
   }

   public static void importStats(Activity activity, boolean reload) {
      // Read permission is requested with code 201 when reload is wanted and 202 otherwise, so
      // handlePermissionResult can repeat the same call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, reload ? 201 : 202);
            return;
         }
      }
      // The backup overwrites the live database file in place.
      String outputDb = activity.getDatabasePath("PresStats").getPath();
      try {
         try {
            File sd = Environment.getExternalStorageDirectory();

            File currentDB = new File(outputDb);
            File backupDB = new File(sd, "PresidentAndr/PresStats");

            // A missing backup becomes an IOException, which the error toast reports with its
            // message.
            if (backupDB.exists()) {
               FileInputStream fis = new FileInputStream(backupDB);
               FileOutputStream fos = null;
               try {
                  fos = new FileOutputStream(currentDB);
                  FileChannel src = fis.getChannel();
                  FileChannel dst = fos.getChannel();
                  // Transfers the whole source, from position 0, into the destination.
                  dst.transferFrom(src, 0, src.size());
                  src.close();
                  dst.close();
               }
               finally {
                  // The nested finally blocks close the output stream even if closing the input
                  // throws.
                  try {
                     fis.close();
                  }
                  finally {
                     if (fos != null) {
                        fos.close();
                     }
                  }
               }
            }
            else {
               throw new IOException("Backup file does not exist");
            }
         }
         catch (IOException e) {
            // IOExceptions go on to the outer handler for the error toast; other exceptions are
            // only logged.
            throw e;
         }
         catch (Exception e) {
            Log.e("IOUtils", "Cannot copy from sd", e);
         }
         Toast.makeText(activity, activity.getString(R.string.prefs_import_ok), Toast.LENGTH_SHORT).show();
         // reload requires the activity to be a PresidentStatsActivity, since it is cast here to
         // restart it.
         if (reload) {
            ((PresidentStatsActivity) activity).restartActivity();
         }
      }
      catch (IOException e) {
         Toast.makeText(activity, activity.getString(R.string.prefs_import_error, e.getMessage()), Toast.LENGTH_SHORT).show();
         Log.e("PresidentStats", "Cannot export stats", e);
      }
   }

   /**
    * Draws, for the numWeek weeks ending with the current one and oldest first, the share of turns
    * with result 0 and with result 3 and the average rank ratio, all as percentages. Points use x
    * from 1 to numWeek, and the label list starts with an empty entry, so it holds one label more
    * than there are points.
    */
   private static void buildPositionGraph(PresidentStatsActivity activity, PresidentStatsDb helper, int pos, int maxPlayer, int numWeek) {
      GraphViewData[] gvdPres = new GraphViewData[numWeek];
      GraphViewData[] gvdHome = new GraphViewData[numWeek];
      GraphViewData[] gvdAvg = new GraphViewData[numWeek];
      final Calendar today = Calendar.getInstance();
      List<com.jjoe64.graphview.a> lab = new ArrayList<com.jjoe64.graphview.a>();
      lab.add(new com.jjoe64.graphview.a(""));
      int currentWeek = today.get(Calendar.WEEK_OF_YEAR);
      GraphViewData[] gvdMax = new GraphViewData[2];
      for (int i = numWeek - 1; i >= 0; i--) {
         // Week labels wrap into last year: with current week 3 and numWeek 5 they read 51, 52, 1,
         // 2, 3 when last year ended in week 52.
         int weekNum = currentWeek - i;
         if (weekNum <= 0) {
            weekNum = activity.getLastYearWeekCount() + currentWeek - i;
         }
         lab.add(new com.jjoe64.graphview.a(Integer.toString(weekNum)));
         // i counts weeks back from now, so the loop runs from the oldest week to the current one.
         long[] week = weekRange(today, i);
         long gamesBefore = helper.countTurnsBefore(pos, maxPlayer, week[0], week[1]);
         long presBefore = helper.countTurnsBeforeWithResult(pos, maxPlayer, week[0], week[1], 0);
         long homeBefore = helper.countTurnsBeforeWithResult(pos, maxPlayer, week[0], week[1], 3);
         float avg = helper.getAverageRankRatio(pos, maxPlayer, week[0], week[1]);
         // Percentage of the week's turns, 0 when the week has none: 2 of 8 gives 25.
         float pres = (gamesBefore == 0) ? 0 : (presBefore * 100.0F / gamesBefore);
         float home = (gamesBefore == 0) ? 0 : (homeBefore * 100.0F / gamesBefore);
         avg = avg * 100;
         gvdPres[numWeek - i - 1] = new GraphViewData(numWeek - i, pres, false, true);
         gvdHome[numWeek - i - 1] = new GraphViewData(numWeek - i, home, false, true);
         gvdAvg[numWeek - i - 1] = new GraphViewData(numWeek - i, avg, false, true);
      }
      // Two grey points at 0 and 100 make the data span 0 to 100 whatever the weekly values,
      // matching the axis labels 100, 75, 50, 25.
      gvdMax[0] = new GraphViewData(0, 100);
      gvdMax[1] = new GraphViewData(0, 0);
      LinearLayout layout = (LinearLayout) activity.findViewById(R.id.positionGraph);
      GraphViewSeries presidentSeries = new GraphViewSeries("president", new GraphViewSeries.GraphViewSeriesStyle(ViewUtils
         .getColorCompat(activity, R.color.green), 3), gvdPres);
      GraphViewSeries homeSeries = new GraphViewSeries("Scum",
         new GraphViewSeries.GraphViewSeriesStyle(ViewUtils.getColorCompat(activity, R.color.rose), 3), gvdHome);
      GraphViewSeries avgSeries = new GraphViewSeries("Avg", new GraphViewSeries.GraphViewSeriesStyle(ViewUtils.getColorCompat(activity,
         R.color.orange4), 3), gvdAvg);
      GraphViewSeries maxSeries = new GraphViewSeries("Max", new GraphViewSeries.GraphViewSeriesStyle(ViewUtils.getColorCompat(activity,
         R.color.grey05), 1), gvdMax);
      GraphView graphView = new LineGraphView(activity, "");
      graphView.addSeries(presidentSeries);
      graphView.addSeries(homeSeries);
      graphView.addSeries(avgSeries);
      graphView.addSeries(maxSeries);
      graphView.getGraphViewStyle().setGridColor(Color.parseColor("#c3c3bb"));
      graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.parseColor("#c3c3bb"));
      graphView.getGraphViewStyle().setVerticalLabelsColor(Color.parseColor("#c3c3bb"));
      graphView.getGraphViewStyle().setTextSize(activity.getResources().getDimension(R.dimen.graph_text_size));
      graphView.setVerticalLabels(buildAxisLabels(100));
      graphView.a(lab.toArray(new com.jjoe64.graphview.a[lab.size()]));
      graphView.a(lab.size());
      // Replaces any graph from an earlier load.
      layout.removeAllViews();
      layout.addView(graphView);
   }

   /**
    * Draws the number of games per week for the numWeek weeks ending with the current one, with
    * the same x values and week labels as buildPositionGraph.
    */
   private static void buildNumGamesGraph(PresidentStatsActivity activity, PresidentStatsDb helper, int pos, int maxPlayer, int numWeek) {
      GraphViewData[] gvdNum = new GraphViewData[numWeek];
      final Calendar today = Calendar.getInstance();
      List<com.jjoe64.graphview.a> lab = new ArrayList<com.jjoe64.graphview.a>();
      lab.add(new com.jjoe64.graphview.a(""));
      int currentWeek = today.get(Calendar.WEEK_OF_YEAR);
      long max = 0;
      GraphViewData[] gvdMax = new GraphViewData[2];
      for (int i = numWeek - 1; i >= 0; i--) {
         int weekNum = currentWeek - i;
         if (weekNum <= 0) {
            weekNum = activity.getLastYearWeekCount() + currentWeek - i;
         }
         lab.add(new com.jjoe64.graphview.a(Integer.toString(weekNum)));
         long[] week = weekRange(today, i);
         long gamesBefore = helper.countGamesBefore(pos, maxPlayer, week[0], week[1]);
         gvdNum[numWeek - i - 1] = new GraphViewData(numWeek - i, gamesBefore, false, true);
         // max tracks the busiest week, which sets the vertical range.
         max = Math.max(gamesBefore, max);
      }
      // Points at 0 and max span the range, and the axis labels come from the same max: 45 gives
      // 45, 30, 15, and with no games max is 0, so the labels are 0 and an empty one.
      gvdMax[0] = new GraphViewData(0, max);
      gvdMax[1] = new GraphViewData(0, 0);
      LinearLayout layout = (LinearLayout) activity.findViewById(R.id.numGamesGraph);
      GraphViewSeries numSeries = new GraphViewSeries("numGames", new GraphViewSeries.GraphViewSeriesStyle(ViewUtils.getColorCompat(
         activity, R.color.orange4), 3), gvdNum);
      GraphViewSeries maxSeries = new GraphViewSeries("Max", new GraphViewSeries.GraphViewSeriesStyle(ViewUtils.getColorCompat(activity,
         R.color.grey05), 1), gvdMax);
      GraphView graphView = new LineGraphView(activity, "");
      graphView.addSeries(numSeries);
      graphView.addSeries(maxSeries);
      graphView.getGraphViewStyle().setGridColor(Color.parseColor("#c3c3bb"));
      graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.parseColor("#c3c3bb"));
      graphView.getGraphViewStyle().setVerticalLabelsColor(Color.parseColor("#c3c3bb"));
      graphView.getGraphViewStyle().setTextSize(activity.getResources().getDimension(R.dimen.graph_text_size));
      graphView.setVerticalLabels(buildAxisLabels(max));
      graphView.a(lab.toArray(new com.jjoe64.graphview.a[lab.size()]));
      graphView.a(lab.size());
      layout.removeAllViews();
      layout.addView(graphView);
   }

   /**
    * Reloads the stored selection, for example after a reset, once the cached selection is reset.
    */
   public void refreshStats() {
      statsType = -1;
      statsPeriod = -1;
      numPlayers = -1;
      // Asks for the progress indicator, because this load is not triggered by a widget.
      loadStats(getIntPref("statsType_"), getIntPref("statsNumPlayers_"), getLongPref("statsTime_"), true);
   }

   /**
    * Does nothing when type, player filter and period all equal the cached values. This is what
    * lets onStart set the widgets without loading twice. The period becomes a lower time bound: 1
    * means today at 00:00:00, 2 means 7 days ago, 3 means one month ago, and any other
    * value gives -1.
    */
   private void loadStats(int type, int players, long period, boolean showProgress) {
      // Comparing all three cached values makes repeated callbacks for the same selection cost
      // nothing.
      if (statsType != type || statsPeriod != period || this.numPlayers != players) {
         final Calendar now = Calendar.getInstance();
         long time = -1;
         if (period == 1) { // 1 day
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            time = now.getTime().getTime();
         }
         else if (period == 2) { // 1 week
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -7);
            time = cal.getTime().getTime();
         }
         else if (period == 3) {
            Calendar cal = Calendar.getInstance();
            // Calendar clamps to the length of the month, so 31 March steps back to the last day
            // of February.
            cal.add(Calendar.MONTH, -1);
            time = cal.getTime().getTime();
         }
         // The cache and the preferences are updated before the task runs, so a repeated request
         // with the same values during the delay posts nothing.
         statsType = type;
         statsPeriod = period;
         numPlayers = players;
         setIntPref("statsNumPlayers_", numPlayers);
         setIntPref("statsType_", statsType);
         setLongPref("statsTime_", statsPeriod);

         if (showProgress) {
            showProgress(R.string.waitStats);
         }
         // Runs LoadStatsTask after 100 ms; the task gets the period code for the graph layout and
         // the computed time bound for the queries.
         getUiHandler().postDelayed(new LoadStatsTask(this, type, players, period, time), 100);
      }
   }

}
