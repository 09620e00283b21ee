/*
 * Plays AI-only President games with the same calls a game view makes: newGame builds one AI
 * controller per player and starts the game, startRound deals and runs the card exchange, turn
 * applies one move or picks the next opener, finishRound loops turns until the round is over, and
 * playToEnd repeats rounds until the context reports the game finished. RulesTest reuses these
 * helpers to build fixed deals. The tests check ranking after five rounds, one stored turn per
 * round, poker and other win types, one seeded deal, and that a game serialized mid-round reaches
 * the same end.
 */
package com.valtavik.president.ctrl;

import com.valtavik.president.ctrl.ai.PresidentAIPlayerCtrl;
import com.valtavik.president.model.AdvicePlayedCards;
import com.valtavik.president.model.PresidentFoldSplit;
import com.valtavik.president.model.PresidentGameContext;
import com.valtavik.president.model.PresidentGameRules;
import com.valtavik.president.model.PresidentPlayer;
import com.valtavik.president.util.RandUtils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * AI-only games driven as PresidentGameView drives them.
 */
public class GameFlowTest {

	static PresidentGameCtrl newGame(PresidentGameRules rules, int players) {
		return newGame(rules, players, null);
	}

	/** As PresidentActivity.startNewGame: the stats adapter is handed over before startGame. */
	static PresidentGameCtrl newGame(PresidentGameRules rules, int players, PresidentSearchNode stats) {
		PresidentGameCtrl game = new PresidentGameCtrl();
		game.setDbAdapter(stats);
		List<PresidentPlayerCtrl2> ctrls = new ArrayList<>();
		for (int i = 0; i < players; i++) {
			// Each player is named by its index and its AI controller gets the same index.
			ctrls.add(new PresidentAIPlayerCtrl(new PresidentPlayer(Integer.toString(i), "Player" + i), rules, i));
		}
		game.startGame("001", rules, ctrls);
		return game;
	}

	/** selectDealer, dealCards, the exchange, finishRound; returns the first player. */
	static PresidentPlayerCtrl2 startRound(PresidentGameCtrl game) {
		game.selectDealer();
		game.dealCards();
		game.getGameContext().setCurrentState(PresidentGameContext.STATE_EXCHANGE);
		LinkedList<PresidentPlayerCtrl2> exchange = game.getGameContext().getPlayerExchangedList();
		// Relies on exchangeCards removing each player from the list; a player with cards to give
		// hands over its best ones, any other gives back as many as getCardsToGiveBack says,
		// chosen by itself.
		while (!exchange.isEmpty()) {
			PresidentPlayerCtrl2 p = exchange.getFirst();
			int give = game.getCardsToGive(p);
			game.exchangeCards(p, give > 0 ? p.getBestCards(give) : p.chooseCardsToGiveBack(game.getCardsToGiveBack(p)));
		}
		game.getGameContext().setCurrentState(PresidentGameContext.STATE_PLAY);
		game.finishRound();
		// The player after the dealer opens the round.
		return game.nextPlayer(game.getDealer());
	}

	/** One turn: an AI move, or the opener of the next fold; null once nobody can open. */
	static PresidentPlayerCtrl2 turn(PresidentGameCtrl game, PresidentPlayerCtrl2 p) {
		int condition = game.getEndCondition();
		// Any end condition other than STATE_INIT means the fold is over, so the next opener is
		// chosen instead of a move.
		if (condition != PresidentGameContext.STATE_INIT) {
			return game.chooseFirstPlayer(condition);
		}
		boolean tie = game.isTieOnLastFold();
		boolean repeated = game.isLastFoldRepeated();
		LinkedList<PresidentFoldSplit> fold = game.getGameContext().getCurrentFold();
		// A repeated fold forces the fixed "EQUAL_SQUIZZED" advice, a tie asks for split advice,
		// and otherwise poker mode picks poker advice over the classic one.
		AdvicePlayedCards play = repeated ? new AdvicePlayedCards("EQUAL_SQUIZZED")
			: tie ? p.getSplitAdvice(fold)
			: game.getGameRules().isPokerMode() ? p.getPokerPlayAdvice(fold) : p.getPlayAdvice(fold);
		return game.playCards(p, play, tie, repeated);
	}

	static void finishRound(PresidentGameCtrl game, PresidentPlayerCtrl2 p) {
		for (int steps = 0; p != null; steps++) {
			// Caps a round at 2000 turns so a round that never ends fails the test instead of
			// hanging.
			assertTrue("round does not end", steps < 2000);
			p = turn(game, p);
		}
		game.endRound(true);
	}

	static void playToEnd(PresidentGameCtrl game) {
		while (!game.getGameContext().isFinished()) {
			finishRound(game, startRound(game));
		}
	}

