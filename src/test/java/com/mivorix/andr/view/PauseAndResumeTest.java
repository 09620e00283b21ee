/*
 * Drives PresidentActivity through the pause menu that Back opens during a game, and through
 * leaving and resuming a game, using PlayGameTest's static helpers to start games, wait for the
 * human's turn and play rounds. The deal is seeded with Random(1) before each test so hands repeat
 * across runs, and dealWith is called with null after each test. The pause-menu test visits each
 * entry: continue, scores with a player rename, the settings icon, the debug entry behind its
 * preference, and home followed by Resume. leaveAndResume captures the game's state as a string,
 * destroys the activity, resumes from a new one and compares the restored state, once saved in the
 * database and once to a file.
 */
package com.mivorix.andr.view;

import static com.mivorix.andr.view.PlayGameTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.prefs.PresOptionsActivityWithFragment;
import com.mivorix.andr.view.dialog.*;
import com.valtavik.president.ctrl.*;
import com.valtavik.president.model.PresidentCard;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Leaving a game: the pause menu (Back in game) and its entries; save, and Resume from the menu. */
@RunWith(RobolectricTestRunner.class)
public class PauseAndResumeTest {

    /** The first view of this type (with this text, if given) under root. */
    static View find(View root, CharSequence text, Class<?> type) {
        // Preorder depth-first search: a view matches when it is of the type and, if text is
        // given, is a TextView with equal text; a non-TextView never matches a given text. The
        // first match in child order wins, and null comes back when none matches.
        if (type.isInstance(root) && (text == null || root instanceof TextView
                && text.toString().equals(((TextView) root).getText().toString()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog back(PresidentActivity a) {
        // Back during a game must open the pause menu and leave it showing; the test fails
        // otherwise.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof PauseMenuDialog && menu.isShowing());
        return menu;
    }

    static void click(Dialog dialog, int textId) {
        // Entries are found by the text the dialog's context gives for textId; with no such entry,
        // find returns null and performClick throws.
        find(dialog.getWindow().getDecorView(), dialog.getContext().getText(textId), TextView.class).performClick();
        idle();
    }

    @Before
    public void dealTheSameCards() throws ReflectiveOperationException {
        // A seeded Random gives the same hands on every run.
        dealWith(new Random(1));
    }

    @After
    public void dealAtRandomAgain() throws ReflectiveOperationException {
        dealWith(null);
    }

    @Test
    public void thePauseMenusEntriesReachTheirActions() {
        PresidentActivity a = newGame();
        assertTrue(waitFor(() -> humanTurn(a), 100));
        PresidentGameView game = a.getGameView();

        // continue
        Dialog menu = back(a);
        // While the pause menu shows the game cannot be played; Continue closes the menu and play
        // is possible again.
        assertFalse(game.canPlay());
        click(menu, R.string.continueGame);
        assertFalse(menu.isShowing());
        assertTrue(game.canPlay());

        // scores, with a player renamed from the score header; closing returns to the menu
        click(back(a), R.string.scores_menu);
        // The scores entry opens the score panel in its finished state; clicking a player's header
        // opens the rename dialog, and the new name must appear in that header.
        assertTrue(scoreShown(a));
        assertTrue(game.getScorePanel().isFinished());
        a.findViewById(R.id.scoreTitlePlayer2).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename instanceof PlayerNameDialog);
        ((EditText) find(rename.getWindow().getDecorView(), null, EditText.class)).setText("Zoe");
        rename.findViewById(R.id.positive_button).performClick();
        idle();
        assertEquals("Zoe", ((TextView) a.findViewById(R.id.scoreTitlePlayer2)).getText().toString());
        a.findViewById(R.id.scoreCloseButton).performClick();
        idle();
        // Closing the score panel returns to the pause menu, still showing.
        assertFalse(scoreShown(a));
        menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof PauseMenuDialog && menu.isShowing());

        // settings icon: the options screen
        find(menu.getWindow().getDecorView(), null, ImageView.class).performClick();
        Intent options = shadowOf(a).getNextStartedActivity();
        assertEquals(PresOptionsActivityWithFragment.class.getName(), options.getComponent().getClassName());

        // debug, only with its preference on
        assertNull(find(menu.getWindow().getDecorView(), a.getText(R.string.debug_menu), TextView.class));
        // The debug entry is absent while the preference is off; the menu is cancelled so the one
        // opened after setting the preference is built again and shows the entry.
        menu.cancel();
        idle();
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("showDebugDialog", true).commit();
        click(menu = back(a), R.string.debug_menu);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DebugDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.debugCloseButton).performClick();
        idle();
        // Closing the debug dialog leaves the pause menu showing.
        assertTrue(menu.isShowing());

        // home: the main menu, which offers to resume
        click(menu, R.string.goToHome);
        // Home shows the main menu with Resume visible; resuming returns to the human's turn with
        // a hand view that matches the player's hand size.
        assertNotNull(a.findViewById(R.id.StartButton));
        assertEquals(View.VISIBLE, a.findViewById(R.id.Resume).getVisibility());
        a.findViewById(R.id.Resume).performClick();
        assertTrue(waitFor(() -> humanTurn(a), 10));
        assertEquals(game.getGameCtrl().getCtrlList().get(0).getPlayer().getHandSize(), PlayGameTest.hand(a).size());
    }

    /** Plays to the human's turn (no auto-pass: then the game waits), leaves, resumes from a new activity's menu. */
    static void leaveAndResume(boolean playARound) {
        // Background tasks run inline, so saving and loading finish before the next step.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<PresidentActivity> first = Robolectric.buildActivity(PresidentActivity.class).setup();
        PresidentActivity a = first.get();
        // Auto-pass off keeps the game waiting on the human, so its state cannot change between
        // the snapshot and the checks after Resume.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("IHMAutoPass", false).commit();
        openPreGame(a).findViewById(R.id.startButton).performClick();
        idle();
        if (playARound) {
            playRound(a);
            nextRound(a);
        }
        assertTrue(waitFor(() -> humanTurn(a), 100));
        PresidentGameCtrl ctrl = a.getGameView().getGameCtrl();
        // The state string is taken before the activity is destroyed and is compared with the
        // restored game.
        String state = describe(ctrl);
        first.pause().stop().destroy();

        PresidentActivity b = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        View resume = b.findViewById(R.id.Resume);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        idle();
        PresidentGameCtrl restored = b.getGameView().getGameCtrl();
        // The restored controller is a new object but must describe the same state, both right
        // after Resume and after reaching the human's turn, so nothing was played meanwhile.
        assertNotSame(ctrl, restored);
        assertEquals(state, describe(restored));
        assertTrue(waitFor(() -> humanTurn(b), 10));
        assertEquals(state, describe(restored));
        assertEquals(restored.getCtrlList().get(0).getPlayer().getHandSize(), hand(b).size());
    }

    /** Every player's hand and points, the round. */
    static String describe(PresidentGameCtrl ctrl) {
        // Per player: the hand in compact form, a space and the score, with no separator before
        // the next player, then a space and the number of rounds played.
        StringBuilder sb = new StringBuilder();
        for (PresidentPlayerCtrl2 p : ctrl.getCtrlList()) {
            sb.append(PresidentCard.toCompactString(p.getPlayer().getHand())).append(" ").append(ctrl.getPointManager().getScore(p));
        }
        return sb.append(" ").append(ctrl.getPointManager().getGameRoundList().size()).toString();
    }

    @Test
    public void leavingSavesTheGameInTheDatabaseAndResumeRestoresIt() {
        leaveAndResume(true);
    }

    @Test
    public void withTheFilePreferenceTheGameIsSavedToAFile() {
        // With shouldSaveInDB off, leaving the game must write presGame.sav to the app's files.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("shouldSaveInDB", false).commit();
        leaveAndResume(false);
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("presGame.sav").exists());
    }
}
