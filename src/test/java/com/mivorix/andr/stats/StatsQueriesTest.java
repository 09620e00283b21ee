/*
 * Checks the stats database counts and the stats screen against pres_turn and
 * pres_turn_player_score rows inserted straight through the raw database, each turn tied to a game
 * made by createGame. A test then either calls a count method of PresidentStatsDb or opens
 * PresidentStatsActivity with its type and period spinners set and reads the shown text. A
 * database is opened before each test. One test reaches the private static weekRange through
 * reflection to check the week boundaries the graphs use.
 */
package com.mivorix.andr.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivorix.andr.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stats queries and screen branches, on rows as recordTurn writes them. */
@RunWith(RobolectricTestRunner.class)
public class StatsQueriesTest {

    /**
     * Combination columns in the order turn() fills them: the i-th count passed goes into
     * COMBINATIONS[i], so more than eight counts would throw ArrayIndexOutOfBoundsException.
     * Columns with no count given are left out of the insert.
     */
    private static final String[] COMBINATIONS = {"num_single", "num_pair", "num_brelan", "num_straight",
        "num_flush", "num_full", "num_flushstraight", "num_carre"};

    private PresidentStatsDb db;

    @Before
    public void openDb() {
        // The result of open() is cast back to PresidentStatsDb so the tests can reach both
        // getDatabase and the count methods.
        db = (PresidentStatsDb) new PresidentStatsDb(RuntimeEnvironment.getApplication()).open();
    }

