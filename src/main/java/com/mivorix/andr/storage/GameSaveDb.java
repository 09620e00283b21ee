/*
 * Stores game saves in a SQLite table that holds one fixed row with two blob columns: the current
 * saved game and a restore point. Every public operation locks on a static object shared by all
 * instances and does nothing, or returns null or false, when no open database is available. open()
 * must be called first to build the helper and a writable handle. The table and its row are
 * created on demand before a save or load. Loading and checking fall back from the saved game to
 * the restore point when the saved column is null.
 */
package com.mivorix.andr.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final public class GameSaveDb {
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "PresidentSaves";

    //Fields
    private static final String SAVED_GAME = "saved_game";
    private static final String RESTORE_POINT = "restore_point";

    /**
     * The single row's key; every query and update filters on id = 2014.
     */
    private static final int ROW_REFERENCE = 2014;
    private static final String TABLE_NAME = "pres_saved_game";

    private static final String ID = "id";
    //Create table
    private static final String createTableSql =
            new StringBuilder(ID.length()+SAVED_GAME.length()+RESTORE_POINT.length()+TABLE_NAME.length()+20+20+40+10+10+10)
                    .append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                    .append(" (").append(ID).append(" INTEGER PRIMARY KEY,")
                    .append(SAVED_GAME).append(" BLOB, ").append(RESTORE_POINT).append(" BLOB ")
                    .append(")").toString();

    /**
     * Static, so separate GameSaveDb instances still serialise their access; hasRow re-entering it
     * from a locked caller works because Java monitors are reentrant.
     */
    protected static Object LOCK = new Object();

    private SQLiteDatabase db = null;
    private GameSaveHelper helper;

    private final Context context;
    public GameSaveDb(Context context) {
        this.context = context;
    }

    public final boolean isClosed() {
        // Reports closed when there is no helper or the chosen handle is missing or no longer
        // open.
        return (this.helper == null) || (this.currentDb() == null) || (!this.currentDb().isOpen());
    }

    public final GameSaveDb open() {
        synchronized (LOCK) {
            if(this.helper == null) {
                this.helper = new GameSaveHelper(this.context);
            }

            // A failed open is only logged, and db keeps its old value, so later operations see
            // isDbOpen() false and skip their work.
            if(this.db == null || !this.db.isOpen()) {
                try {
                    this.db = this.helper.getWritableDatabase();
                } catch (Exception e) {
                    android.util.Log.e("PresidentDBSave", "Cannot open writable database", e);
                }
            }

            return this;
        }
    }

    private SQLiteDatabase fallbackDb;

    private SQLiteDatabase currentDb() {
        // Prefers the handle from open() and only uses fallbackDb when db is null.
        return db != null ? db : fallbackDb;
    }

    public final void close() {
        synchronized (LOCK) {
            // Both handles and the helper are released and set to null, so a later open() builds
            // everything again.
            if (this.helper != null) {
                if ((this.db != null) && (this.db.isOpen())) {
                    db.close();
                    db = null;
                }

                if ((this.fallbackDb != null) && (this.fallbackDb.isOpen())) {
                    fallbackDb.close();
                    fallbackDb = null;
                }
                helper.close();
                helper = null;
            }
        }
    }


    private boolean isDbOpen() {
        return (this.currentDb()!= null) && this.currentDb().isOpen();
    }

    public final void saveGame(byte[] gameSave, boolean restorePoint) {
        synchronized (LOCK) {
            if (isDbOpen()) {
                // Creates the table and row first, because an update on a missing row would change
                // nothing.
                ensureRow();
                try {
                    currentDb().beginTransaction();
                    ContentValues cv = new ContentValues();
                    cv.put(SAVED_GAME, gameSave);
                    // A restore-point save writes the same bytes to both columns; a normal save
                    // leaves the restore point unchanged.
                    if(restorePoint) {
                        cv.put(RESTORE_POINT, gameSave);
                    }
                    currentDb().update(TABLE_NAME, cv, ID + " = " + ROW_REFERENCE, null);
                    currentDb().setTransactionSuccessful();
                } catch (Exception e) {
                    android.util.Log.e("PresidentDBSave", "Cannot save game in db : ", e);
                } finally {
                    // When an exception skips setTransactionSuccessful, ending the transaction
                    // rolls back the update.
                    currentDb().endTransaction();
                }
            } else {
                android.util.Log.w("DB", "Did not save game in db");
            }
        }
    }

    public final byte[] loadGame(boolean usePoint) {
        synchronized (LOCK) {
            if(!isDbOpen()) return null;

            ensureRow();
            String field = usePoint ? RESTORE_POINT:SAVED_GAME;
            Cursor cursor = null;
            try {
                cursor = currentDb().query(TABLE_NAME, new String[] { field }, ID + " = " + ROW_REFERENCE, null, null, null, null);
                if (cursor.moveToNext()) {
                    // When the saved-game column is null, the cursor is closed and the restore
                    // point is read instead; setting cursor to null keeps the finally block from
                    // closing it again.
                    if(!usePoint && cursor.isNull(0)) {
                        if(cursor != null && !cursor.isClosed()) {
                            cursor.close();
                            cursor = null;
                        }
                        return loadGame(true);
                    } else {
                        return cursor.getBlob(0);
                    }
                }
            } catch(Exception e) {
                android.util.Log.e("PresidentDBSave", "Cannot read game in db : ", e);
            } finally {
                if(cursor != null) cursor.close();
            }

            // Reached when no row matches or the query fails.
            return null;
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS and the row check make repeat calls harmless; errors are
     * swallowed, leaving the caller's query to fail and log.
     */
    private void ensureRow() {
        try {
            currentDb().execSQL(createTableSql);
            ContentValues cv;
            cv = new ContentValues();
            cv.put(ID, ROW_REFERENCE);
            if(!hasRow()) {
                currentDb().insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    private boolean hasRow() {
        synchronized (LOCK) {
            if(!isDbOpen()) return false;
            Cursor cursor = null;
            try {
                cursor = currentDb().query(TABLE_NAME, new String[] { SAVED_GAME }, ID + " = " + ROW_REFERENCE, null, null, null, null);
                // The id is the primary key, so the count is 0 or 1.
                return cursor.getCount() != 0;
            } catch(Exception e) {
                android.util.Log.e("PresidentDBSave", "Cannot read game in db : "+e.getMessage());
                return false;
            } finally {
                if(cursor != null) cursor.close();
            }
        }
    }

    /**
     * Uses the same fallback as loadGame: an empty saved-game column is answered by checking the
     * restore point. It does not create the table, so a missing table is logged and reported as
     * false.
     */
    public final boolean hasSavedGame(boolean usePoint) {
        synchronized (LOCK) {
            if(!isDbOpen()) return false;

            Cursor cursor = null;
            try {
                String field = usePoint ? RESTORE_POINT:SAVED_GAME;
                cursor = currentDb().query(TABLE_NAME, new String[]{field}, ID + " = " + ROW_REFERENCE, null, null, null, null);
                if (cursor.moveToNext()) {
                    if (!cursor.isNull(0)) return true;
                    else {
                        if (!usePoint) {
                            return hasSavedGame(true);
                        }
                    }
                }
            } catch (Exception e) {
                android.util.Log.e("PresidentDBSave", "Cannot read game in db : ", e);
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            return false;
        }
    }

    /**
     * The restore point is always cleared; passing false also clears the saved game, and true
     * keeps it.
     */
    public final void clearGame(boolean savedGame) {
        synchronized (LOCK) {
            if (isDbOpen()) {
                try {
                    currentDb().beginTransaction();
                    ContentValues cv = new ContentValues();
                    if(!savedGame) cv.putNull(SAVED_GAME);
                    cv.putNull(RESTORE_POINT);
                    currentDb().update(TABLE_NAME, cv, ID + " = " + ROW_REFERENCE, null);
                    currentDb().setTransactionSuccessful();
                } catch (Exception e) {
                    android.util.Log.e("PresidentDBSave", "Cannot save game in db : ", e);
                } finally {
                    currentDb().endTransaction();
                }
            }
        }
    }

    private static final class GameSaveHelper extends SQLiteOpenHelper {
        GameSaveHelper(Context context) {
            super(context, GameSaveDb.DATABASE_NAME, null, GameSaveDb.DATABASE_VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            String name = getClass().getName();
            Log.i(name, "Creating DATABASE");
            // Only the version is set here; the table itself is created later by ensureRow.
            db.setVersion(GameSaveDb.DATABASE_VERSION);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version changes only print the two numbers; the stored data is left as it is.
            System.err.println("Old : " + oldVersion + " newversion : " + newVersion);
        }
    }
}
