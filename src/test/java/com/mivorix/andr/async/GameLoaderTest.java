/*
 * Feeds GameLoader.parseGame a hand-written dump without starting any activity. It checks the
 * parsed rules, the hands, the turn order and exchanged list built from the exchange lines, and
 * the dealer inferred from the fold history.
 */
package com.mivorix.andr.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.valtavik.president.model.PresidentCardPackage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** GameLoader.parseGame on a hand-written dump with CR-only line ends, exchanges and no dealer line. */
public class GameLoaderTest {

    /**
     * Lines end in \r alone, and an empty line (\r\r) closes a section. Card texts keep the log's
     * padding, such as " 4 ♦" with a leading space.
     */
    private static final String DUMP = "Game Rules : 5\rwinType : 2\rclockTime : 42\rforceToPlay : true\r"
            + "canPlayTwoAlone : false\r\rHandHistory : \r"
            + "Player : Hn (AI : false - 2) \rHand :  | JOKER 1 | ACE \u2666\r"
            + "Player : P1 (AI : false - 2) \rHand :  | AS \u2660 | 10 \u2665\r"
            + "Player : P2 (AI : false - 2) \rHand :  |  4 \u2666 | KING \u2663\r"
            + "Player : P3 (AI : false - 2) \rHand :  |  2 \u2660 | JACK \u2665\r"
            + "Player : P4 (AI : false - 2) \rHand :  |  3 \u2663 | QUEEN \u2665\r"
            + "\rExchange History :\rExchanged Hn TO P3 : JOKER 1\rExchanged P1 TO P2 : AS \u2660\r"
            + "Exchanged P3 TO Hn :  4 \u2666\r"
            + "\rFold History :\rFoldStart - 1\rP2  4 \u2666 - RULE\r";

    @Test
    public void parsesRulesHandsExchangesAndTheDealerBeforeTheFirstOpener() {
        PresidentGameCtrl game = GameLoader.parseGame(DUMP);
        List<PresidentPlayerCtrl2> p = game.getCtrlList();

        assertTrue(game.isDebugGame());
        // Hn plus P1 to P4 makes five.
        assertEquals("P4 in the dump gives five players", 5, p.size());
        assertEquals(2, game.getGameRules().getWinType());
        assertEquals(42L, game.getGameRules().getClockTime());
        assertTrue(game.getGameRules().isForceToPlay());
        assertFalse(game.getGameRules().isCanPlayTwoAlone());
        // The hand keeps the card order of its Hand line.
        assertEquals(Arrays.asList(PresidentCardPackage.JOKER_1, PresidentCardPackage.DIAMOND_ACE),
                p.get(0).getPlayer().getHand());
        assertEquals(Arrays.asList(PresidentCardPackage.SPADE_ACE, PresidentCardPackage.HEART_TEN),
                p.get(1).getPlayer().getHand());

        // Receivers, then the players left out, then the givers reversed; the third line's giver
        // already took part, so it is ignored.
        assertEquals(Arrays.asList(p.get(3), p.get(2), p.get(4), p.get(1), p.get(0)),
                game.getPointManager().getGameRoundList().getLast().getPlayerOrder());
        // The exchanged list, Hn, P3, P1, P2, here matches the order in which names first appear:
        // Hn and P3 on line one, P1 and P2 on line two, and none new on line three. In the round
        // order above, P3 and P2 received, P4 took no part, and the givers P1 and Hn come last in
        // reverse.
        assertEquals(Arrays.asList(p.get(0), p.get(3), p.get(1), p.get(2)),
                game.getGameContext().getPlayerExchangedList());

        // Without a "Dealer : " line the dealer is the one whose next player opened the first fold.
        assertSame(p.get(2), game.nextPlayer(game.getDealer()));
    }
}