	static void assertRanked(PresidentGameCtrl game, int rounds) {
		PresidentPointManager points = game.getPointManager();
		assertEquals(rounds, points.getGameRoundList().size());
		List<PresidentPlayerCtrl2> order = points.getPlayerOrderedList();
		// Every player must appear in the final order, each with a position of at least 1, and the
		// first leader must be one of them.
		assertEquals(new HashSet<>(game.getCtrlList()), new HashSet<>(order));
		assertFalse(points.getLeaders().isEmpty());
		assertTrue(order.contains(points.getLeaders().get(0)));
		for (PresidentPlayerCtrl2 p : game.getCtrlList()) {
			assertTrue(points.getPlayerPosition(p) >= 1);
		}
	}

	@Test
	public void classicGamePlaysToRankingAndStoresEachRound() {
		// Counts recordTurn calls in an array the anonymous adapter can update; 3, 5 and 7 players
		// over five rounds each give 3 × 5 = 15, one call per round.
		final int[] stored = new int[1];
		for (int players = 3; players <= 7; players += 2) {
			PresidentGameRules rules = new PresidentGameRules(5);
			PresidentGameCtrl game = newGame(rules, players, new PresidentSearchNode() {
				public long createGame(int type, int n) { return 42; }
				public PresidentSearchNode open() { return this; }
				public void recordTurn(long id, PresidentGameCtrl ctrl) { assertEquals(42, id); stored[0]++; }
				public float countAllGames() { return 0; }
				public boolean finishGame(long id, PresidentGameCtrl ctrl) { return false; }
				public boolean isClosed() { return false; }
			});
			playToEnd(game);
			assertRanked(game, 5);
			for (PresidentPlayerCtrl2 p : game.getCtrlList()) {
				// After the game only the last-placed player of the final round may still hold
				// cards.
				assertTrue(p.getPlayer().getHand().isEmpty() || p == game.getPointManager().getGameRoundList().getLast().getPlayerOrder().getLast());
			}
		}
		assertEquals(15, stored[0]);
	}

	@Test
	public void pokerAndOtherWinTypesPlayToRanking() {
		for (int winType = 1; winType <= 3; winType++) {
			for (int game = 0; game < 8; game++) {
				// Win type 3 uses createRules, types 1 and 2 the constructor; player counts cycle
				// 4, 5, 6 over the eight games, 24 games in all.
				PresidentGameRules rules = winType == 3 ? PresidentGameRules.createRules(5) : new PresidentGameRules(5);
				rules.setWinType(winType);
				PresidentGameCtrl ctrl = newGame(rules, 4 + game % 3);
				playToEnd(ctrl);
				assertRanked(ctrl, 5);
			}
		}
	}

	@Test
	public void aiDoesNotLeadTwosAloneWhenTheRulesForbidIt() throws Exception {
		// a deal where an AI led a pair of twos, was refused, and was asked to lead again forever
		Field random = RandUtils.class.getDeclaredField("random");
		random.setAccessible(true);
		// Reflection replaces the private static generator with one seeded 30, which replays the
		// same deal each run.
		random.set(null, new Random(30));
		try {
			PresidentGameRules rules = new PresidentGameRules(5);
			rules.setCanPlayTwoAlone(false);
			PresidentGameCtrl game = newGame(rules, 3);
			playToEnd(game);
			assertRanked(game, 5);
		} finally {
			// Puts null back so later tests do not reuse the seeded generator.
			random.set(null, null);
		}
	}

	static <T> T copy(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		@SuppressWarnings("unchecked")
		T read = (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		return read;
	}

	@Test
	public void savedAndReadBackGameGoesOnToTheSameEnd() throws Exception {
		for (int g = 0; g < 10; g++) {
			PresidentGameRules rules = g % 2 == 0 ? new PresidentGameRules(5) : PresidentGameRules.createRules(5);
			PresidentGameCtrl game = newGame(rules, 5);
			// Plays four full rounds, then twelve turns into the fifth, so the copy is taken
			// mid-round.
			while (game.getGameContext().getNumRound() < 4) {
				finishRound(game, startRound(game));
			}
			PresidentPlayerCtrl2 p = startRound(game);
			for (int i = 0; i < 12; i++) {
				p = turn(game, p);
			}
			// saved and read back twice, as a game resumed twice
			PresidentGameCtrl read = copy(copy(game));
			// The copy's players are separate objects, so the player to move is matched by index.
			PresidentPlayerCtrl2 q = read.getPlayerAt(game.indexOfPlayer(p));
			finishRound(game, p);
			finishRound(read, q);
			assertTrue(read.getGameContext().isFinished());
			assertRanked(read, 5);
			// Fold histories, scores and positions must match player by player between the
			// original and the twice-copied game.
			assertEquals(game.getGameContext().getFoldHistory().toString(), read.getGameContext().getFoldHistory().toString());
			for (int i = 0; i < 5; i++) {
				assertEquals(game.getPointManager().getScore(game.getPlayerAt(i)), read.getPointManager().getScore(read.getPlayerAt(i)));
				assertEquals(game.getPointManager().getPlayerPosition(game.getPlayerAt(i)),
					read.getPointManager().getPlayerPosition(read.getPlayerAt(i)));
			}
			assertNotNull(read.getPointManager().getComputedPointAdvice());
		}
	}
}
