/*
 * Plays real games through the app with AppGames, then checks what reaches the stats database and
 * PresidentStatsActivity. Games start from the main menu with stats writes run inline, and the
 * stats screen opens from the home menu reached through the score panel's menu. The tests cover
 * counts after a finished game, a game resumed in a new activity, the type, period and player
 * filters with their selections kept across a reopen, and the screen's more-menu actions: import,
 * export with its permission request, reset, and Back.
 */
package com.mivorix.andr.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.stats.dialog.StatsResetDialog;
import com.valtavik.president.ctrl.PresidentGameCtrl;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Games played from the menu feed the stats screen, its filters and its menu. */
@RunWith(RobolectricTestRunner.class)
public class StatsScreenTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Spinner and slide-bar changes refresh the screen through the main looper, so tests idle it
     * for 300 ms before reading values.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Set by statsAfterOneRound and kept so a test can open the stats screen again from the same
     * home menu.
     */
    private PresidentActivity menu;

    /** One round played, then home from the score panel's menu and the menu's stats button. */
    private ActivityController<PresidentStatsActivity> statsAfterOneRound() {
        ActivityController<PresidentActivity> app = AppGames.launch();
        AppGames.play(app, 1);
        menu = app.get();
        AppGames.menu(menu, R.id.menu_icon, R.string.goToHome);
        return AppGames.open(menu, R.id.Stats, PresidentStatsActivity.class);
    }

    @Test
    public void finishedGameLeavesEachRoundAndItsResultInTheStats() {
        ActivityController<PresidentActivity> app = AppGames.launch();
        // Five rounds finish the 5-round game that AppGames.play sets up, so the score panel of
        // the last round is showing.
        PresidentGameCtrl game = AppGames.play(app, 5);
        PresidentActivity activity = app.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scoreView).getVisibility());
        activity.findViewById(R.id.scoreCloseButton).performClick();
        AppGames.idle();

        PresidentStatsDb db = (PresidentStatsDb) activity.getStatsDb();
        // The third argument is the delta of the double overload of assertEquals; 0 makes the
        // count match exactly.
        assertEquals(1, db.countGames(-1, -1, -1), 0);
        // The finished game is counted under game type 0 with 4 players.
        assertEquals(1, db.countFinishedGames(0, 4, -1), 0);
        assertEquals(5, db.countTurns(-1, -1, -1));
        long ranked = 0;
        // Each turn has one result rank among 0 to 3 for the local player, so summing the four
        // rank counts gives the 5 turns.
        for (int result = 0; result < 4; result++) {
            ranked += db.countTurnsWithResult(-1, -1, -1, result);
        }
        assertEquals(5, ranked);
        // The local player wins when it is among the leaders, and getLeaders can hold more than
        // one player; the won count must then be 1, otherwise 0.
        boolean won = game.getPointManager().getLeaders().contains(game.getCtrlList().get(0));
        assertEquals(won ? 1 : 0, db.countGamesWonByPlayer(-1, -1, -1), 0);

        // the next game gets its own id: its round does not join the finished game
        AppGames.play(app, 1);
        // Two games now, one finished, and 5 + 1 = 6 turns.
        assertEquals(2, db.countGames(-1, -1, -1), 0);
        assertEquals(1, db.countFinishedGames(-1, -1, -1), 0);
        assertEquals(6, db.countTurns(-1, -1, -1));
    }

    @Test
    public void gameResumedAfterARestartGoesOnFeedingTheStats() {
        ActivityController<PresidentActivity> app = AppGames.launch();
        AppGames.play(app, 1);
        // The first activity is torn down after one round; the round played after Resume in a new
        // activity must add a second turn, 1 + 1 = 2.
        app.pause().stop().destroy();
        PresidentActivity again = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        again.findViewById(R.id.Resume).performClick();
        settle();
        AppGames.rounds(again, 1);
        assertEquals(2, ((PresidentStatsDb) again.getStatsDb()).countTurns(-1, -1, -1));
    }

    @Test
    public void statsScreenShowsThePlayedRoundAndFiltersIt() {
        PresidentStatsActivity stats = statsAfterOneRound().get();
        // One round played and the game left unfinished: 1 played, 0 finished.
        assertEquals("1", text(stats, R.id.totalPlayedValue));
        assertEquals("0", text(stats, R.id.totalFinished));
        assertEquals("1", text(stats, R.id.otherNumPlayedRounds));

        ((Spinner) stats.findViewById(R.id.statChoice)).setSelection(1);
        settle();
        // Stat type 1 shows the position card; its four rank counts must add up to the single
        // round.
        assertEquals(View.VISIBLE, stats.findViewById(R.id.positionCard).getVisibility());
        assertEquals("1", text(stats, R.id.numPlayedRounds));
        int ranks = 0;
        for (int id : new int[] {R.id.presidentPosition, R.id.vicePresidentPosition, R.id.workerPosition, R.id.homelessPosition}) {
            ranks += Integer.parseInt(text(stats, id));
        }
        assertEquals(1, ranks);

        assertEquals(View.VISIBLE, stats.findViewById(R.id.numGamesGraphCard).getVisibility());
        // The graph containers hold a GraphView as their first child.
        assertTrue(((ViewGroup) stats.findViewById(R.id.numGamesGraph)).getChildAt(0) instanceof GraphView);
        assertTrue(((ViewGroup) stats.findViewById(R.id.positionGraph)).getChildAt(0) instanceof GraphView);
        ((Spinner) stats.findViewById(R.id.statPeriodChoice)).setSelection(1);
        settle();
        // Period 1 hides the games graph card, while the round count stays 1.
        assertEquals(View.GONE, stats.findViewById(R.id.numGamesGraphCard).getVisibility());
        assertEquals("1", text(stats, R.id.numPlayedRounds));

        ((SeekBar) stats.findViewById(R.id.numPlayersSlideBar)).setProgress(2);
        settle();
        // No round was played under the player count set by progress 2, so the total drops to 0.
        assertEquals("0", text(stats, R.id.totalPlayedValue));

        stats.finish();
        // A new activity from the same menu must come back with the type, player and period
        // selections made before finish, and the filtered total of 0.
        PresidentStatsActivity again = AppGames.open(menu, R.id.Stats, PresidentStatsActivity.class).get();
        assertEquals(1, ((Spinner) again.findViewById(R.id.statChoice)).getSelectedItemPosition());
        assertEquals(2, ((SeekBar) again.findViewById(R.id.numPlayersSlideBar)).getProgress());
        assertEquals(1, ((Spinner) again.findViewById(R.id.statPeriodChoice)).getSelectedItemPosition());
        assertEquals("0", text(again, R.id.totalPlayedValue));
    }

    @Test
    public void menuExportResetAndImportRestoreTheStatsAndBackCloses() {
        ActivityController<PresidentStatsActivity> screen = statsAfterOneRound();
        PresidentStatsActivity stats = screen.get();
        // With read permission and no backup file yet, import shows the import error toast, whose
        // text starts with the message formatted with an empty argument, and the played total
        // stays 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppGames.menu(stats, R.id.statsMore, R.string.pref_import_stats);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(stats.getString(R.string.prefs_import_error, "")));
        assertEquals("1", text(screen.get(), R.id.totalPlayedValue));

        AppGames.menu(stats, R.id.statsMore, R.string.pref_export_stats);
        // Export first asks for write permission; a denied result must leave no backup file, and a
        // granted result, with the permission also granted, must write one.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(stats).getLastRequestedPermission().requestedPermissions[0]);
        stats.onRequestPermissionsResult(203, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(PresidentStatsActivity.hasBackupFile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        stats.onRequestPermissionsResult(203, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(PresidentStatsActivity.hasBackupFile());

        // Confirming the reset dialog empties the stats, so both totals read 0.
        AppGames.menu(stats, R.id.statsMore, R.string.stats_reset_menu);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof StatsResetDialog);
        ask.findViewById(R.id.positive_button).performClick();
        settle();
        assertEquals("0", text(stats, R.id.totalPlayedValue));
        assertEquals("0", text(stats, R.id.otherNumPlayedRounds));

        // Importing the file just exported brings back the one played round.
        AppGames.menu(stats, R.id.statsMore, R.string.pref_import_stats);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        settle();
        stats = screen.get();
        assertEquals("1", text(stats, R.id.totalPlayedValue));

        // Back on the stats screen must finish the activity.
        stats.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(stats.isFinishing());
    }
}
