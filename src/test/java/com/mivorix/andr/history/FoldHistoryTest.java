/*
 * Plays two rounds of a launched game, opens the fold-history screen from the score panel and
 * checks its rows: the first row is the card exchange, and the rows after it are tricks plus a
 * still-in-hand row that together show each card of the deck once. It then files an error report
 * through the screen's menu and checks that the mail intent carries the typed text. It closes the
 * screen with a "normal" result, stops and restarts the main activity, and checks that the score
 * panel is still shown and the history can be opened again.
 */
package com.mivorix.andr.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.stats.AppGames;
import com.valtavik.president.ctrl.PresidentGameCtrl;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The fold history opened from the score panel of a played round. */
@RunWith(RobolectricTestRunner.class)
public class FoldHistoryTest {

    @Test
    public void foldHistoryOfAPlayedRoundShowsTheExchangeAndEachTricksCards() {
        ActivityController<PresidentActivity> app = AppGames.launch();
        PresidentGameCtrl game = AppGames.play(app, 2);
        PresidentFoldHistoryActivity folds =
                AppGames.open(app.get(), R.id.showFoldButton, PresidentFoldHistoryActivity.class).get();

        String humanLabel = ((TextView) folds.findViewById(R.id.player1Label)).getText().toString();
        // The label must begin with the human's 1-based place in the first round's player order;
        // for example, index 2 in that order gives a label starting with "3.".
        int firstRoundPosition = game.getPointManager().getGameRoundList().getFirst().getPlayerOrder().indexOf(game.getCtrlList().get(0)) + 1;
        assertTrue(humanLabel, humanLabel.startsWith(firstRoundPosition + "."));

        ListView list = folds.findViewById(R.id.listfolds);
        ListAdapter rows = list.getAdapter();
        String[] seats = {"Hn", "P1", "P2", "P3"};
        int[] cells = {R.id.player1Cards, R.id.player2Cards, R.id.player3Cards, R.id.player4Cards};
        // Adapter row 0 is the exchange: its "foldNum" cell holds the exchange string, and each
        // seat cell begins with the arrow marker.
        Map<?, ?> exchange = (Map<?, ?>) rows.getItem(0);
        assertEquals(folds.getString(R.string.fold_exchange), exchange.get("foldNum"));
        for (String seat : seats) {
            assertTrue(seat + " " + exchange, String.valueOf(exchange.get(seat)).startsWith("=> "));
        }
        // Every card of the deck shows once: played in a trick or still in hand at the end.
        int cards = 0;
        int tricks = 0;
        // Starts at 1 to skip the exchange row already checked.
        for (int i = 1; i < rows.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
            // The still-in-hand row lists cards separated by "|", so its count is the number of
            // pieces; an empty cell is counted as zero because splitting "" would still give one
            // piece.
            boolean inHand = folds.getString(R.string.fold_history_still_hand).equals(row.get("foldNum"));
            if (row.get("firstOnFold") != null) {
                tricks++;
            }
            for (String seat : seats) {
                String cell = String.valueOf(row.get(seat));
                // A trick cell counts one card per character from the listed class plus one per
                // "Jk"; the -1 limit keeps trailing empty pieces, so "xJk" splits into 2 pieces
                // and adds 1, whereas the default split would drop the trailing piece and add 0.
                cards += inHand ? (cell.isEmpty() ? 0 : cell.split("\\|").length)
                        : cell.replaceAll("[^\u2660\u2663\u2665\u2666]", "").length() + cell.split("Jk", -1).length - 1;
            }
        }
        assertEquals(54, cards);
        assertTrue(tricks > 1);
        // The first trick's "firstOnFold" names the seat that led; that seat's cell in the
        // inflated row view must carry a background.
        int first = Arrays.asList(seats).indexOf(((Map<?, ?>) rows.getItem(1)).get("firstOnFold"));
        assertNotNull(rows.getView(1, null, list).findViewById(cells[first]).getBackground());

        AppGames.menu(folds, R.id.foldHistoryMore, R.string.report_error);
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) report.findViewById(R.id.custom_content)).getChildAt(0)).setText("wrong move");
        report.findViewById(R.id.positive_button).performClick();
        // The started activity is a chooser whose EXTRA_INTENT wraps the send intent.
        Intent mail = shadowOf(folds).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("wrong move"));

        folds.findViewById(R.id.topBarIconContainer).performClick();
        assertTrue(folds.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(folds).getResultCode());
        assertEquals("normal", shadowOf(folds).getResultIntent().getAction());
        PresidentActivity activity = app.get();
        // Stopping and restarting the main activity, then idling, checks that the score panel
        // comes back visible instead of being reset.
        app.pause().stop();
        app.restart().resume();
        AppGames.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scoreView).getVisibility());
        AppGames.open(activity, R.id.showFoldButton, PresidentFoldHistoryActivity.class);
    }
}
