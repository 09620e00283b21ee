/*
 * Stores and queries statistics for a President card game in a local SQLite database with four
 * tables: games, per-player game results, rounds (pres_turn) and per-player round scores. A caller
 * opens the store first; createGame or recordTurn then add rows as play goes on, and finishGame
 * marks the game over and writes final scores and winners. The count, sum and ratio methods build
 * SQL text with appendFilters and join rounds to games, so they only see games that have at least
 * one recorded round. A static LOCK serializes opening, every write and several reads on the one
 * shared writable connection.
 */
package com.mivorix.andr.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.valtavik.library.common.AsyncTaskUtils;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.valtavik.president.ctrl.PresidentSearchNode;
import com.valtavik.president.model.PresidentGameRound;

import java.util.ArrayList;
import java.util.List;

/**
 * Its PresidentSearchNode overrides are open, isClosed, countAllGames, createGame, recordTurn and
 * finishGame; the other public methods return counts, sums and ratios filtered by game type,
 * player count and time.
 */
public final class PresidentStatsDb implements PresidentSearchNode {

    /**
     * One row per recorded round. id_game links to pres_game, id_first holds the index of the
     * player seated after the dealer, revolution and counter_revolution hold that round's counts,
     * and time holds wall-clock milliseconds, which every time filter in the queries compares
     * against.
     */
    private static final String CREATE_TURN_TABLE = new StringBuilder(300)
            .append("CREATE TABLE IF NOT EXISTS pres_turn (").append("id_turn INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("id_game INTEGER NOT NULL,")
            .append("id_first INTEGER NULL,")
            .append("revolution INTEGER NOT NULL,")
            .append("counter_revolution INTEGER NOT NULL,").append("time INTEGER,").append("replayed INTEGER(1) NULL)")
            .toString();

    /**
     * One row per player per round, keyed by id_turn and the player's index. start_position and
     * result_position are 0-based places in a round's player order. The num_ columns other than
     * jokers and twos stay NULL unless poker mode is on, and SQL SUM skips NULL values.
     */
    private static final String CREATE_TURN_PLAYER_SCORE_TABLE = new StringBuilder(300)
            .append( "CREATE TABLE IF NOT EXISTS pres_turn_player_score (")
            .append("id_player_turn INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("id_player INTEGER NOT NULL,")
            .append("id_turn INTEGER NOT NULL,")
            .append("start_position INTEGER NOT NULL,")
            .append("result_position INTEGER NOT NULL,")
            .append("num_jokers INTEGER NOT NULL,")
            .append("num_twos INTEGER NOT NULL,")
            .append("num_carre INTEGER,")
            .append("num_full INTEGER,")
            .append("num_single INTEGER,")
            .append("num_straight INTEGER,")
            .append("num_flushstraight INTEGER,")
            .append("num_flush INTEGER,")
            .append("num_pair INTEGER,")
            .append("num_brelan INTEGER,")
            .append("turn_score INTEGER NOT NULL,")
            .append("turn_hand_on_end INTEGER,")
            .append("fold_won INTEGER NOT NULL)")
            .toString();

    /**
     * finished holds 0 until finishGame sets it to 1 for a game that is over.
     */
    private static final String CREATE_GAME_TABLE = new StringBuilder(300)
            .append("CREATE TABLE IF NOT EXISTS pres_game (")
            .append("id_game INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("type INTEGER(1) NOT NULL, ")
            .append("num_players INTEGER , ")
            .append("score_challenge INTEGER , finished INTEGER(1) NOT NULL")
            .append(")")
            .toString();

    /**
     * One row per player per game. insertGame creates it with score 0 and winner 0, and finishGame
     * overwrites both once the game ends.
     */
    private static final String CREATE_PLAYER_GAME_TABLE = new StringBuilder(300)
            .append("CREATE TABLE IF NOT EXISTS pres_player_game (")
            .append("id_player_game INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("id_player INTEGER,")
            .append("id_game INTEGER,")
            .append("score INTEGER NOT NULL,")
            .append("winner INTEGER(1) NOT NULL")
            .append(")")
            .toString();

    /**
     * Kept so that open can build the open helper lazily.
     */
    private final Context context;

    /**
     * Null until open runs; isClosed treats a null helper as closed.
     */
    private StatsOpenHelper dbHelper;

    /**
     * getDatabase returns this only when writableDatabase is null.
     */
    private SQLiteDatabase fallbackDatabase;

    /**
     * The connection shared by the queries and writes. open sets it, and it stays null if
     * getWritableDatabase throws.
     */
    private SQLiteDatabase writableDatabase;

    /**
     * Static, so one monitor covers every instance of this class. Java monitors are reentrant,
     * which lets recordTurn call insertGame while it already holds the lock.
     */
    protected static Object LOCK = new Object();

    /**
     * Does no database work. Call open first: each query and write checks isDatabaseOpen and
     * returns its empty value until then.
     */
    public PresidentStatsDb(final Context context) {
        this.context = context;
    }

    @Override
    public boolean isClosed() {
        // Stays true until open has created the helper and opened the database.
        return dbHelper == null || getDatabase() == null || !getDatabase().isOpen();
    }

    /**
     * Calling it again keeps the existing helper and reuses the connection while it is still open.
     * It returns this so the call can be chained.
     */
    @Override
    public PresidentSearchNode open() {
        synchronized (LOCK) {
            // Created only once per instance.
            if (dbHelper == null) {
                dbHelper = new StatsOpenHelper(context);
            }
            // Also reopens a connection that has been closed in the meantime.
            if (writableDatabase == null || !writableDatabase.isOpen()) {
                try {
                    // SQLiteOpenHelper creates or upgrades the file here through onCreate or
                    // onUpgrade, so this call can fail and is wrapped in a catch.
                    writableDatabase = dbHelper.getWritableDatabase();
                } catch (final Exception e) {
                    // On failure the field is left unchanged. Later calls then see a closed store
                    // and return their empty values instead of throwing.
                    Log.e("Belote", "Cannot open writable database", e);
                }
            }
            return this;
        }
    }

    /**
     * Prefers the writable connection. isClosed and isDatabaseOpen both read the connection
     * through this method.
     */
    protected SQLiteDatabase getDatabase() {
        return writableDatabase != null ? writableDatabase : fallbackDatabase;
    }

    /**
     * The guard each query and write checks before touching the connection.
     */
    protected boolean isDatabaseOpen() {
        return getDatabase() != null && getDatabase().isOpen();
    }

    /**
     * Deletes every row of the four tables in one transaction. Returns true on success, or false
     * when the store is closed or a delete throws.
     */
    public boolean clearAll() {
        synchronized (LOCK) {
            if (!isDatabaseOpen()) {
                return false;
            }
            getDatabase().beginTransaction();
            try {
                // The where clause 1 is always true, so each call removes every row of its table.
                getDatabase().delete("pres_turn_player_score", "1", null);
                getDatabase().delete("pres_turn", "1", null);
                getDatabase().delete("pres_game", "1", null);
                getDatabase().delete("pres_player_game", "1", null);
                getDatabase().setTransactionSuccessful();
            } catch (final Exception e) {
                // setTransactionSuccessful was not reached, so endTransaction in the finally block
                // rolls back all four deletes together.
                Log.e("Stats", "Cannot reset stats", e);
                return false;
            } finally {
                getDatabase().endTransaction();
            }
            return true;
        }

    }

    @Override
    public float countAllGames() {
        // Passing -1 for type, player count and time makes appendFilters add no condition, so
        // every game with at least one round is counted.
        return countGames(-1, -1, -1L);
    }

    /**
     * Counts distinct games that match the filters. The count comes back as a float, or -1 when
     * the store is closed or the query returns no row.
     */
    public float countGames(final int type, final int numPlayers, final long beginTimeMillis) {
        synchronized (LOCK) {
            if (!isDatabaseOpen()) {
                return -1;
            }
            Cursor cursor = null;
            try {
                final StringBuilder queryBuilder = new StringBuilder(300);
                // The join with pres_turn means a game with no recorded round is never counted.
                // The time filter tests round times, so a game counts if any of its rounds falls
                // after beginTimeMillis.
                queryBuilder.append("SELECT COUNT(DISTINCT pres_game.id_game) FROM pres_game, pres_turn where ");
                // appendFilters leaves a trailing AND, so a condition must always follow it; here
                // the join condition closes the clause.
                appendFilters(type, numPlayers, beginTimeMillis, queryBuilder);
                queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
                cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                }
                return -1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Same as countGames, but limited to games that finishGame has marked with finished = 1.
     */
    public float countFinishedGames(final int type, final int numPlayers, final long beginTimeMillis) {
        synchronized (LOCK) {
            if (!isDatabaseOpen()) {
                return -1;
            }
            Cursor cursor = null;
            try {
                final StringBuilder queryBuilder = new StringBuilder(300);
                queryBuilder.append("SELECT COUNT(DISTINCT pres_game.id_game) FROM pres_game, pres_turn where ");
                // Here the join comes first, and the finished test closes the trailing AND that
                // appendFilters leaves.
                queryBuilder.append(" pres_turn.id_game = pres_game.id_game AND ");
                appendFilters(type, numPlayers, beginTimeMillis, queryBuilder);
                // finished is not qualified, but only pres_game has that column.
                queryBuilder.append(" finished = 1 ");
                cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
                if (cursor.moveToNext()) {
                    return cursor.getLong(0);
                }
                return -1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Counts distinct games in which player index 0 has winner = 1, using the same filters and
     * round join. Returns 0 when the store is closed and -1 when no row comes back.
     */
    public float countGamesWonByPlayer(final int type, final int numPlayers, final long beginTimeMillis) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT COUNT(DISTINCT pres_game.id_game) FROM pres_game, pres_player_game, pres_turn WHERE ");
            appendFilters(type, numPlayers, beginTimeMillis, queryBuilder);
            queryBuilder.append(" pres_game.id_game = pres_turn.id_game AND ")
                    .append(" pres_player_game.id_game = pres_game.id_game AND ")
                    .append(" pres_player_game.id_player = ? AND ")
                    .append(" pres_player_game.winner = 1");
            // The only bound parameter fills the id_player placeholder with the text 0.
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[]{Integer.toString(0)});
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts games with at least one round whose time lies strictly between beginTime and endTime.
     * beginTime goes through appendFilters, so -1 removes the lower bound. Example: beginTime -1
     * and endTime 1000 count every game that has any round stamped before 1000.
     */
    public long countGamesBefore(final int type, final int numPlayers, final long beginTime, final long endTime) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT COUNT(DISTINCT pres_game.id_game) FROM pres_game, pres_turn where ");
            appendFilters(type, numPlayers, beginTime, queryBuilder);
            // The endTime test comes last, so it also closes the trailing AND.
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game AND ")
                    .append(" pres_turn.time < ").append(Long.toString(endTime));
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts recorded rounds, meaning distinct pres_turn rows, that match the filters. Returns 0
     * when the store is closed and -1 when no row comes back.
     */
    public long countTurns(final int type, final int numPlayers, final long beginTimeMillis) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT COUNT(DISTINCT pres_turn.id_turn) FROM pres_turn, pres_game WHERE ");
            appendFilters(type, numPlayers, beginTimeMillis, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts rounds in which player index 0 finished at the place chosen by result. Results 0 and
     * 1 match places 0 and 1 directly, while 2 and 3 count back from the end of the player order,
     * so the same result value works for any table size.
     */
    public long countTurnsWithResult(final int type, final int numPlayers, final long beginTimeMillis, final int result) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT COUNT(DISTINCT pres_turn.id_turn) FROM pres_turn, pres_game, pres_turn_player_score WHERE ");
            appendFilters(type, numPlayers, beginTimeMillis, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
            queryBuilder.append(" AND pres_turn_player_score.id_turn = pres_turn.id_turn");
            // As in the other per-player queries here, only player index 0 is counted.
            queryBuilder.append(" AND pres_turn_player_score.id_player = 0");
            queryBuilder.append(" AND (pres_turn_player_score.result_position = ");
            switch (result) {
                case 0:
                    queryBuilder.append("0");
                    break;
                case 1:
                    queryBuilder.append("1");
                    break;
                case 2:
                    // Example: with 5 players, result 2 matches place 3 and result 3 matches place
                    // 4; with 4 players they match places 2 and 3.
                    queryBuilder.append("pres_game.num_players - 2");
                    break;
                case 3:
                    queryBuilder.append("pres_game.num_players - 1");
                    break;
                default:
                    break;
            }
            queryBuilder.append(") ");

            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns nine floats. The first eight are the sums of player 0's single, pair, brelan,
     * straight, flush, full, flushstraight and carre counts, in that order; the ninth is the
     * number of rounds counted. The list is empty when the store is closed.
     */
    public List<Float> getScoreCombinationSums(final int type, final int numPlayers, final long beginTimeMillis) {
        if (!isDatabaseOpen()) {
            return new ArrayList<>(0);
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT SUM(pres_turn_player_score.num_single), ");
            queryBuilder.append("SUM(pres_turn_player_score.num_pair), ");
            queryBuilder.append("SUM(pres_turn_player_score.num_brelan), ");
            queryBuilder.append("SUM(pres_turn_player_score.num_straight), ");
            queryBuilder.append("SUM(pres_turn_player_score.num_flush), ");
            queryBuilder.append("SUM(pres_turn_player_score.num_full), ");
            queryBuilder.append("SUM(pres_turn_player_score.num_flushstraight), ");
            queryBuilder.append("SUM(pres_turn_player_score.num_carre), ");
            // The ninth value counts the distinct turns. Only turns where
            // player 0 made at least one combination contribute.
            queryBuilder.append("COUNT(DISTINCT pres_turn.id_turn)");
            queryBuilder.append(" FROM pres_turn, pres_game, pres_turn_player_score WHERE ");
            appendFilters(type, numPlayers, beginTimeMillis, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
            queryBuilder.append(" AND pres_turn_player_score.id_turn = pres_turn.id_turn");
            queryBuilder.append(" AND pres_turn_player_score.id_player = 0");
            // In SQL, NULL > 0 is not true, so rounds recorded outside poker mode, whose
            // combination counts are NULL, are dropped as well.
            queryBuilder.append(" AND (pres_turn_player_score.num_single > 0 OR ")
                    .append(" pres_turn_player_score.num_pair > 0 OR ")
                    .append(" pres_turn_player_score.num_brelan > 0 OR ")
                    .append(" pres_turn_player_score.num_straight > 0 OR ")
                    .append(" pres_turn_player_score.num_flush > 0 OR ")
                    .append(" pres_turn_player_score.num_full > 0 OR ")
                    .append(" pres_turn_player_score.num_flushstraight > 0 OR ")
                    .append(" pres_turn_player_score.num_carre > 0 )");
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                final List<Float> result = new ArrayList<>(8);
                result.add(cursor.getFloat(0));
                result.add(cursor.getFloat(1));
                result.add(cursor.getFloat(2));
                result.add(cursor.getFloat(3));
                result.add(cursor.getFloat(4));
                result.add(cursor.getFloat(5));
                result.add(cursor.getFloat(6));
                result.add(cursor.getFloat(7));
                result.add(cursor.getFloat(8));
                return result;
            }
            return new ArrayList<>(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sums the revolution column over matching rounds. This gives the total number of revolutions,
     * not the number of rounds that had one. Returns 0 when the store is closed and -1 when no row
     * comes back.
     */
    public long countRevolutions(final int type, final int numPlayers, final long beginTimeMillis) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT SUM(pres_turn.revolution) FROM pres_turn, pres_game WHERE ");
            appendFilters(type, numPlayers, beginTimeMillis, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same as countRevolutions, but for the counter_revolution column.
     */
    public long countCounterRevolutions(final int type, final int numPlayers, final long beginTimeMillis) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT SUM(pres_turn.counter_revolution) FROM pres_turn, pres_game WHERE ");
            appendFilters(type, numPlayers, beginTimeMillis, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts rounds in which player 0 reached the place chosen by result after starting from the
     * mirrored place. Example with 4 players and result 1: result_position must be 1 and
     * start_position 4 - 2 = 2, so it counts rounds where player 0 moved from third place to
     * second.
     */
    public long countTurnsWithStartAndResult(final int type, final int numPlayers, final long beginTimeMillis, final int result) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT COUNT(DISTINCT pres_turn.id_turn) FROM pres_turn, pres_game, pres_turn_player_score WHERE ");
            appendFilters(type, numPlayers, beginTimeMillis, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
            queryBuilder.append(" AND pres_turn_player_score.id_turn = pres_turn.id_turn");
            queryBuilder.append(" AND pres_turn_player_score.id_player = 0");
            queryBuilder.append(" AND (pres_turn_player_score.result_position = ");
            switch (result) {
                case 0:
                    queryBuilder.append("0");
                    break;
                case 1:
                    queryBuilder.append("1");
                    break;
                case 2:
                    queryBuilder.append("pres_game.num_players - 2");
                    break;
                case 3:
                    queryBuilder.append("pres_game.num_players - 1");
                    break;
                default:
                    break;
            }
            queryBuilder.append(") ");
            queryBuilder.append(" AND (pres_turn_player_score.start_position = ");
            // The start position is the opposite rank: a turn ended president (0) began homeless,
            // one ended homeless (3) began president. Start position is -1 on a game's first recorded
            // turn, so such turns never match.
            switch (result) {
                case 0:
                    queryBuilder.append("pres_game.num_players - 1");
                    break;
                case 1:
                    queryBuilder.append("pres_game.num_players - 2");
                    break;
                case 2:
                    queryBuilder.append("1");
                    break;
                case 3:
                    queryBuilder.append("0");
                    break;
                default:
                    break;
            }
            queryBuilder.append(") ");

            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Appends the optional game type, start time and player count conditions, each followed by " AND ".
    private static void appendFilters(final int type, final int numPlayers, final long startTimeInMillis, final StringBuilder queryBuilder) {
        // -1 means any game type. type is not qualified, but only pres_game has that column, so
        // SQLite resolves it there.
        if (type != -1) {
            queryBuilder.append(" type = " + type + " AND ");
        }
        // Any value from 0 up adds a strict lower bound on round time, so a round stamped exactly
        // at startTimeInMillis is left out; -1 or below adds no bound.
        if (startTimeInMillis > -1) {
            queryBuilder.append(" pres_turn.time > ");
            queryBuilder.append(Long.toString(startTimeInMillis));
            queryBuilder.append(" AND ");
        }
        // A player count of zero or below means any table size. num_players exists only in
        // pres_game.
        if (numPlayers > 0) {
            queryBuilder.append(" num_players = " + numPlayers + " AND ");
        }
    }

    /**
     * Counts rounds whose time lies strictly between beginTime and endTime, or all rounds before
     * endTime when beginTime is -1. Returns 0 when the store is closed or no row comes back.
     */
    public long countTurnsBefore(final int type, final int numPlayers, final long beginTime, final long endTime) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT COUNT(DISTINCT pres_turn.id_turn) FROM pres_turn, pres_game WHERE ");
            appendFilters(type, numPlayers, beginTime, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game").append(" AND pres_turn.time < ")
                    .append(Long.toString(endTime));
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sums turn_hand_on_end for player 0 over matching rounds. Rows saved before schema version 6
     * hold that column's default of 0.
     */
    public long sumTurnHandOnEnd(final int type, final int numPlayers, final long beginTime) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            // turn_hand_on_end is not qualified; only pres_turn_player_score has it.
            queryBuilder.append("SELECT SUM(turn_hand_on_end) FROM pres_turn, pres_game, pres_turn_player_score WHERE ");
            appendFilters(type, numPlayers, beginTime, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
            queryBuilder.append(" AND pres_turn_player_score.id_turn = pres_turn.id_turn");
            queryBuilder.append(" AND pres_turn_player_score.id_player = 0");
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sums turn_score for player 0 over matching rounds. Rounds saved before schema version 4
     * count as 0 through the column default.
     */
    public long sumTurnScore(final int type, final int numPlayers, final long beginTime) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT SUM(turn_score) FROM pres_turn, pres_game, pres_turn_player_score WHERE ");
            appendFilters(type, numPlayers, beginTime, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
            queryBuilder.append(" AND pres_turn_player_score.id_turn = pres_turn.id_turn");
            queryBuilder.append(" AND pres_turn_player_score.id_player = 0");
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns (sum of players - sum of 1-based places) / sum of players over player 0's rounds
     * between beginTime and endTime; the value grows as the player finishes nearer the front.
     * Example: for two 4-player rounds finished first and last, places sum to 1 + 4 = 5, players
     * to 8, and the result is (8 - 5) / 8 = 0.375.
     */
    public float getAverageRankRatio(final int type, final int numPlayers, final long beginTime, final long endTime) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            // Adding 1 turns the 0-based result_position into a place from 1 to num_players.
            // Summing num_players per row weights each round by its table size.
            queryBuilder.append("SELECT SUM(pres_turn_player_score.result_position + 1), SUM(pres_game.num_players) FROM pres_turn, pres_game, pres_turn_player_score WHERE ");
            appendFilters(type, numPlayers, beginTime, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game").append(" AND pres_turn.time < ")
                    .append(Long.toString(endTime))
                    .append(" AND pres_turn_player_score.id_turn = pres_turn.id_turn")
                    .append(" AND pres_turn_player_score.id_player = 0");
            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                // A zero player total means no round matched, so 0 is returned instead of dividing
                // by zero.
                if (cursor.getFloat(1) == 0) {
                    return 0;
                }
                return (cursor.getFloat(1) - cursor.getFloat(0)) / cursor.getFloat(1);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uses the same place mapping as countTurnsWithResult, but only for rounds stamped before
     * endTime. Returns 0 rather than -1 when no row comes back.
     */
    public long countTurnsBeforeWithResult(final int type, final int numPlayers, final long beginTime, final long endTime, final int result) {
        if (!isDatabaseOpen()) {
            return 0;
        }
        Cursor cursor = null;
        try {
            final StringBuilder queryBuilder = new StringBuilder(300);
            queryBuilder.append("SELECT COUNT(DISTINCT pres_turn.id_turn) FROM pres_turn, pres_game, pres_turn_player_score WHERE ");
            appendFilters(type, numPlayers, beginTime, queryBuilder);
            queryBuilder.append(" pres_turn.id_game = pres_game.id_game");
            queryBuilder.append(" AND pres_turn.time < ").append(Long.toString(endTime));
            queryBuilder.append(" AND pres_turn_player_score.id_turn = pres_turn.id_turn");
            queryBuilder.append(" AND pres_turn_player_score.id_player = 0");
            queryBuilder.append(" AND (pres_turn_player_score.result_position = ");
            switch (result) {
                case 0:
                    queryBuilder.append("0");
                    break;
                case 1:
                    queryBuilder.append("1");
                    break;
                case 2:
                    queryBuilder.append("pres_game.num_players - 2");
                    break;
                case 3:
                    queryBuilder.append("pres_game.num_players - 1");
                    break;
                default:
                    break;
            }
            queryBuilder.append(") ");

            cursor = getDatabase().rawQuery(queryBuilder.toString(), new String[0]);
            if (cursor.moveToNext()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public long createGame(final int type, final int playerCount) {
        // -1 tells insertGame to let AUTOINCREMENT choose the id.
        return insertGame(-1, type, playerCount);
    }

    /**
     * Inserts one pres_game row plus one pres_player_game row per player in a single transaction
     * and returns the new id_game, or -1 when the store is closed. When game is not -1 that id is
     * forced; recordTurn relies on this to create the row for an id it already holds.
     */
    private long insertGame(final long game, final int type, final int numPlayers) {
        synchronized (LOCK) {
            if (!isDatabaseOpen()) {
                return -1;
            }
            try {
                getDatabase().beginTransaction();
                final ContentValues values = new ContentValues();
                values.put("finished", 0);
                values.put("type", type);
                values.put("num_players", numPlayers);
                if (game != -1) {
                    values.put("id_game", game);
                }

                // SQLiteDatabase.insert returns the new rowid, which for an INTEGER PRIMARY KEY
                // column is id_game itself, or -1 on error.
                final long gameId = getDatabase().insert("pres_game", null, values);
                // Creates one row per player index from 0 to numPlayers - 1. finishGame later
                // updates these rows instead of inserting them.
                for (int i = 0; i < numPlayers; ++i) {
                    final ContentValues playerGameValues = new ContentValues();
                    playerGameValues.put("id_game", gameId);
                    playerGameValues.put("id_player", i);
                    playerGameValues.put("score", 0);
                    playerGameValues.put("winner", 0);
                    getDatabase().insert("pres_player_game", null, playerGameValues);
                }
                return gameId;
            } finally {
                try {
                    getDatabase().setTransactionSuccessful();
                    getDatabase().endTransaction();
                } catch (final Exception e) {
                    Log.e("Stats", "Cannot end DB transaction : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Saves the newest round of gameCtrl on a background AsyncTask and returns at once. The work
     * runs under LOCK, so it waits for any open, game insert or finishGame that is in progress.
     */
    @Override
    public void recordTurn(final long gameId, final PresidentGameCtrl gameCtrl) {
        final AsyncTask<Object, Integer, Void> task = new AsyncTask<Object, Integer, Void>() {
            @Override
            protected Void doInBackground(final Object... params) {
                synchronized (LOCK) {
                    if (!isDatabaseOpen()) {
                        return null;
                    }
                    // The controller arrives as params[0] from the executeAsyncTask call below,
                    // and this local shadows the method parameter.
                    final PresidentGameCtrl gameCtrl = (PresidentGameCtrl) params[0];
                    try {
                        ensureInitialized();
                        getDatabase().beginTransaction();
                        // The newest round supplies result places, scores and revolution counts;
                        // the round before it, when there is one, supplies start places.
                        final PresidentGameRound lastRound = gameCtrl.getPointManager().getGameRoundList().getLast();
                        final int numRounds = gameCtrl.getPointManager().getGameRoundList().size();
                        final PresidentGameRound previousRound =
                                numRounds > 1 ? gameCtrl.getPointManager().getGameRoundList().get(numRounds - 2) : null;
                        // The pres_turn row must point to an existing pres_game row. When none
                        // exists, one is created with the given id, so this turn and later
                        // finishGame calls share the same id_game.
                        if (!gameExists(gameId)) {
                            // insertGame takes LOCK again on this thread, which the reentrant
                            // monitor allows, and its transaction nests inside the one begun
                            // above.
                            insertGame(gameId, gameCtrl.getGameRules().getWinType(), gameCtrl.getCtrlList()
                                    .size());
                        }

                        final ContentValues values = new ContentValues();
                        values.put("id_game", gameId);
                        // Stores the index of the player seated after the dealer.
                        values.put("id_first", gameCtrl.indexOfPlayer(gameCtrl.nextPlayer(gameCtrl.getDealer())));
                        values.put("revolution", lastRound.getNumRevolution());
                        values.put("counter_revolution", lastRound.getNumCounterRevolution());
                        // Wall-clock milliseconds, read by the time filters in the queries.
                        values.put("time", System.currentTimeMillis());
                        values.put("replayed", 0);

                        // The new id_turn links each per-player row written below to this round.
                        final long turnId = getDatabase().insert("pres_turn", null, values);
                        for (final PresidentPlayerCtrl2 playerCtrl : gameCtrl.getCtrlList()) {
                            final int playerIndex = gameCtrl.indexOfPlayer(playerCtrl);

                            final ContentValues teamScoreValues = new ContentValues();
                            teamScoreValues.put("id_player", playerIndex);
                            teamScoreValues.put("id_turn", turnId);
                            // indexOf gives the player's 0-based place in the previous round's
                            // order; the value is -1 when there is no previous round.
                            teamScoreValues.put("start_position", previousRound == null ? -1 : previousRound
                                    .getPlayerOrder().indexOf(playerCtrl));
                            teamScoreValues.put("result_position", lastRound.getPlayerOrder().indexOf(playerCtrl));
                            teamScoreValues.put("num_jokers", gameCtrl.getGameContext().getGameStat().getNumJoker(playerCtrl));
                            teamScoreValues.put("fold_won", gameCtrl.getGameContext().getGameStat().getNumFoldWon(playerCtrl));
                            teamScoreValues.put("num_twos", gameCtrl.getGameContext().getGameStat().getNumTwo(playerCtrl));
                            // Outside poker mode the eight combination columns are not written and
                            // stay NULL.
                            if (gameCtrl.getGameRules().isPokerMode()) {
                                final List<Integer> combinationScores =
                                        gameCtrl.getGameContext().getGameStat().getPokerFigures(playerCtrl);
                                // getPokerFigures is read by position: 0 single, 1 pair, 2 brelan,
                                // 3 straight, 4 flush, 5 full, 6 flushstraight, 7 carre. This is
                                // the same order getScoreCombinationSums returns its sums in.
                                teamScoreValues.put("num_single", combinationScores.get(0));
                                teamScoreValues.put("num_pair", combinationScores.get(1));
                                teamScoreValues.put("num_brelan", combinationScores.get(2));
                                teamScoreValues.put("num_straight", combinationScores.get(3));
                                teamScoreValues.put("num_flush", combinationScores.get(4));
                                teamScoreValues.put("num_full", combinationScores.get(5));
                                teamScoreValues.put("num_flushstraight", combinationScores.get(6));
                                teamScoreValues.put("num_carre", combinationScores.get(7));
                            }
                            teamScoreValues.put("turn_hand_on_end", lastRound.getHandSizeOnEnd(playerCtrl));
                            teamScoreValues.put("turn_score", lastRound.getScore(playerCtrl));

                            getDatabase().insert("pres_turn_player_score", null, teamScoreValues);
                        }

                        // Reached only after every insert has succeeded; otherwise endTransaction
                        // below rolls back the round and all of its player rows together.
                        getDatabase().setTransactionSuccessful();
                    } catch (final Exception e) {
                        Log.e("Stats", "Cannot create turn", e);
                    } finally {
                        try {
                            getDatabase().endTransaction();
                        } catch (final Exception e) {
                            Log.e("Stats", "Cannot end DB transaction : ", e);
                        }
                    }
                    return null;
                }
            }
        };
        try {
            // If scheduling fails, the round is not recorded and the error is only logged.
            AsyncTaskUtils.executeAsyncTask(task, gameCtrl);
        } catch (final Exception e) {
            Log.e("Stats", "Cannot execute newTurn", e);
        }
    }

    protected static void ensureInitialized() {
    }

    /**
     * True when a pres_game row with this id exists; also false when the store is closed.
     */
    private boolean gameExists(final long game) {
        if (!isDatabaseOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor =
                    getDatabase().query("pres_game", new String[]{"id_game"}, "id_game = " + game, null, null, null,
                            null);
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True only when the game's row has finished = 1; a missing row or a closed store gives false.
     */
    private boolean isGameFinished(final long gameId) {
        if (!isDatabaseOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor =
                    getDatabase().query("pres_game", new String[]{"finished"},
                            "id_game = " + Long.toString(gameId), null, null, null, null);
            if (cursor.moveToNext()) {
                return cursor.getInt(0) == 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Marks a game finished and writes each player's final score and winner flag, then returns
     * true. It returns false without writing when the store is closed, the game is already marked
     * finished, or gameCtrl reports the game is not over, so a second call cannot overwrite the
     * first result.
     */
    @Override
    public boolean finishGame(final long game, final PresidentGameCtrl gameCtrl) {
        synchronized (LOCK) {
            if (!isDatabaseOpen()) {
                return false;
            }
            if (isGameFinished(game)) {
                return false;
            }
            getDatabase().beginTransaction();
            try {
                // Returning here skips setTransactionSuccessful, so endTransaction closes a
                // transaction that changed nothing.
                if (!gameCtrl.getGameContext().isFinished()) {
                    return false;
                }
                final ContentValues values = new ContentValues();
                values.put("finished", 1);
                values.put("score_challenge", 0);

                getDatabase().update("pres_game", values, "id_game=?", new String[]{Long.toString(game)});

                for (final PresidentPlayerCtrl2 playerCtrl : gameCtrl.getCtrlList()) {
                    final int playerIndex = gameCtrl.indexOfPlayer(playerCtrl);
                    final ContentValues playerGameValues = new ContentValues();
                    // Every player in the point manager's leaders gets winner 1, so a tie can mark
                    // more than one winner.
                    playerGameValues.put("winner", gameCtrl.getPointManager().getLeaders().contains(playerCtrl) ? "1" : "0");
                    // Values are passed as text; SQLite's INTEGER type affinity stores them as
                    // integers.
                    playerGameValues.put("score", Integer.toString(gameCtrl.getPointManager().getScore(playerCtrl)));
                    // Rows are matched by id_game and the player's index, the same key insertGame
                    // used; if no row matches, the update changes nothing.
                    getDatabase().update("pres_player_game", playerGameValues,
                            "id_game = " + game + " AND id_player = " + playerIndex, null);
                }
                getDatabase().setTransactionSuccessful();
            } finally {
                try {
                    getDatabase().endTransaction();
                } catch (final Exception e) {
                    Log.e("Cannot end DB transaction : ", e.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Creates and upgrades the PresStats database file; version 6 is the current schema.
     */
    private static final class StatsOpenHelper extends SQLiteOpenHelper {

        StatsOpenHelper(final Context context) {
            super(context, "PresStats", null, 6);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            Log.i(getClass().getName(), "Creating DATABASE");
            // A new file gets all four tables in their version 6 layout directly, so onUpgrade
            // runs only for files made by older versions.
            db.execSQL(CREATE_TURN_TABLE);
            db.execSQL(CREATE_TURN_PLAYER_SCORE_TABLE);
            db.execSQL(CREATE_GAME_TABLE);
            db.execSQL(CREATE_PLAYER_GAME_TABLE);
            db.setVersion(6);
        }

        /**
         * Upgrades in steps: each block adds the columns one version introduced, and the
         * oldVersion checks are cumulative, so a version 1 file receives every column in order.
         * Added score and count columns default to 0, so older rows read as 0 in the sums.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            System.err.println("Old : " + oldVersion + " newversion : " + newVersion);
            try {
                if (oldVersion < 2) {
                    db.execSQL("ALTER TABLE pres_player_game ADD id_player INTEGER;");
                }
                if (oldVersion < 4) {
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD turn_score INTEGER DEFAULT 0;");
                }
                if (oldVersion < 5) {
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD num_carre INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD num_full INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD num_straight INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD num_flushstraight INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD num_flush INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD num_brelan INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD num_pair INTEGER DEFAULT 0;");
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD num_single INTEGER DEFAULT 0;");
                }
                if (oldVersion < 6) {
                    db.execSQL("ALTER TABLE pres_turn_player_score ADD turn_hand_on_end INTEGER DEFAULT 0;");
                }
            } catch (final Exception e) {
                Log.e("Stats", "Cannot update DB version");
            }
        }
    }
}