    /** One pres_turn row of the game and the local player's row, with the given combination counts. */
    private void turn(long game, long time, int revolutions, int counterRevolutions, int... combinations) {
        ContentValues turn = new ContentValues();
        turn.put("id_game", game);
        turn.put("revolution", revolutions);
        turn.put("counter_revolution", counterRevolutions);
        turn.put("time", time);
        ContentValues player = new ContentValues();
        player.put("id_player", 0);
        // The pres_turn row must be inserted first: insert returns its new row id, which becomes
        // this player row's id_turn.
        player.put("id_turn", db.getDatabase().insert("pres_turn", null, turn));
        // Fixed positions for every row; the position-change test overwrites them after each
        // insert.
        player.put("start_position", -1);
        player.put("result_position", 0);
        player.put("num_jokers", 0);
        player.put("num_twos", 0);
        player.put("turn_score", 0);
        player.put("fold_won", 0);
        for (int i = 0; i < combinations.length; i++) {
            player.put(COMBINATIONS[i], combinations[i]);
        }
        db.getDatabase().insert("pres_turn_player_score", null, player);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private PresidentStatsActivity openStats(int typePosition, int periodPosition) {
        PresidentStatsActivity stats = Robolectric.buildActivity(PresidentStatsActivity.class).setup().get();
        ((Spinner) stats.findViewById(R.id.statChoice)).setSelection(typePosition);
        ((Spinner) stats.findViewById(R.id.statPeriodChoice)).setSelection(periodPosition);
        // The spinner selections take effect on the main looper, so it is idled for 300 ms before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return stats;
    }

    @Test
    public void todayCountsTheTurnsSinceMidnight() {
        // 00:00:01 today, with the current milliseconds kept. The first turn falls just after
        // midnight and the second an hour earlier, on the previous day, so the period at spinner
        // position 1 must count only the first.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 1);
        turn(db.createGame(0, 4), midnight.getTimeInMillis(), 0, 0);
        turn(db.createGame(0, 4), midnight.getTimeInMillis() - 3600000L, 0, 0);
        assertEquals("1", ((TextView) openStats(0, 1).findViewById(R.id.totalPlayedValue)).getText().toString());
    }

    @Test
    public void graphWeeksStartOnTheMondayOfEachDaysWeek() throws Exception {
        Method weekRange = PresidentStatsActivity.class.getDeclaredMethod("weekRange", Calendar.class, int.class);
        weekRange.setAccessible(true);
        Calendar day = Calendar.getInstance();
        // A Monday at noon; the loop walks it and the six days after, one Monday-to-Sunday week,
        // and each day must give a range starting on the 7th, the same start for the whole week.
        day.set(2026, Calendar.DECEMBER, 14, 12, 0);
        for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1)) {
            Calendar start = Calendar.getInstance();
            // The receiver is null because weekRange is static; element 0 of the returned long[]
            // is the range start.
            start.setTimeInMillis(((long[]) weekRange.invoke(null, day, 1))[0]);
            assertEquals(day.getTime().toString(), 7, start.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Test
    public void revolutionsAreSummedOverTurnsOfTheFilteredType() {
        // Type 0 turns give 1 + 2 = 3 revolutions and 1 + 1 = 2 counter-revolutions. With the type
        // filter at -1 and 4 players, the type 1 game joins in: 1 + 2 + 1 = 4. No game has 5
        // players, so that filter gives 0.
        long classic = db.createGame(0, 4);
        turn(classic, now(), 1, 1);
        turn(classic, now(), 2, 1);
        turn(db.createGame(1, 4), now(), 1, 0);
        assertEquals(3, db.countRevolutions(0, -1, -1));
        assertEquals(2, db.countCounterRevolutions(0, -1, -1));
        assertEquals(4, db.countRevolutions(-1, 4, -1));
        assertEquals(0, db.countRevolutions(-1, 5, -1));
    }

    /** The position-change card counts turns whose start and result ranks are swapped. */
    @Test
    public void positionChangesCountTurnsFromOneEndToTheOther() {
        long game = db.createGame(0, 4);
        // Start and result pairs: two swaps between 0 and 3, and two rows with equal start and
        // result. Each query must count exactly one row, so rows with unchanged ranks are not
        // counted.
        int[][] rounds = {{0, 3}, {3, 0}, {3, 3}, {3, 3}};
        for (int[] round : rounds) {
            turn(game, now(), 0, 0);
            // MAX(id_turn) picks the turn just inserted, so only the newest player row gets this
            // round's positions.
            db.getDatabase().execSQL("UPDATE pres_turn_player_score SET start_position = ?, result_position = ?"
                + " WHERE id_turn = (SELECT MAX(id_turn) FROM pres_turn)", new Object[] {round[0], round[1]});
        }
        assertEquals(1, db.countTurnsWithStartAndResult(0, -1, -1, 3));
        assertEquals(1, db.countTurnsWithStartAndResult(0, -1, -1, 0));
    }

    @Test
    public void pokerScreenCountsEveryCombinationWithTheCarre() {
        // Singles 3 + 4 = 7, and one each of pair, brelan and carre, so 10 combinations in all:
        // singles are 7 of 10, 70%, and the carre 1 of 10, 10%.
        long poker = db.createGame(3, 4);
        turn(poker, now(), 0, 0, 3, 1, 0, 0, 0, 0, 0, 1);
        turn(poker, now(), 0, 0, 4, 0, 1, 0, 0, 0, 0, 0);
        // Spinner position 4 selects the screen for game type 3, where the player-count slide bar
        // must be disabled.
        PresidentStatsActivity stats = openStats(4, 0);

        assertEquals(View.VISIBLE, stats.findViewById(R.id.combinationCard).getVisibility());
        assertFalse(stats.findViewById(R.id.numPlayersSlideBar).isEnabled());
        assertEquals("7", ((TextView) stats.findViewById(R.id.statsCombiSingleNum)).getText().toString());
        assertEquals("1", ((TextView) stats.findViewById(R.id.statsCombiCarreNum)).getText().toString());
        assertEquals("70%", ((TextView) stats.findViewById(R.id.statsCombiSinglePercent)).getText().toString());
        assertEquals("10%", ((TextView) stats.findViewById(R.id.statsCombiCarrePercent)).getText().toString());
    }
}
