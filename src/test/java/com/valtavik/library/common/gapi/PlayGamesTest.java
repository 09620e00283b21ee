/*
 * Exercises the app's Play Games helper under Robolectric: menu sign-in with its account prompt,
 * failure counting, sign-out through the options, achievements, leaderboard scores, saved-game
 * merging, snapshot conflicts and Drive sign-in results. The static helpers build on each other:
 * signIn clicks, accepts the prompt, answers the flow with answerSignIn and waits in await, which
 * idles the main looper so results posted back to it are handled. answerSignIn needs a sign-in
 * activity already started for result, and startSignedIn needs the "shouldUseGoogleAccount"
 * preference written before the activity is built.
 */
package com.valtavik.library.common.gapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.google.android.gms.games.*;
import com.google.android.gms.games.LeaderboardsClient.LeaderboardScores;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.snapshot.Snapshot;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.prefs.PresOptionsActivityWithFragment;
import com.mivorix.andr.social.*;
import com.valtavik.library.common.gapi.dialog.GoogleAccountDialog;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

/** Play Games through GameServicesHelper (the app's PresidentAchievements) on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /** Sign-in success runs on its own thread and posts back to the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about five seconds in all, idling the main
        // looper after each sleep; it stops as soon as the condition holds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // One last idle handles anything posted during the final poll; the assertion then fails
        // the test if the condition never held.
        idle();
        assertTrue(done.getAsBoolean());
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static void useGoogleAccount() {
        // Stored with commit so an activity built afterwards reads it at start and connects at
        // once, which startSignedIn relies on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("shouldUseGoogleAccount", true).commit();
    }

    /** Answers the started sign-in flow; a cancelled one returns no intent. */
    public static void answerSignIn(Activity activity, boolean ok) {
        // Takes the next activity started for result and checks it is the sign-in request, so a
        // click or a start must have launched the flow first.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInClient.RC_SIGN_IN, started.requestCode);
        // Success hands the started intent back as result data; a cancel gets RESULT_CANCELED with
        // null data, which shows as the unknown sign-in error toast below.
        shadowOf(activity).receiveResult(started.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? started.intent : null);
    }

    static boolean menuShowsSignedIn(PresidentActivity activity) {
        // A null color filter on the achievements button counts as signed in, any filter as signed
        // out.
        return ((ImageView) activity.findViewById(R.id.achievements)).getColorFilter() == null;
    }

    /** The menu's achievements button asks first; "yes" starts the sign-in flow, which succeeds. */
    public static PresidentAchievements signIn(PresidentActivity activity) throws InterruptedException {
        // The prompt appears once the looper is idled after the click; its positive button starts
        // the flow, answered here with success.
        activity.findViewById(R.id.achievements).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        answerSignIn(activity, true);
        PresidentAchievements helper = activity.getSocial();
        // Waits for the signed-in menu and a saved game loaded for "localPlayer", the player id
        // the Games client reports in these tests.
        await(() -> menuShowsSignedIn(activity) && helper.getSavedGame() != null
                && "localPlayer".equals(helper.getSavedGame().getPlayerId()));
        return helper;
    }

    /** With the Google-account preference on, the start connects, which starts the sign-in flow. */
    static ActivityController<PresidentActivity> startSignedIn() throws InterruptedException {
        // With the preference set first, startup itself starts the sign-in flow, answered here
        // without any click.
        useGoogleAccount();
        ActivityController<PresidentActivity> run = Robolectric.buildActivity(PresidentActivity.class).setup();
        answerSignIn(run.get(), true);
        await(() -> menuShowsSignedIn(run.get()) && run.get().getSocial().getSavedGame().getPlayerId() != null);
        return run;
    }

    public static PresidentActivity start() {
        return Robolectric.buildActivity(PresidentActivity.class).setup().get();
    }

    static LeaderboardScores load(PresidentAchievements helper, String leaderboard) {
        // A one-element array lets the callback store its result; the value returned is what the
        // callback stored before the request returned, or null if it had not run.
        LeaderboardScores[] loaded = new LeaderboardScores[1];
        assertTrue(helper.requestLeaderboardScores(task -> loaded[0] = task.getResult().get(), leaderboard, 10));
        return loaded[0];
    }

    @Test
    public void signInFailsThenSucceedsAndSignsOut() throws Exception {
        PresidentActivity activity = start();
        PresidentAchievements helper = activity.getSocial();
        assertFalse(menuShowsSignedIn(activity));
        activity.findViewById(R.id.achievements).performClick();
        idle();
        GoogleAccountDialog prompt = (GoogleAccountDialog) ShadowDialog.getLatestDialog();
        // Accepting stores the preference as true and starts the flow the loop answers first.
        prompt.findViewById(R.id.positive_button).performClick();
        assertTrue(activity.getBooleanPref("shouldUseGoogleAccount", false));
        // Three cancels in a row: the first answers the prompt's flow, later ones follow a new
        // click; each shows the same toast and "GAPISigningFailed" counts 1, 2, then 3.
        for (int failures = 1; failures <= 3; failures++) {
            if (failures > 1) {
                activity.findViewById(R.id.achievements).performClick();
            }
            answerSignIn(activity, false);
            assertFalse(helper.isSignedIn());
            assertEquals("Sign-in failed: Unknown sign-in error.", ShadowToast.getTextOfLatestToast());
            assertEquals(failures, activity.getIntPref("GAPISigningFailed"));
        }
        // the third failure in a row asks again
        idle();
        // The new prompt must be a different dialog object from the first, proving it was shown
        // again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GoogleAccountDialog && ShadowDialog.getLatestDialog() != prompt);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        activity.findViewById(R.id.achievements).performClick();
        answerSignIn(activity, true);
        // Also waits for the achievements screen, started for result once sign-in completes, so
        // its request code can be checked below.
        await(() -> menuShowsSignedIn(activity) && shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals("localPlayer", helper.getPlayerId());
        assertEquals(0, activity.getIntPref("GAPISigningFailed"));
        // the achievements asked for while signed out open once signed in
        assertEquals(5003, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // the account switched off in the options signs out
        activity.findViewById(R.id.Options).performClick();
        IntentForResult options = shadowOf(activity).getNextStartedActivityForResult();
        // Changed while the options screen is open, so the activity reads the new value when the
        // options result arrives.
        activity.setBooleanPref("shouldUseGoogleAccount", false);
        shadowOf(activity).receiveResult(options.intent, Activity.RESULT_OK, null);
        await(() -> !helper.isSignedIn());
        assertNull(helper.getPlayerId());
        // and switched on again signs in again
        activity.findViewById(R.id.Options).performClick();
        activity.setBooleanPref("shouldUseGoogleAccount", true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        answerSignIn(activity, true);
        await(() -> activity.getSocial().isSignedIn());
    }

    @Test
    public void achievementsUnlockIncrementAndSyncWithTheSavedGame() throws Exception {
        PresidentActivity activity = start();
        // Unlocked before sign-in; the saved game loaded at sign-in then shows it unlocked.
        Games.getAchievementsClient(activity, null).unlockImmediate("remote"); // unlocked on another device
        PresidentAchievements helper = signIn(activity);
        SavedGame saved = helper.getSavedGame();
        assertTrue(saved.isAchievementUnlocked("remote"));
        helper.unlockAchievement("first");
        helper.incrementAchievement("steps", 2);
        activity.setBooleanPref("disableAchievement", true);
        helper.unlockAchievement("disabled");
        activity.setBooleanPref("disableAchievement", false);
        // Marked unlocked in the saved game first, so the next unlock call does not send it.
        saved.setAchievementUnlocked("localOnly", true);
        helper.unlockAchievement("localOnly");

        // neither the disabled nor the locally unlocked one is sent
        AchievementBuffer sent = Games.getAchievementsClient(activity, null).b().getResult().get();
        // Builds "id state;" per achievement the client holds: "remote" and "first" with state 0,
        // "steps" with 1, the library's unlocked and revealed states; "disabled" and "localOnly"
        // never arrive.
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < sent.getCount(); i++) {
            states.append(sent.get(i).getAchievementId()).append(' ').append(sent.get(i).getState()).append(';');
        }
        assertEquals("remote 0;first 0;steps 1;", states.toString());
        assertTrue(saved.isAchievementUnlocked("first"));
        assertFalse(saved.isAchievementUnlocked("disabled"));
        assertFalse(saved.isAchievementUnlocked("steps"));

        // Once signed in, the button opens the achievements screen directly, with request code
        // 5003.
        activity.findViewById(R.id.achievements).performClick();
        IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5003, shown.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.intent.getAction());
    }

    @Test
    public void scoreWithItsTagLoadsBack() throws Exception {
        PresidentActivity activity = start();
        PresidentAchievements helper = signIn(activity);
        // "all" receives 120, "week" 7 and "day" 3, as the loads at the end check, each with the
        // tag string.
        helper.submitLeaderboardScore("all", "day", "week", 120, 7, 3, "V2__4__10__1");
        activity.setBooleanPref("disableLeaderboard", true);
        helper.submitLeaderboardScore("all", "day", "week", 500, 500, 500, "off");
        activity.setBooleanPref("disableLeaderboard", false);
        // nothing is sent for a saved game of another player
        helper.getSavedGame().setPlayerId("someoneElse");
        helper.submitLeaderboardScore("all", "day", "week", 900, 900, 900, "other");

        LeaderboardScores scores = load(helper, "all");
        com.google.android.gms.games.leaderboard.LeaderboardScore top = scores.getScores().iterator().next();
        assertEquals("120 V2__4__10__1 localPlayer", top.getRawScore() + " " + top.getScoreTag() + " " + top.getScoreHolder().getPlayerId());
        // Built from the first variant and the current player, the entry reports the same score
        // and tag under the name "Player".
        LeaderboardEntry own = new LeaderboardEntry(scores.getLeaderboard().getVariants().iterator().next(), helper.getCurrentPlayer());
        assertEquals("120 V2__4__10__1 Player", own.getRawScore() + " " + own.getScoreTag() + " " + own.getScoreHolderDisplayName());
        assertEquals(3, load(helper, "day").getScores().iterator().next().getRawScore());
        assertEquals(7, load(helper, "week").getScores().iterator().next().getRawScore());
    }

    @Test
    public void twoSavedGamesMerged() {
        PresidentBestScores game = new PresidentBestScores();
        game.setPlayerId("me");
        game.recordScore(0, 30);
        game.recordScore(0, 10);
        game.setAchievementUnlocked("a", true);

        PresidentBestScores other = new PresidentBestScores();
        other.setPlayerId("you");
        other.recordScore(3, 5);
        other.setAchievementUnlocked("b", true);
        // Traced: this game totals 30 + 10 = 40 and the other 5, so the merge totals 45, keeps
        // "me" and both achievements, while this game stays at 40.
        SavedGame merged = game.merge(other);
        assertEquals("me", merged.getPlayerId());
        assertTrue(merged.isAchievementUnlocked("a") && merged.isAchievementUnlocked("b"));
        assertEquals(45, merged.getTotalPoints());
        assertEquals(40, game.getTotalPoints());
    }

    @Test
    public void savedGameRestoredFromPreferencesAndItsSnapshotInConflictResolved() throws Exception {
        ActivityController<PresidentActivity> run = startSignedIn();
        PresidentAchievements helper = run.get().getSocial();
        // another device saves while this one has the snapshot open
        SnapshotsClient snapshots = Games.getSnapshotsClient(run.get(), null);
        Snapshot elsewhere = snapshots.open("com.example.pres_leaderBoardKey", true).getResult().getData();
        elsewhere.getSnapshotContents().writeBytes("{}".getBytes());
        assertTrue(snapshots.commitAndClose(elsewhere, null).isSuccessful());
        // A score of 50 is saved, then the activity is torn down and signs out; the next open sees
        // the two saves in conflict.
        helper.getBestScores().recordScore(0, 50);
        helper.saveState(run.get());
        run.pause().stop().destroy();
        await(() -> !helper.isSignedIn());
        assertTrue(snapshots.open("com.example.pres_leaderBoardKey", true).getResult().isConflict());

        // the next start restores it before signing in
        PresidentActivity activity = start();
        PresidentAchievements next = activity.getSocial();
        // The new helper's saved game is read back from preferences before any sign-in is
        // answered.
        await(() -> next != helper && next.getSavedGame() != null);
        assertFalse(next.isSignedIn());
        assertEquals(50, next.getBestScores().getTotalPoints());
        // signing in resolves the conflict to the newer save, which is read back
        answerSignIn(activity, true);
        await(() -> menuShowsSignedIn(activity));
        DataOrConflict<Snapshot> open = snapshots.open("com.example.pres_leaderBoardKey", true).getResult();
        assertFalse(open.isConflict());
        assertEquals(50, new PresidentBestScores(open.getData().getSnapshotContents().readFully()).getTotalPoints());
        assertEquals(50, next.getBestScores().getTotalPoints());
    }

    /** The options and the game hand a Drive sign-in result to its adapter, which runs the sync and is released once done. */
    @Test
    public void driveSignInResultReachesItsAdapter() {
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PresOptionsActivityWithFragment.class, PresidentActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            GDriveAdapter adapter = new GDriveAdapter(activity);
            assertTrue(adapter.startSignIn(1, false)); // ACTION_GDRIVE_SYNC
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, started.intent);
            idle();
            // After the looper runs, the adapter has released its activity and the toast reports a
            // failed sync with "Drive is not available".
            assertNull(adapter.getActivity());
            assertEquals(activity.getString(R.string.gdrive_sync_failed, "Drive is not available"), ShadowToast.getTextOfLatestToast());
        }
    }
}
