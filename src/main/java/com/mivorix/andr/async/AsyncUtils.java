/*
 * Background tasks for the game's lifecycle: deleting the saved game when a game ends, serialising
 * a controller to a file or to the save database, and closing out an earlier game in the
 * statistics. Each task takes its activity and controller from its execute parameters or its
 * constructor and logs failures instead of throwing. A helper reads the CPU frequency table from
 * the Linux cpufreq statistics.
 */
package com.mivorix.andr.async;

import android.os.AsyncTask;
import android.util.Log;

import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.mivorix.andr.AbstractPresidentActivity;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.view.PresidentGameView;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

final public class AsyncUtils {
    final public static class GameFinishTask extends AsyncTask<Object, Void, Void> {
        private Void finishInBackground() {
            PresidentActivity activity = activityRef.get();
            if(null != activity)
                GameStorage.deleteSavedGame(activity, false);

            return null;
        }

        /**
         * A weak reference keeps a pending task from holding the activity in memory; it reads null
         * once the activity is collected.
         */
        private WeakReference<PresidentActivity> activityRef;

        public GameFinishTask(PresidentActivity activity) {
            super();
            this.activityRef = new WeakReference<PresidentActivity>(activity);
        }

        @Override protected final Void doInBackground(final Object... params) {
            return this.finishInBackground();
        }

        @Override protected final void onPostExecute(final Void param) {
            PresidentActivity activity = this.activityRef.get();

            // Runs on the UI thread after the delete, and only while the activity is still
            // reachable.
            if(activity != null)
                PresidentActivity.resetStatics();
        }
    }

    /**
     * Expects params[0] to be the PresidentActivity and params[1] the PresidentGameCtrl to save.
     */
    final public static class SaveGameTask extends AsyncTask<Object, Void, Void> {
        /**
         * Selects the restore-point target instead of the normal save, and also skips the
         * duplicate-timestamp check.
         */
        private boolean restoreMode = false;
        private boolean useDb;
        private boolean ready = true;
        /**
         * When true, the outer finally releases the activity's save database on every exit path,
         * including the early returns.
         */
        private boolean releaseLock = true;

        public SaveGameTask(boolean useDb) {
            this.useDb = useDb;
        }

        private Void saveInBackground(Object... params) {
            PresidentGameCtrl ctrl = (PresidentGameCtrl) params[1];
            PresidentActivity activity = (PresidentActivity) params[0];
            try{
                long start = System.currentTimeMillis();
                boolean restoring = this.restoreMode;
                boolean saveToDB = this.useDb;
                try {
                    if(ctrl == null) return null;
                    if(!restoring) {
                        long lastCtrlTimestamp = activity.getLongPref("LastSavedCtrlTS");
                        // For example, a controller with timestamp 5000 that was saved before
                        // leaves LastSavedCtrlTS at 5000, so saving it again returns here without
                        // writing.
                        if(lastCtrlTimestamp == ctrl.getTimestamp()) {
                            //If this is already saved, then no need for it again.
                            Log.i("PresUtils", ">>>!!!!NO NEED TO SAVE ALREADY SAVED TS : "+lastCtrlTimestamp);
                            return null;
                        }
                    }

                    // File saves pick the restore file or the normal file by mode; the database
                    // path writes serialised bytes instead.
                    if(!saveToDB) {
                        if(restoring) {
                            //restore point file
                            IoUtils.saveGame(activity.getPresidentApplication(), ctrl, "presGameRestore.sav", false);
                        } else {
                            //normal game
                            if (ctrl != null) IoUtils.saveGame(activity.getPresidentApplication(), ctrl, "presGame.sav", true);
                        }
                    } else {
                        // The object graph is written while holding the controller's monitor, so
                        // code that changes the controller under the same lock waits until the
                        // bytes are taken.
                        synchronized (ctrl) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ObjectOutputStream certainNullValue = new ObjectOutputStream(baos);
                            try {
                                certainNullValue.writeObject(ctrl);
                                certainNullValue.flush();
                                // With restoring true, GameSaveDb writes the bytes to both the
                                // saved-game and restore-point columns.
                                activity.getSaveDb().saveGame(baos.toByteArray(), restoring);
                            } finally {
                                try {
                                    certainNullValue.close();
                                } finally {
                                    baos.reset();
                                    baos.close();
                                }
                                activity.releaseSaveDb();
                            }
                        }
                    }
                    // A restore save to a file does not record the timestamp, so it cannot block
                    // the next normal save of the same controller.
                    if (!restoring || saveToDB) {
                        try {
                            activity.setLongPref("LastSavedCtrlTS", ctrl.getTimestamp());
                        } catch (Exception e) {
                            Log.e("PresUtils", "Cannot set save timestamp", e);
                        }
                    }
                } catch (Exception e) {
                    android.util.Log.e("PresUtils", "Could not save game context", e);
                } finally {
                    // Runs even after an early return or a failure, so every attempt logs its
                    // duration and target.
                    Log.i("PresUtils", "SAVING GAME CONTEXT (" +(saveToDB?"DB":"FILE")+") took... "+ (System.currentTimeMillis() - start) + "ms");
                }
                return null;
            } finally {
                if(releaseLock) activity.releaseSaveDb();
            }
        }

        @Override protected final Void doInBackground(final Object... params) {
            return this.saveInBackground(params);
        }
    }

    /**
     * Expects params[0] to be an AbstractPresidentActivity and params[1] the previous
     * PresidentGameCtrl.
     */
    final public static class ForceFinishTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected final Void doInBackground(final Object... params) {
            return runForceFinish(params);
        }

        private static Void runForceFinish(final Object... params) {
            try {
                final AbstractPresidentActivity activity = (AbstractPresidentActivity) params[0];
                final PresidentGameCtrl previousGame = (PresidentGameCtrl) params[1];
                if (activity.getSocialHelper(false) != null) {
                    //We need to bind the previous game
                    activity.getSocial().onForceFinish(previousGame);
                }
                // The previous game is written to the statistics database, and the application is
                // then marked as not resumable.
                previousGame.saveGameIfStarted(activity.getStatsDb());
                activity.getPresidentApplication().setResumable(false);
                PresidentGameView.getGameModeName(previousGame);
                previousGame.getPointManager().getScoreDifference(previousGame.getGameRules(),
                        (PresidentPlayerCtrl2) previousGame.getCtrlList().get(0));
                Log.i("AsyncUtils", "Finishing previous game in DB");
            } catch (final Exception e) {
                Log.e("AsyncUtils", "Cannot force finish previous game : "+e.getMessage());
            }
            return null;
        }
    }

    /**
     * Each line holds a frequency in kHz and the time spent at it; only frequencies with non-zero
     * time count, converted to MHz. For example, "1500000 320" gives 1500, while "1800000 0" is
     * skipped. Returns -1 when the file cannot be read or no line counts.
     */
    public static int readMaxCpuFreq() {
        int result = -1;
        RandomAccessFile is = null;
        try {
            is = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
            String line;
            while ((line = is.readLine()) != null) {
                String[] data = line.split("\\s+");
                if (Integer.parseInt(data[1]) > 0) {
                    final int freq = Integer.parseInt(data[0]) / 1000;
                    result = result > freq ? result : freq;
                }
            }
        } catch (final Throwable e) {
            Log.e("AsyncUtils", "Cannot getMaxCPU freq", e);
        } finally {
            closeQuietly(is);
        }
        return result;
    }

    /**
     * Ignores a null argument and any IOException from close.
     */
    private static void closeQuietly(Closeable is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (final IOException e1) {
        }
    }
}
