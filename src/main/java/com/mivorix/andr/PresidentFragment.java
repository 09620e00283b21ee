/*
 * A retained fragment with no view of its own keeps the current game view and controller alive
 * while the activity is recreated. Each view method first checks that the calling activity is the
 * one now attached and ignores any other caller. The pause and resume calls share the restoring
 * flag to decide when the game view is resumed. On destroy it drops the view and clears the
 * application's controller. Ad loading for the activity is posted as an async task.
 */
package com.mivorix.andr;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.mivorix.andr.view.PresidentGameView;

final public class PresidentFragment extends Fragment {
    private PresidentGameCtrl ctrl;
    private PresidentGameView gameView;
    /**
     * Starts true so the first resumeView after creation resumes the game, and pauseView sets it
     * true again for the next resume.
     */
    private boolean restoring = true;

    public final void scheduleActivityTask() {
        PresidentActivity activity = (PresidentActivity) getActivity();
        // Nothing is scheduled when the fragment is detached and getActivity() returns null.
        if (activity != null) PresidentActivity.executeAsync(new AdLoadTask(activity));
    }

    private static final class AdLoadTask extends com.valtavik.library.common.ActivityTask<Activity> {
        public AdLoadTask(Activity obj) {
            super(obj);
        }

        @Override
        protected final void runTask(Activity obj) {
            AdManager.loadInterstitial(obj);
        }
    }

    @Override
    final public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
                                   Bundle paramBundle) {
        // Returning null means the fragment adds no layout; it exists only to hold state.
        return null;
    }

    @Override
    final public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // A retained instance survives configuration changes, so ctrl, gameView and restoring
        // carry over to the new activity.
        setRetainInstance(true);
    }

    @Override
    final public void onDestroy() {
        super.onDestroy();
        // The view is released before the application's controller is cleared on the next line.
        releaseView(getActivity());
        ((PresidentActivity) this.getActivity()).getPresidentApplication().setGameCtrl((PresidentGameCtrl)null);
    }

    final public void releaseView(Activity callerActivity) {
        // Calls from an activity other than the one currently attached are dropped, so a stale
        // activity cannot clear or replace the view.
        if(callerActivity != this.getActivity()) return;

        PresidentGameView view = gameView;
        if (view != null) {
            view.setActive(false);
            // Passing null through attachView clears gameView; the same caller is used so the
            // activity check passes.
            attachView(callerActivity, null);
        }
    }

    final public static void hideDecorViews(Activity activity) {
        ViewUtils.removeViewSafely((View) activity.findViewById(R.id.CarpetView));
        ViewUtils.removeViewSafely((View) activity.findViewById(R.id.MainContainer));
    }

    final public PresidentGameView getGameView() {
        return this.gameView;
    }

    final public void attachView(Activity callerActivity, PresidentGameView presidentGameView) {
        if(callerActivity != this.getActivity()) return;

        gameView = presidentGameView;
    }

    final public void resumeView(Activity callerActivity) {
        if(callerActivity != this.getActivity()) return;

        PresidentGameView view = this.gameView;
        // Expects a view to be attached already; the game resumes only after a pause or creation,
        // or when the current game is finished.
        if (this.restoring || view.getGameCtrl().getGameContext().isFinished()) {
            // Clearing the flag makes later resumes of an unfinished game do nothing until
            // pauseView runs again.
            this.restoring = false;
            view.resumeGame(false);
        }
    }

    final public void pauseView(Activity callerActivity) {
        if(callerActivity != this.getActivity()) return;

        PresidentGameView view = this.gameView;
        // Set before the null check so the next resume resumes the game even if no view was
        // attached at pause time.
        this.restoring = true;
        if ((view != null)) {
            // A missing or clean controller leaves the view active; only a controller with state
            // deactivates it.
            if((view.getGameCtrl() == null) || (view.getGameCtrl().isClean())) {
                return;
            } else {
                view.setActive(false);
            }
        }
    }

    final public PresidentGameCtrl getCtrl() {
        return this.ctrl;
    }

    final public void setCtrl(PresidentGameCtrl ctrl) {
        this.ctrl = ctrl;
    }
}
