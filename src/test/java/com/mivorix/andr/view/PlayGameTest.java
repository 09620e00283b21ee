package com.mivorix.andr.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Matrix;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.*;

import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.PlayerLabels;
import com.mivorix.andr.view.dialog.*;
import com.valtavik.president.ctrl.*;
import com.valtavik.president.model.*;
import com.valtavik.president.util.RandUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A game from the main menu: new game, playing, round end and exchange. */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** RandUtils' one random for the whole run; null: a new secure one, as at the start. */
    static void dealWith(Random random) throws ReflectiveOperationException {
        Field field = RandUtils.class.getDeclaredField("random");
        field.setAccessible(true);
        field.set(null, random);
    }

    @After
    public void dealAtRandomAgain() throws ReflectiveOperationException {
        dealWith(null);
    }

    static boolean waitFor(BooleanSupplier condition, int steps) {
        for (int i = 0; i < steps; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        return false;
    }

    /** The menu's Start button, then the PreGameDialog it opens. */
    static PreGameDialog openPreGame(PresidentActivity activity) {
        activity.findViewById(R.id.StartButton).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PreGameDialog);
        return (PreGameDialog) dialog;
    }

    /** Starts a game dump from the new-game dialog's debug entry. */
    static PresidentActivity debugGame(String dump) {
        PresidentActivity a = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("showDebugDialog", true).commit();
        PreGameDialog dialog = openPreGame(a);
        ((Spinner) dialog.findViewById(R.id.gameType)).setSelection(2);
        ((EditText) dialog.findViewById(R.id.debugData)).setText(dump);
        dialog.findViewById(R.id.startButton).performClick();
        idle();
        return a;
    }

    static PresidentActivity newGame() {
        PresidentActivity activity = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        openPreGame(activity).findViewById(R.id.startButton).performClick();
        idle();
        return activity;
    }

    static PresidentGameCtrl ctrl(PresidentActivity a) {
        return a.getGameView().getGameCtrl();
    }

    static Button button(PresidentActivity a, int id) {
        return a.findViewById(id);
    }

    static int state(PresidentActivity a) {
        return ctrl(a).getGameContext().getCurrentState();
    }

    /** The action bar shows its first button with this text. */
    static boolean barShows(PresidentActivity a, CharSequence text) {
        Button b = button(a, R.id.actionButton1);
        return b.isShown() && text.toString().equals(b.getText().toString());
    }

    static boolean humanTurn(PresidentActivity a) {
        return barShows(a, a.getString(R.string.humanPlay));
    }

    static boolean scoreShown(PresidentActivity a) {
        return a.findViewById(R.id.scoreView).getVisibility() == View.VISIBLE;
    }

    static List<CardView> hand(PresidentActivity a) {
        ViewGroup zone = a.findViewById(R.id.SouthPlayerPlayingZone);
        List<CardView> cards = new ArrayList<>();
        for (int i = 0; i < zone.getChildCount(); i++) {
            cards.add((CardView) zone.getChildAt(i));
        }
        return cards;
    }

    /** Answers what the table asks of a user who passes when he may and leads his lowest card. */
    static void answer(PresidentActivity a) {
        Button first = button(a, R.id.actionButton1);
        Button pass = button(a, R.id.actionButton2);
        List<CardView> cards = hand(a);
        if (scoreShown(a)) {
            a.findViewById(R.id.scoreCloseButton).performClick();
        } else if (humanTurn(a) && pass.isShown() && pass.isEnabled()) {
            pass.performClick();
        } else if (humanTurn(a)) {
            cards.get(cards.size() - 1).performClick();
            if (humanTurn(a) && first.isEnabled()) {
                first.performClick();
            }
        } else if (first.isShown() && state(a) != PresidentGameContext.STATE_PLAY
                || barShows(a, a.getString(R.string.nextTrick))) {
            for (CardView c : cards) {
                if (!first.isEnabled() && c.isClickable() && !c.isSelected()) {
                    c.performClick();
                }
            }
            first.performClick();
        }
        idle();
    }

    /** Idles until the condition holds, answering the table meanwhile. */
    static boolean until(PresidentActivity a, BooleanSupplier condition) {
        return waitFor(() -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            answer(a);
            return false;
        }, 800);
    }

    public static void playRound(PresidentActivity a) {
        assertTrue(until(a, () -> scoreShown(a)));
    }

    /** From the score panel or the exchange to the next round's play. */
    static void nextRound(PresidentActivity a) {
        assertTrue(until(a, () -> !scoreShown(a) && state(a) == PresidentGameContext.STATE_PLAY));
    }

    @Test
    public void newGameFromTheMenuDealsTheTable() {
        PresidentActivity activity = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("ruleRevolution", false).commit();
        PreGameDialog dialog = openPreGame(activity);
        ((Spinner) dialog.findViewById(R.id.numOpponents)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.pointMode)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.numRound)).setText("7");
        dialog.findViewById(R.id.startButton).performClick();
        idle();

        PresidentGameCtrl ctrl = ctrl(activity);
        assertEquals(6, ctrl.getCtrlList().size());
        assertEquals(7, ctrl.getGameRules().getMaxRounds());
        assertEquals(1, ctrl.getGameRules().getWinType());
        assertFalse(ctrl.getGameRules().isAllowRevolution());
        assertEquals(ctrl.getCtrlList().get(0).getPlayer().getHandSize(), hand(activity).size());
        assertTrue(activity.findViewById(R.id.opp5) instanceof PlayerView);
        assertNull(activity.findViewById(R.id.opp6));

        // a game is running: back to the menu, Start warns first and its OK opens the new-game dialog
        activity.handleGoBack(null);
        activity.findViewById(R.id.StartButton).performClick();
        idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof GameStartedWarningDialog);
        warning.findViewById(R.id.positive_button).performClick();
        idle();
        Dialog preGame = ShadowDialog.getLatestDialog();
        assertTrue(preGame instanceof PreGameDialog && preGame.isShowing());
    }

    @Test
    public void aPlayARefusedPlayAndAPass() throws ReflectiveOperationException {
        PresidentActivity a = newGame();
        // cards fly to the fold as on a device whose speed is known (Robolectric has no cpu frequency)
        Field animationDelay = PresidentGameView.class.getDeclaredField("cachedAnimationDelay");
        animationDelay.setAccessible(true);
        animationDelay.set(a.getGameView(), 84);
        PresidentGameCtrl ctrl = ctrl(a);
        PresidentPlayerCtrl2 human = ctrl.getCtrlList().get(0);
        List<PresidentFoldSplit> fold = ctrl.getGameContext().getCurrentFold();
        Button play = button(a, R.id.actionButton1);

        // a pass, on a trick already started
        assertTrue(until(a, () -> humanTurn(a) && !fold.isEmpty()));
        int size = human.getPlayer().getHandSize();
        button(a, R.id.actionButton2).performClick();
        idle();
        assertNotEquals(human, ctrl.getNextPlayerToPlay());
        assertEquals(size, human.getPlayer().getHandSize());

        // leading (not with a 2 or joker): a card of a pair with one of another rank is refused; alone it is played
        assertTrue(until(a, () -> humanTurn(a) && fold.isEmpty()));
        CardView pair = null;
        CardView other = null;
        for (CardView c : hand(a)) {
            long same = hand(a).stream().filter(d -> d.getCard().getFigure() == c.getCard().getFigure()).count();
            if (c.getCard().getFigure().getType() % 13 != 0) {
                pair = pair == null && same > 1 ? c : pair;
            }
        }
        for (CardView c : hand(a)) {
            boolean wild = c.getCard().getFigure().getType() % 13 == 0;
            other = other == null && !wild && c.getCard().getFigure() != pair.getCard().getFigure() ? c : other;
        }
        PresidentCard played = pair.getCard();
        size = human.getPlayer().getHandSize();
        pair.performClick();
        assertTrue(play.isEnabled());
        other.performClick();
        assertFalse(play.isEnabled());
        other.performClick();
        assertTrue(play.isEnabled());
        int[] from = new int[2];
        pair.getLocationInWindow(from);
        play.performClick();
        idle();
        assertEquals(size - 1, human.getPlayer().getHandSize());
        assertSame(human.getPlayer(), fold.get(fold.size() - 1).getPlayer());
        assertEquals(List.of(played), fold.get(fold.size() - 1).getCards());
        // the card starts its flight at its place in the hand, a little further out
        ViewGroup zone = a.findViewById(R.id.FoldZone);
        View flying = zone.getChildAt(zone.getChildCount() - 1);
        int[] to = new int[2];
        zone.getLocationInWindow(to);
        Animation flight = shadowOf(flying).getAnimations().get(0);
        flight.initialize(flying.getWidth(), flying.getHeight(), zone.getWidth(), zone.getHeight());
        Transformation start = new Transformation();
        flight.getTransformation(flight.getStartTime(), start);
        float[] shift = new float[9];
        start.getMatrix().getValues(shift);
        assertEquals(from[0] - to[0], shift[Matrix.MTRANS_X], Math.abs(from[0] - to[0]) / 10f + 2);
        assertEquals(from[1] - to[1], shift[Matrix.MTRANS_Y], Math.abs(from[1] - to[1]) / 10f + 2);
        // the AI players answer until the trick ends: the fold is cleared and its winner plays next
        assertTrue(until(a, fold::isEmpty));
        PresidentPlayerCtrl2 winner = ctrl.getGameContext().lastFoldWinner;
        assertTrue(winner == ctrl.getNextPlayerToPlay() || ctrl.getGameContext().getRoundFinishOrder().contains(winner));
        assertTrue(waitFor(() -> ((ViewGroup) a.findViewById(R.id.FoldZone)).getChildCount() == 0, 3));
    }

    @Test
    public void aRoundEndsWithRanksScoresAndTheNextRoundsExchange() throws Exception {
        // a set deal: the run's one shared random (RandUtils) may else deal a hand the human must lead out
        dealWith(new Random(1));
        PresidentActivity a = newGame();
        PresidentGameCtrl ctrl = ctrl(a);
        PresidentPlayerCtrl2 human = ctrl.getCtrlList().get(0);
        playRound(a);

        // the human never played: he is last, and his badge and the score panel say so
        int n = ctrl.getCtrlList().size();
        assertEquals(1, ctrl.getPointManager().getGameRoundList().size());
        assertSame(human, ctrl.getPointManager().getGameRoundList().getLast().getPlayerOrder().getLast());
        TextView rank = a.findViewById(R.id.southPlayer).findViewById(R.id.playerRank);
        assertEquals(PlayerLabels.getRoleLabel(a, n - 1, n).toString(), rank.getText().toString());
        assertEquals(1, ((ListView) a.findViewById(R.id.scoreList)).getAdapter().getCount());

        // Back closes the panel: the exchange; the loser's two best cards are chosen for him
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(waitFor(() -> barShows(a, a.getString(R.string.action_give_best_cards, "2")), 10));
        int size = human.getPlayer().getHandSize();
        List<PresidentCard> given = new ArrayList<>();
        for (CardView c : hand(a)) {
            given.addAll(c.isSelected() ? List.of(c.getCard()) : List.of());
        }
        assertEquals(2, given.size());
        button(a, R.id.actionButton1).performClick();
        idle();
        PresidentPlayerCtrl2 president = ctrl.getPointManager().getGameRoundList().getLast().getPlayerOrder().getFirst();
        assertTrue(president.getPlayer().getHand().containsAll(given));
        assertEquals(size, human.getPlayer().getHandSize());
        // the cards received are shown; OK starts the round's play
        button(a, R.id.actionButton1).performClick();
        assertTrue(waitFor(() -> state(a) == PresidentGameContext.STATE_PLAY, 10));
        assertEquals(human.getPlayer().getHandSize(), hand(a).size());
    }

    @Test
    public void squeezedByTheSameRankTheHumanJumps() {
        // equal-squeeze rule: P2 leads a 5, P1 plays a 5, the human is next
        PresidentActivity a = debugGame("passOrEqual : false\nequalSquizz : true\nHn (\nHand : 3 \u2666|4 \u2666|9 \u2663\n"
                + "P1 (\nHand : 5 \u2660\nP2 (\nHand : 5 \u2666\nP3 (\nHand : 6 \u2666|7 \u2666\nDealer : P3\n");
        PresidentGameCtrl ctrl = ctrl(a);

        // the bar offers the jump; it counts as one (no pass) and the turn goes on to P3
        assertTrue(waitFor(() -> humanTurn(a), 20));
        Button jump = button(a, R.id.actionButton2);
        assertEquals(a.getString(R.string.humanJump), jump.getText().toString());
        jump.performClick();
        assertTrue(waitFor(() -> ctrl.getGameContext().getLastTalkingPlayer() == ctrl.getCtrlList().get(3), 10));
        assertEquals(1, ctrl.getGameContext().getGameStat().getNumHumanJumped());
        assertEquals(3, hand(a).size());
    }

    @Test
    public void aWinnerPicksHisWorstCardsThenGives() {
        // a debug game: the human is president, so P3 gives to him
        PresidentActivity a = debugGame("Game Rules : \n"
                + "Hn (\nHand : 3 \u2666|4 \u2666|5 \u2666|KING \u2660\n"
                + "P1 (\nHand : 6 \u2666|7 \u2666|8 \u2666|9 \u2666\n"
                + "P2 (\nHand : 6 \u2660|7 \u2660|8 \u2660|9 \u2660\n"
                + "P3 (\nHand : AS \u2665|2 \u2665|10 \u2665|JACK \u2665\n"
                + "Exchanged P3 TO Hn\nExchanged P2 TO P1\nDealer : Hn\n");
        PresidentGameCtrl ctrl = ctrl(a);
        PresidentPlayerCtrl2 human = ctrl.getCtrlList().get(0);

        // P3's two best cards arrive; OK
        assertTrue(waitFor(() -> barShows(a, a.getString(R.string.action_cards_received, "2", a.getText(R.string.good))), 10));
        String received = human.getPlayer().getHand().toString();
        assertTrue(received.contains(" 2 \u2665") && received.contains("AS \u2665"));
        assertEquals(6, human.getPlayer().getHandSize());
        button(a, R.id.actionButton1).performClick();
        assertTrue(waitFor(() -> barShows(a, a.getString(R.string.action_give_worst_cards, "2")), 10));

        // the human picks two cards (a third is refused), then Give
        Button give = button(a, R.id.actionButton1);
        List<CardView> cards = hand(a);
        assertFalse(give.isEnabled());
        cards.get(5).performClick();
        assertFalse(give.isEnabled());
        cards.get(4).performClick();
        assertTrue(give.isEnabled());
        cards.get(3).performClick();
        assertFalse(cards.get(3).isSelected());
        List<PresidentCard> picked = List.of(cards.get(5).getCard(), cards.get(4).getCard());
        give.performClick();
        idle();
        assertTrue(ctrl.getCtrlList().get(3).getPlayer().getHand().containsAll(picked));
        assertEquals(4, human.getPlayer().getHandSize());
        assertTrue(waitFor(() -> state(a) == PresidentGameContext.STATE_PLAY, 10));

        // the president passes to the last place: the stats tab counts a drop of 3, no climb
        playRound(a);
        a.findViewById(R.id.tab_stats).performClick();
        assertEquals("3", ((TextView) a.findViewById(R.id.scoreStatsWorstDown)).getText().toString());
        assertEquals("0", ((TextView) a.findViewById(R.id.scoreStatsBestUp)).getText().toString());
    }
}
