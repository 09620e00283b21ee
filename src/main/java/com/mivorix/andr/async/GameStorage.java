/*
 * Reads, checks and deletes the saved game, choosing the storage from the shouldSaveInDB
 * preference, which defaults to true. Saves go either to the database returned by
 * activity.getSaveDb() or to files in the app's private storage. Each getSaveDb call is followed
 * by releaseSaveDb in a finally block, so the database is released even when an access throws. The
 * class also builds the app's store link and supplies a seed source backed by
 * PRNGFixes.generateSeed.
 */
package com.mivorix.andr.async;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.common.PRNGFixes;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.util.SeedSource;
import com.mivorix.andr.AbstractPresidentActivity;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.ObjectInputStream;

public final class GameStorage
{
    public static String getStoreUrl(final Activity activity)
    {
        if (ActionUtils.isAdless(activity))
        {
            final String country = "fr".equals(LanguageHelper.getLanguage()) ? "fr" : "com";
            return "http://www.amazon." + country + "/gp/mas/dl/android?p=" + activity.getPackageName() + "&showAll=1";
        }
        return "market://details?id=" + activity.getPackageName();
    }

    /**
     * Returns the saved controller, or null when nothing is saved, when the stored object is not a
     * PresidentGameCtrl, or when loading fails. The time taken is logged in every case.
     */
    public static PresidentGameCtrl loadGameContext(final AbstractPresidentActivity activity)
    {
        final long t = System.currentTimeMillis();
        final boolean saveInDB = activity.getBooleanPref("shouldSaveInDB", true);
        try
        {
            if (saveInDB)
            {
                try
                {
                    // The false flag matches hasSavedGame(false) in checkSavedGame and
                    // clearGame(false) in deleteSavedGame.
                    final byte[] sav = activity.getSaveDb().loadGame(false);
                    if (sav != null)
                    {
                        final ByteArrayInputStream b = new ByteArrayInputStream(sav);
                        final ObjectInputStream s = new ObjectInputStream(b);
                        try
                        {
                            final Object res = s.readObject();
                            // A readable object of another type falls through to the final return
                            // null without a toast.
                            if (res instanceof PresidentGameCtrl) { return (PresidentGameCtrl) res; }
                        }
                        catch (final Exception e)
                        {
                            // Only a failing readObject shows the cannotLoadGame toast; a failure
                            // while opening the stream goes to the outer catch and is only logged.
                            Log.e("PresUtils", "Cannot get serialized context", e);
                            Toast toast = Toast.makeText(activity, R.string.cannotLoadGame, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        finally
                        {
                            try
                            {
                                s.close();
                            }
                            finally
                            {
                                b.reset();
                                b.close();
                            }
                        }
                    }
                }
                finally
                {
                    // The stats helper is released even when reading or deserializing throws.
                    // Every getSaveDb call here is paired with exactly one
                    // releaseSaveDb.
                    activity.releaseSaveDb();
                }
            }
            else
            {
                // File storage is handled by IoUtils, with the application as the context.
                return IoUtils.loadGame(activity.getPresidentApplication());
            }
        }
        catch (final Exception e)
        {
            Log.e("PresUtils", "Could not load game context", e);
        }
        finally
        {
            Log.i("PresUtils", "LOADING GAME CONTEXT (" + (saveInDB ? "DB" : "FILE") + ") took... " + (System.currentTimeMillis() - t)
                    + "ms");
        }
        return null;
    }

    /**
     * In file mode both presGame.sav and presGameRestore.sav are deleted. In database mode
     * keepNewGame also clears the true slot before the false slot is cleared. LastSavedCtrlTS is
     * then reset to -1, but an exception thrown before that point skips the reset and is only
     * logged.
     */
    public static void deleteSavedGame(final PresidentActivity activity, final boolean keepNewGame)
    {
        Log.i("PresUtils", "DELETE SAVED GAME...  ");
        try
        {
            if (!activity.getBooleanPref("shouldSaveInDB", true))
            {
                final Context c = activity.getPresidentApplication();
                File f = c.getFileStreamPath("presGameRestore.sav");
                if (f.exists()) f.delete();
                f = c.getFileStreamPath("presGame.sav");
                if (f.exists()) f.delete();
                try
                {
                    final Context cont = activity.getPresidentApplication();
                    cont.getFileStreamPath("presGame.sav").delete();
                }
                catch (final Exception e)
                {
                    Log.e("IOUtils", "Cannot read saved game context", e);
                }
            }
            else
            {
                if (keepNewGame)
                {
                    try
                    {
                        activity.getSaveDb().clearGame(true);
                    }
                    finally
                    {
                        activity.releaseSaveDb();
                    }
                }
                try
                {
                    activity.getSaveDb().clearGame(false);
                }
                finally
                {
                    activity.releaseSaveDb();
                }
            }
            activity.setLongPref("LastSavedCtrlTS", -1L);
        }
        catch (final Exception e)
        {
            Log.e("PresUtils", "Could not delete game context", e);
        }
    }

    /**
     * Returns 1 when a save exists and -1 otherwise, including when the check throws. In file mode
     * either presGame.sav or presGameRestore.sav counts as a save.
     */
    public static int checkSavedGame(final PresidentActivity activity)
    {
        try
        {
            if (activity.getBooleanPref("shouldSaveInDB", true))
            {
                try
                {
                    return activity.getSaveDb().hasSavedGame(false) ? 1 : -1;
                }
                finally
                {
                    activity.releaseSaveDb();
                }
            }
            else
            {
                final Context c = activity.getPresidentApplication();
                if (!c.getFileStreamPath("presGame.sav").exists())
                {
                    if (!c.getFileStreamPath("presGameRestore.sav").exists()) { return -1; }
                }
                return 1;
            }
        }
        catch (final Exception e)
        {
            Log.e("PresUtils", "Could not check saved game context", e);
        }
        return -1;
    }

    /**
     * Implements SeedSource by returning PRNGFixes.generateSeed, so the seed bytes come from that
     * library.
     */
    public static final class SeedProvider implements SeedSource
    {
        @Override
        public final byte[] getSeed()
        {
            return PRNGFixes.generateSeed();
        }
    }
}
