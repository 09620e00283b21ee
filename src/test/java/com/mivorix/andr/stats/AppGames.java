package com.mivorix.andr.stats;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.view.PlayGameTest;
import com.valtavik.president.ctrl.PresidentGameCtrl;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: a 5-round game started from the main menu and played through the game screen as a
 * user plays it, up to the score panel of the last round asked for.
 */
public final class AppGames {

    private AppGames() {
    }

    public static ActivityController<PresidentActivity> launch() {
        // The stats writes run at once instead of on the background pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(PresidentActivity.class).setup();
    }

    public static PresidentGameCtrl play(ActivityController<PresidentActivity> app, int rounds) {
        PresidentActivity activity = app.get();
        activity.findViewById(R.id.StartButton).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.numRound)).setText("5");
        dialog.findViewById(R.id.startButton).performClick();
        return rounds(activity, rounds);
    }

    /** Plays rounds on the game screen as PlayGameTest's user, closing the score panel first when it shows. */
    public static PresidentGameCtrl rounds(PresidentActivity activity, int rounds) {
        View score = activity.findViewById(R.id.scoreView);
        for (int round = 0; round < rounds; round++) {
            if (score.isShown()) {
                activity.findViewById(R.id.scoreCloseButton).performClick();
            }
            PlayGameTest.playRound(activity);
        }
        return activity.getPresidentApplication().getGameCtrl();
    }

    /** Clicks a button that starts an activity and builds the started activity. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int buttonId, Class<T> type) {
        from.findViewById(buttonId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> opened = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return opened;
    }

    /** Opens an activity's "more" menu and clicks the item with the given label. */
    public static void menu(Activity activity, int moreButtonId, int labelId) {
        activity.findViewById(moreButtonId).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(activity.getString(labelId))) {
                items.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(labelId));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
