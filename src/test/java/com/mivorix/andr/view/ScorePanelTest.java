/*
 * Plays whole rounds through the static helpers of PlayGameTest and then checks what the round-end
 * score panel offers: its tabs, the graphs whose hidden series are kept in shared preferences, the
 * fold history, replay, a real touch on Continue in landscape, the "more" popup entries, and the
 * end of a five-round game. Each test builds its own activity. Main-looper work runs only when
 * idle, waitFor or until drains it, so every asynchronous step is drained before its assertions.
 * The report and end-of-game tests make paused AsyncTasks run inline so their results exist as
 * soon as the click returns.
 */
package com.mivorix.andr.view;

import static com.mivorix.andr.view.PauseAndResumeTest.find;
import static com.mivorix.andr.view.PlayGameTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.jjoe64.graphview.GraphView;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.PlayerLabels;
import com.mivorix.andr.view.dialog.RoundScoreDialog;
import com.mivorix.andr.history.PresidentFoldHistoryActivity;
import com.mivorix.andr.prefs.PresOptionsActivityWithFragment;
import com.valtavik.president.ctrl.*;
import com.valtavik.president.model.*;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The score panel at a round's end, its "more" menu, and the game's end. */
@RunWith(RobolectricTestRunner.class)
public class ScorePanelTest {

