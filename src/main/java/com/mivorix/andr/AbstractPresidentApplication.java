/*
 * Application-wide state for the game, kept across activities: the running game controller, a flag
 * for a resumable activity and the achievements helper. onCreate() sets the tracking id and
 * installs the random-number fixes and seed source, ignoring any failure there. Activities create
 * the achievements helper through connectAchievements() and read it with getAchievements().
 */
package com.mivorix.andr;

import android.util.Log;

import com.valtavik.library.common.AbstractGameApplication;
import com.valtavik.library.common.PRNGFixes;
import com.valtavik.library.common.tracking.CommonComponent;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.util.RandUtils;
import com.mivorix.andr.async.GameStorage;
import com.mivorix.andr.social.PresidentAchievements;

public abstract class AbstractPresidentApplication extends AbstractGameApplication {

    private PresidentGameCtrl gameCtrl;

    private PresidentAchievements achievements;

    private boolean active;

    @Override
    public void onCreate() {
        super.onCreate();
        CommonComponent.setTrackingId("UA-XXXXXXXX-X");
        // A failure in either step is swallowed so start-up carries on; if PRNGFixes.apply()
        // throws, the seed source is not set either.
        try {
            PRNGFixes.apply();
            RandUtils.setSeedSource(new GameStorage.SeedProvider());
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * @param activityRunning
     *            the activityRunning to set
     */
    public final void setResumable(boolean activityRunning) {
        this.active = activityRunning;
    }

    /**
     * @return true if a game controller is set or the active flag is on
     */
    public final boolean isGameActive() {
        // A held controller or the flag from setResumable(true) each count as active, so clearing
        // only one of them does not make this false.
        return gameCtrl != null || active;
    }

    /**
     * @param gameController
     *            the gameController to set
     */
    public final void setGameCtrl(PresidentGameCtrl gameController) {
        this.gameCtrl = gameController;
    }

    /**
     * @return gameController
     */
    public final PresidentGameCtrl getGameCtrl() {
        return gameCtrl;
    }

    /**
     * @param activity
     *            the activity the achievements helper is created for
     */
    public final void connectAchievements(AbstractPresidentActivity activity) {
        // The old helper is signed out for this activity before being replaced; a failed
        // constructor is only logged and leaves the field as it was.
        if (achievements != null) {
            achievements.signOutActivity(activity);
        }
        try {
            achievements = new PresidentAchievements(activity);
            Log.i("AbsPresApp", "Achievement helper created");
        } catch (Exception e) {
            Log.e("AbsPresApp", "Cannot create achievements helper", e);
        }
    }

    public final void disconnectAchievements() {
        if (achievements != null) {
            try {
                // The field is cleared only after signOut() returns; if it throws, the helper
                // stays set.
                achievements.signOut();
                achievements = null;
            } catch (Exception e) {
                Log.e("AbsPresApp", "Cannot create achievements helper");
            }
        }
    }

    /**
     * @return the achievements
     */
    public final PresidentAchievements getAchievements() {
        return achievements;
    }

    public final void trackEvent() {
    }

}
