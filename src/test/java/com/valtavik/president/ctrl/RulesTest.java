/*
 * Checks President move rules both directly and inside a game: MoveRules2 validity and move
 * generation for classic play, a four-of-a-kind revolution and its reversal, the equal-or-pass
 * tie, MoveRules typing, ordering and answers for poker-style moves, and the card exchange after a
 * round. Game cases start from GameFlowTest's helpers and then replace every hand, so each deal is
 * fixed.
 */
package com.valtavik.president.ctrl;

import com.valtavik.president.model.AdvicePlayedCards;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentFoldSplit;
import com.valtavik.president.model.PresidentGameContext;
import com.valtavik.president.model.PresidentGameRules;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static com.valtavik.president.model.PresidentCardPackage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RulesTest {

	private static List<PresidentCard> cards(PresidentCard... cards) {
		return Arrays.asList(cards);
	}

	/**
	 * A one-split fold with no player, flagged as under revolution or not.
	 */
	private static LinkedList<PresidentFoldSplit> fold(boolean revolution, PresidentCard... cards) {
		LinkedList<PresidentFoldSplit> fold = new LinkedList<>();
		fold.add(new PresidentFoldSplit(null, cards(cards), revolution));
		return fold;
	}

	/** A game in play whose four AI players hold the given hands. */
	private static PresidentGameCtrl gameWithHands(PresidentGameRules rules, List<PresidentCard>... hands) {
		PresidentGameCtrl game = GameFlowTest.newGame(rules, hands.length);
		// startRound deals and runs the exchange first; the hands are then cleared and replaced so
		// the test controls every card.
		GameFlowTest.startRound(game);
		for (int i = 0; i < hands.length; i++) {
			game.getPlayerAt(i).getPlayer().clearHand();
			game.getPlayerAt(i).setHand(hands[i]);
		}
		return game;
	}

	private static void play(PresidentGameCtrl game, int player, PresidentCard... cards) {
		// Plays without tie or repeat flags and ignores the next player returned.
		game.playCards(game.getPlayerAt(player), new AdvicePlayedCards("TEST", cards(cards)), false, false);
	}

	@Test
	public void classicPlayMustMatchCountAndBeatRank() {
		PresidentGameRules rules = new PresidentGameRules(5);
		LinkedList<PresidentFoldSplit> eights = fold(false, SPADE_EIGHT, HEART_EIGHT);
		// Against a pair of eights: a pair of nines beats it, a lone nine has the wrong count,
		// sevens are lower, and equal eights pass while equal plays are allowed.
		assertTrue(MoveRules2.isValidPlay(rules, eights, cards(SPADE_NINE, HEART_NINE), false, false));
		assertFalse(MoveRules2.isValidPlay(rules, eights, cards(SPADE_NINE), false, false));
		assertFalse(MoveRules2.isValidPlay(rules, eights, cards(SPADE_SEVEN, HEART_SEVEN), false, false));
		assertTrue(MoveRules2.isValidPlay(rules, eights, cards(CLOVER_EIGHT, DIAMOND_EIGHT), false, false));
		// a single two cuts any split, unless cuts need the same number of cards
		assertTrue(MoveRules2.isValidPlay(rules, eights, cards(SPADE_TWO), false, false));
		rules.setCutWithSameCardNum(true);
		assertFalse(MoveRules2.isValidPlay(rules, eights, cards(SPADE_TWO), false, false));
		rules.setAllowEqual(false);
		assertFalse(MoveRules2.isValidPlay(rules, eights, cards(CLOVER_EIGHT, DIAMOND_EIGHT), false, false));
		rules.setCanPlayTwoAlone(false);
		// With lone twos forbidden, a single two cannot open an empty fold.
		assertFalse(MoveRules2.isValidPlay(rules, new LinkedList<PresidentFoldSplit>(), cards(SPADE_TWO), false, false));
		// legal answers to a pair of eights: the rank itself is left out without equal plays
		List<com.valtavik.president.model.CardMove> moves = MoveRules2.generateMultiMoves(rules,
			cards(SPADE_NINE, HEART_NINE, CLOVER_EIGHT, DIAMOND_EIGHT, SPADE_KING), eights.getLast(), false);
		// With equal plays off and same-count cuts on, only the nine pair answers: the eights
		// equal the rank and the lone king has the wrong count.
		assertEquals(1, moves.size());
		assertEquals(NINE.getNormalRank(), moves.get(0).cardRank);
	}

	@Test
	public void fourOfAKindStartsRevolutionThatReversesRanks() {
		PresidentGameCtrl game = gameWithHands(new PresidentGameRules(5),
			cards(SPADE_NINE, HEART_NINE, CLOVER_NINE, DIAMOND_NINE, SPADE_KING),
			cards(SPADE_EIGHT, HEART_EIGHT, CLOVER_EIGHT, DIAMOND_EIGHT, SPADE_THREE),
			cards(SPADE_TEN, HEART_TEN, CLOVER_TEN, DIAMOND_TEN, HEART_KING),
			cards(SPADE_FOUR, HEART_FOUR, CLOVER_FOUR, SPADE_FIVE));
		// Player 0's four nines start the revolution, counted once, and end the fold.
		play(game, 0, SPADE_NINE, HEART_NINE, CLOVER_NINE, DIAMOND_NINE);
		PresidentGameContext context = game.getGameContext();
		assertTrue(context.isUnderRevolution());
		assertEquals(1, context.getGameStat().getNumRevolution());
		// the revolution ends the fold (revolutionStopFold)
		assertEquals(PresidentGameContext.STATE_RESET, game.getEndCondition());
		LinkedList<PresidentFoldSplit> fold = context.getCurrentFold();
		// Under revolution ranks are reversed, so four eights beat the nines and four tens do not.
		assertTrue(MoveRules2.isValidPlay(game.getGameRules(), fold, cards(SPADE_EIGHT, HEART_EIGHT, CLOVER_EIGHT, DIAMOND_EIGHT), false, true));
		assertFalse(MoveRules2.isValidPlay(game.getGameRules(), fold, cards(SPADE_TEN, HEART_TEN, CLOVER_TEN, DIAMOND_TEN), false, true));
		// the next fold opens at the revolution's author; a second four of a kind turns it back
		assertSame(game.getPlayerAt(0), game.chooseFirstPlayer(game.getEndCondition()));
		play(game, 1, SPADE_EIGHT, HEART_EIGHT, CLOVER_EIGHT, DIAMOND_EIGHT);
		assertFalse(context.isUnderRevolution());
		assertEquals(1, context.getGameStat().getNumCounterRevolution());
	}

	@Test
	public void equalOrPassTieLetsOnlyTheSameRankFollow() {
		PresidentGameRules rules = new PresidentGameRules(5);
		PresidentGameCtrl game = gameWithHands(rules, cards(SPADE_EIGHT, SPADE_KING), cards(HEART_EIGHT, HEART_KING),
			cards(CLOVER_EIGHT, CLOVER_KING), cards(DIAMOND_NINE, DIAMOND_KING));
		// One eight alone is no tie; a second eight from player 1 makes one.
		play(game, 0, SPADE_EIGHT);
		assertFalse(game.isTieOnLastFold());
		play(game, 1, HEART_EIGHT);
		assertTrue(game.isTieOnLastFold());
		LinkedList<PresidentFoldSplit> fold = game.getGameContext().getCurrentFold();
		// During the tie only the same rank may follow: an eight passes, a nine does not.
		assertTrue(MoveRules2.isValidPlay(rules, fold, cards(CLOVER_EIGHT), true, false));
		assertFalse(MoveRules2.isValidPlay(rules, fold, cards(DIAMOND_NINE), true, false));
		// a squizzed player passes and the tie is over
		game.playCards(game.getPlayerAt(2), new AdvicePlayedCards("PASS"), true, false);
		assertSame(game.getPlayerAt(2), game.getGameContext().getLastSquizzedPlayer());
		assertFalse(game.isTieOnLastFold());
		// without equal-or-pass there is no tie, whatever the revolution option says
		rules.setPassOrEqual(false);
		rules.setRevolutionStopFold(true);
		game.getGameContext().setLastSquizzedPlayer(null);
		assertFalse(game.isTieOnLastFold());
	}

	@Test
	public void pokerMovesAreTypedAndRanked() {
		// Typed as 4, 5, 6 and 8 for the straight, flush, full house and four of a kind; a broken
		// straight has no type and gives null.
		com.valtavik.president.model.CardMove straight = MoveRules.toMove(cards(SPADE_THREE, HEART_FOUR, SPADE_FIVE, SPADE_SIX, SPADE_SEVEN));
		com.valtavik.president.model.CardMove flush = MoveRules.toMove(cards(SPADE_THREE, SPADE_NINE, SPADE_FIVE, SPADE_JACK, SPADE_KING));
		com.valtavik.president.model.CardMove full = MoveRules.toMove(cards(SPADE_THREE, HEART_THREE, CLOVER_THREE, SPADE_JACK, HEART_JACK));
		com.valtavik.president.model.CardMove four = MoveRules.toMove(cards(SPADE_FOUR, HEART_FOUR, CLOVER_FOUR, DIAMOND_FOUR));
		assertEquals(4, straight.pokerType);
		assertEquals(5, flush.pokerType);
		assertEquals(6, full.pokerType);
		assertEquals(8, four.pokerType);
		assertNull(MoveRules.toMove(cards(SPADE_THREE, HEART_FOUR, SPADE_FIVE, SPADE_SIX, SPADE_NINE)));
		assertTrue(MoveRules.beats(flush, straight) && MoveRules.beats(full, flush) && MoveRules.beats(four, full));
		assertFalse(MoveRules.beats(straight, flush));
		// a tie (same trio, pair and top suits) orders as equal
		com.valtavik.president.model.CardMove fives = MoveRules.toMove(cards(SPADE_FIVE, HEART_FIVE, CLOVER_FIVE, SPADE_NINE, HEART_NINE));
		com.valtavik.president.model.CardMove sameFives = MoveRules.toMove(cards(SPADE_FIVE, HEART_FIVE, DIAMOND_FIVE, SPADE_NINE, HEART_NINE));
		assertEquals(0, MoveRules.getMoveOrder().compare(fives, sameFives));
		assertEquals(0, MoveRules.getMoveOrder().compare(sameFives, fives));
		assertEquals(0, MoveRules.getMoveOrder().compare(fives, fives));
		// same size: rank, then suit
		assertTrue(MoveRules.canPlay(fold(false, HEART_NINE, CLOVER_NINE), cards(SPADE_TEN, HEART_TEN)));
		assertTrue(MoveRules.canPlay(fold(false, HEART_NINE), cards(SPADE_NINE)));
		assertFalse(MoveRules.canPlay(fold(false, SPADE_NINE), cards(HEART_NINE)));
		assertFalse(MoveRules.canPlay(fold(false, SPADE_NINE, HEART_NINE), cards(SPADE_KING)));
		List<com.valtavik.president.model.CardMove> answers = MoveRules.legalMoves(PresidentGameRules.createRules(5),
			cards(SPADE_FOUR, HEART_FOUR, DIAMOND_EIGHT, CLOVER_EIGHT, SPADE_KING), new PresidentFoldSplit(null, cards(HEART_FIVE, CLOVER_FIVE), false, 2));
		// Against a pair of fives the fours are too low and the lone king the wrong size, leaving
		// only the eight pair.
		assertEquals(1, answers.size());
		assertEquals(EIGHT.getNormalRank(), answers.get(0).cardRank);
	}

	@Test
	public void looserGivesBestCardsAndPresidentGivesBack() {
		PresidentGameCtrl game = GameFlowTest.newGame(new PresidentGameRules(5), 4);
		GameFlowTest.finishRound(game, GameFlowTest.startRound(game));
		List<PresidentPlayerCtrl2> order = game.getPointManager().getGameRoundList().getLast().getPlayerOrder();
		// After one four-player round the exchange goes last, first, third, then second place.
		assertEquals(Arrays.asList(order.get(3), order.get(0), order.get(2), order.get(1)), game.getGameContext().getPlayerExchangedList());
		// The last gives 2, the third gives 1, the first gives 2 back and gives none itself.
		assertEquals(2, game.getCardsToGive(order.get(3)));
		assertEquals(1, game.getCardsToGive(order.get(2)));
		assertEquals(2, game.getCardsToGiveBack(order.get(0)));
		assertEquals(0, game.getCardsToGive(order.get(0)));

		game.selectDealer();
		game.dealCards();
		PresidentPlayerCtrl2 looser = order.get(3);
		PresidentPlayerCtrl2 president = order.get(0);
		List<PresidentCard> best = looser.getBestCards(2);
		for (PresidentCard card : looser.getPlayer().getHand()) {
			// Every card outside the chosen two is at most the second best's figure value.
			assertTrue(card.getFigureValue(false) <= best.get(1).getFigureValue(false) || best.contains(card));
		}
		// exchangeCards returns the receiver: the looser's cards go to the president and the
		// president's go back to the looser.
		assertSame(president, game.exchangeCards(looser, best));
		assertTrue(president.getPlayer().getHand().containsAll(best));
		assertFalse(looser.getPlayer().getHand().contains(best.get(0)));
		List<PresidentCard> back = president.chooseCardsToGiveBack(2);
		assertSame(looser, game.exchangeCards(president, back));
		assertTrue(looser.getPlayer().getHand().containsAll(back));
		// Those two leave the list, with third and second place left and two exchanges recorded.
		assertEquals(Arrays.asList(order.get(2), order.get(1)), game.getGameContext().getPlayerExchangedList());
		assertEquals(2, game.getGameContext().getExchangeHistory().size());
	}
}