    /**
     * Covers the panel after round one, then a second round that is replayed, so that the replay
     * badges can be compared with round one's finish order.
     */
    @Test
    public void theScorePanelsTabsGraphsFoldsAndReplay() {
        PresidentActivity a = newGame();
        PresidentGameCtrl ctrl = ctrl(a);
        PresidentPlayerCtrl2 human = ctrl.getCtrlList().get(0);
        // Read again at the end, after both rounds and the replay, to count the rounds the point
        // manager holds.
        LinkedList<PresidentGameRound> rounds = ctrl.getPointManager().getGameRoundList();
        playRound(a);

        // "all": each player's points and rank
        PresidentPlayerCtrl2 p2 = ctrl.getCtrlList().get(1);
        // The "all" tab shows a player's total, a newline, then the rank in parentheses: a score
        // of 12 at position 2 reads "12\n(2)".
        assertEquals(ctrl.getPointManager().getScore(p2) + "\n(" + ctrl.getPointManager().getPlayerPosition(p2) + ")",
                ((TextView) a.findViewById(R.id.scoreTotalPlayer2)).getText().toString());

        // "stats": two graphs; a legend item hides its series, and the choice is kept
        a.findViewById(R.id.tab_stats).performClick();
        // Drains the work posted by the tab switch before the two graph containers are inspected.
        idle();
        assertTrue(((ViewGroup) a.findViewById(R.id.graph)).getChildAt(0) instanceof GraphView);
        assertTrue(((ViewGroup) a.findViewById(R.id.scoreGraph)).getChildAt(0) instanceof GraphView);
        TextView legend = a.findViewById(R.id.graphLegend).findViewById(R.id.graphPlayer2);
        assertEquals(((TextView) a.findViewById(R.id.scoreTitlePlayer2)).getText().toString(), legend.getText().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        legend.performClick();
        // Player 2's legend stores "1", its zero-based index in the controller list.
        assertEquals("1", prefs.getString("hiddenGraphPosition", null));
        legend.performClick();
        // A second click on the same legend toggles it back: the stored value becomes empty rather
        // than being removed.
        assertEquals("", prefs.getString("hiddenGraphPosition", null));
        a.findViewById(R.id.tab_all).performClick();

        // show folds: the fold history
        a.findViewById(R.id.showFoldButton).performClick();
        // The shadow records started intents instead of launching them; this takes the one the
        // button started.
        Intent folds = shadowOf(a).getNextStartedActivity();
        assertEquals(PresidentFoldHistoryActivity.class.getName(), folds.getComponent().getClassName());

        // replay (second round): the same deal, the ranks the players had before it, then the score kept or replaced
        a.findViewById(R.id.scoreCloseButton).performClick();
        assertTrue(waitFor(() -> state(a) == PresidentGameContext.STATE_EXCHANGE, 3));
        // The human's hand as it stands when round two's exchange begins, kept as a set so that
        // the comparison after the replay ignores card order.
        HashSet<PresidentCard> dealt = new HashSet<>(human.getPlayer().getHand());
        nextRound(a);
        playRound(a);
        // Round one's finish order: during the replay the badges must show the ranks held before
        // round two.
        List<PresidentPlayerCtrl2> firstOrder = rounds.getFirst().getPlayerOrder();
        a.findViewById(R.id.replayButton).performClick();
        assertTrue(waitFor(() -> ctrl.getGameContext().isReplayMode(), 3));
        assertEquals(dealt, new HashSet<>(human.getPlayer().getHand()));
        int[] badges = {R.id.southPlayer, R.id.opp1, R.id.opp2, R.id.opp3};
        for (int i = 0; i < 4; i++) {
            TextView rank = a.findViewById(badges[i]).findViewById(R.id.playerRank);
            // indexOf gives a player's place in round one, from 0 for the first finisher, and 4 is
            // the table size. A player who finished third gets the role label for index 2 of 4.
            assertEquals(PlayerLabels.getRoleLabel(a, firstOrder.indexOf(ctrl.getCtrlList().get(i)), 4).toString(),
                    rank.getText().toString());
        }
        // until keeps answering the table through the replayed round until the dialog asking about
        // the score appears. Its positive button then closes it.
        assertTrue(until(a, () -> ShadowDialog.getLatestDialog() instanceof RoundScoreDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertTrue(waitFor(() -> scoreShown(a), 3));
        // After the replay the list still holds two rounds, and the last one is flagged as
        // replayed.
        assertEquals(2, rounds.size());
        assertTrue(rounds.getLast().isReplayMode());
    }

    @Test
    public void aStoredHiddenIndexBeyondThePlayersHidesNoLine() throws ReflectiveOperationException {
        // Written through the application context before the activity exists, so the graphs read
        // index 5 when they are first built. With a four-player table, 5 matches no player.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("hiddenGraphPosition", "5").putString("hiddenGraphScore", "5").commit();
        PresidentActivity a = newGame();
        int players = ctrl(a).getCtrlList().size();
        playRound(a);
        a.findViewById(R.id.tab_stats).performClick();
        idle();
        // each player's line, then the limit line
        assertEquals(players + 1, series(a, R.id.graph));
        assertEquals(players + 1, series(a, R.id.scoreGraph));
    }

    /**
     * Counts a graph's series by reading GraphView's private "series" list by reflection. The
     * graph is the first child of the container with the given id.
     */
    static int series(PresidentActivity a, int graph) throws ReflectiveOperationException {
        Field series = GraphView.class.getDeclaredField("series");
        series.setAccessible(true);
        return ((List<?>) series.get(((ViewGroup) a.findViewById(graph)).getChildAt(0))).size();
    }

    /**
     * A landscape screen of 800 by 480 dp, so the panel is laid out with the landscape resources.
     */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land")
    public void inLandscapeAFingerOnContinueStartsTheNextRound() {
        PresidentActivity a = newGame();
        playRound(a);
        idle();
        // The button is hit through the decor view with real coordinates rather than performClick,
        // so layout position and touch dispatch are exercised too.
        View go = a.findViewById(R.id.scoreCloseButton);
        int[] at = new int[2];
        go.getLocationInWindow(at);
        // The centre of the button in window coordinates, which are also the decor view's own
        // coordinates.
        float x = at[0] + go.getWidth() / 2f, y = at[1] + go.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down, then up 50 ms later at the same point with no meta state, which reads as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // After round one, the next round opens with the exchange, not with play.
        assertTrue(waitFor(() -> !scoreShown(a) && state(a) == PresidentGameContext.STATE_EXCHANGE, 3));
    }

    @Test
    public void theScoreMenusMoreEntries() {
        // AsyncTasks run on the calling thread, so the report's chooser intent is already recorded
        // when OK returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PresidentActivity a = newGame();
        playRound(a);

        more(a, R.string.options);
        assertEquals(PresOptionsActivityWithFragment.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // send report: a comment, then the mail with the game's log
        more(a, R.string.sendReport);
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) find(comment.getWindow().getDecorView(), null, EditText.class)).setText("nice");
        comment.findViewById(R.id.positive_button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent inside its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("nice"));

        more(a, R.string.goToHome);
        // Home brings back the main menu, whose Start button is found again.
        assertNotNull(a.findViewById(R.id.StartButton));
    }

    /**
     * Opens the panel's menu icon, takes the newest popup window, clicks the entry whose text
     * matches the given string resource, and then drains the looper.
     */
    static void more(PresidentActivity a, int entry) {
        a.findViewById(R.id.menu_icon).performClick();
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        find(popup.getContentView(), a.getText(entry), TextView.class).performClick();
        idle();
    }

    @Test
    public void theGamesEndShowsTheAdviceAndResultThenTheMenuWithoutASave() {
        // Lets the end-of-game work started by AsyncTasks finish inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PresidentActivity a = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        Dialog dialog = openPreGame(a);
        ((EditText) dialog.findViewById(R.id.numRound)).setText("5");
        dialog.findViewById(R.id.startButton).performClick();
        idle();
        PresidentGameCtrl ctrl = ctrl(a);
        // Rounds 1 to 4 each end with nextRound. The fifth playRound ends the game, leaving the
        // panel open on its final state.
        for (int round = 1; round < 5; round++) {
            playRound(a);
            nextRound(a);
        }
        playRound(a);
        assertTrue(ctrl.getGameContext().isFinished());
        assertEquals(a.getString(R.string.finish), ((TextView) a.findViewById(R.id.scoreCloseButton)).getText().toString());
        assertEquals(a.getString(R.string.scoreGamePoints, Integer.toString(ctrl.getPointManager().getComputedPoints())),
                ((TextView) a.findViewById(R.id.scoreGamePoints)).getText().toString());
        // The help action fills the advice container with at least one view.
        a.findViewById(R.id.pointsMessageHelp).performClick();
        assertTrue(((ViewGroup) a.findViewById(R.id.scoreTextContainer)).getChildCount() > 0);

        a.findViewById(R.id.scoreCloseButton).performClick();
        idle();
        // Closing the final panel drops the game view and returns to the menu. Resume stays hidden
        // because no game is left to resume.
        assertNull(a.getGameView());
        assertNotNull(a.findViewById(R.id.StartButton));
        assertEquals(View.GONE, a.findViewById(R.id.Resume).getVisibility());
    }
}
