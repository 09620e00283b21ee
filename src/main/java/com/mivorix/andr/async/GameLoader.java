/*
 * Rebuilds a playable game from a text dump: it reads the rule flags, each player's hand, the
 * exchange lines and the dealer from gameStr, then wires them into a new PresidentGameCtrl. Every
 * lookup is a plain indexOf on a key, followed by reading the value up to the next CR LF. The
 * string is therefore first normalised to CR LF so that the substring ends can be found. Hands
 * must be on the players before startGame runs, and the exchange round and dealer are applied to
 * the game only after it.
 */
package com.mivorix.andr.async;

import com.valtavik.president.ctrl.HumanPresidentPlayerCtrl;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.valtavik.president.ctrl.ai.PresidentAIPlayerCtrl;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentCardPackage;
import com.valtavik.president.model.PresidentGameRound;
import com.valtavik.president.model.PresidentGameRules;
import com.valtavik.president.model.PresidentPlayer;

import java.util.ArrayList;
import java.util.List;

public final class GameLoader {
	
	/**
	 * The player count comes from the highest player key that appears anywhere in the text: "P6"
	 * gives 7 players, while a dump with no "P4", "P5" or "P6" gives 4.
	 */
	public static PresidentGameCtrl parseGame(String gameStr) {
		PresidentGameCtrl game = new PresidentGameCtrl();
		int nbPlayer;
		if (gameStr.contains("P6")) {
			nbPlayer = 7;
		} else if (gameStr.contains("P5")) {
			nbPlayer = 6;
		} else if (gameStr.contains("P4")) {
			nbPlayer = 5;
		} else {
			nbPlayer = 4;
		}
		
		// Normalize line endings to CR LF
		if (gameStr.indexOf("\r\n") == -1) {
			// Normalisation runs only when the text has no CR LF at all. Each of CR LF, lone LF
			// and lone CR becomes one CR LF; for example "a\nb" becomes "a_ANTI_Nb" and then
			// "a\r\nb". The placeholders stop an existing CR from being doubled.
			gameStr = gameStr.replace("\r", "_ANTI_R");
			gameStr = gameStr.replace("\n", "_ANTI_N");
			gameStr = gameStr.replace("_ANTI_R_ANTI_N", "\r\n");
			gameStr = gameStr.replace("_ANTI_N", "\r\n");
			gameStr = gameStr.replace("_ANTI_R", "\r\n");
		}
		
		PresidentGameRules rules = new PresidentGameRules(1);
		rules.setClockWise(parseBoolean(gameStr, "clockWise", rules.isClockWise()));
		// The value starts three characters after the key (the " : " separator) and runs to the
		// line end, so "clockTime : 30" gives 30. When the key is absent, -1 is stored.
		int ind = gameStr.indexOf("clockTime");
		long clockTime = -1;
		if (ind != -1) {
			int fin = gameStr.indexOf("\r\n", ind + 1);
			clockTime = Long.valueOf(gameStr.substring(ind + "clockTime".length() + " : ".length(), fin));
		}
		rules.setClockTime(clockTime);
		rules.setAllowClearTable(parseBoolean(gameStr, "allowClearTable", rules.isAllowClearTable()));
		rules.setAllowEqual(parseBoolean(gameStr, "allowEqual", rules.isAllowEqual()));
		rules.setAllowRevolution(parseBoolean(gameStr, "allowRevolution", rules.isAllowRevolution()));
		rules.setAllowToCompleteWithJoker(parseBoolean(gameStr, "allowToCompleteWithJoker", rules.isAllowToCompleteWithJoker()));
		rules.setAllowToCompleteWithTwo(parseBoolean(gameStr, "allowToCompleteWithTwo", rules.isAllowToCompleteWithTwo()));
		rules.setAllowToCutWithJoker(parseBoolean(gameStr, "allowToCutWithJoker", rules.isAllowToCutWithJoker()));
		rules.setAllowToCutWithTwo(parseBoolean(gameStr, "allowToCutWithTwo", rules.isAllowToCutWithTwo()));
		rules.setAllowToReplayAfterPass(parseBoolean(gameStr, "allowToReplayAfterPass", rules.isAllowToReplayAfterPass()));
		rules.setCannotEndWithJoker(parseBoolean(gameStr, "cannotEndWithJoker", rules.isCannotEndWithJoker()));
		rules.setCannotEndWithTwo(parseBoolean(gameStr, "cannotEndWithTwo", rules.isCannotEndWithTwo()));
		rules.setCanPlayJokerAlone(parseBoolean(gameStr, "canPlayJokerAlone", rules.isCanPlayJokerAlone()));
		rules.setCanPlayTwoAlone(parseBoolean(gameStr, "canPlayTwoAlone", rules.isCanPlayTwoAlone()));
		rules.setEqualSquizz(parseBoolean(gameStr, "equalSquizz", rules.isEqualSquizz()));
		rules.setForceToPlay(parseBoolean(gameStr, "forceToPlay", rules.isForceToPlay()));
		rules.setPassOrEqual(parseBoolean(gameStr, "passOrEqual", rules.isPassOrEqual()));
		rules.setMaxPresidentStreak(parseInt(gameStr, "maxPresidentStreak", rules.getMaxPresidentStreak()));
		rules.setMaxPresidentStreakValue(parseInt(gameStr, "maxPresidentStreakValue", rules.getMaxPresidentStreakValue()));
		// Unlike the other settings, a missing winType falls back to 0 rather than to the value
		// already held by rules.
		rules.setWinType(parseInt(gameStr, "winType", 0));
		rules.setSamePlayerCanReplay(parseBoolean(gameStr, "samePlayerCanReplay", rules.isSamePlayerCanReplay()));
		rules.setWithRandom(parseBoolean(gameStr, "withRandom", rules.isWithRandom()));
		rules.setCutWithSameCardNum(parseBoolean(gameStr, "cutWithSameCardNum", rules.isCutWithSameCardNum()));
		rules.setPokerExchange(parseBoolean(gameStr, "pokerExchange", rules.isPokerExchange()));
		rules.setRevolutionStopFold(parseBoolean(gameStr, "revolutionStopFold", rules.isRevolutionStopFold()));
		
		List<PresidentPlayerCtrl2> players = new ArrayList<PresidentPlayerCtrl2>(nbPlayer);
		// Seat 0 is always the human, read from the "Hn" section. Seats 1 to nbPlayer-1 are AI
		// players read from "P1", "P2" and so on, and each seat i takes the name resource for
		// index i.
		HumanPresidentPlayerCtrl human = new HumanPresidentPlayerCtrl(new PresidentPlayer("0", "Human"), rules, PlayerLabels.getPlayerStringRes(0));
		players.add(human); 
		parseHand(gameStr, human, "Hn");
		for (int i = 1; i < nbPlayer; i++) {
			PresidentAIPlayerCtrl aiPlayer = new PresidentAIPlayerCtrl(new PresidentPlayer(Integer.toString(i), "Player" + i), rules, PlayerLabels.getPlayerStringRes(i));
			players.add(aiPlayer);
			parseHand(gameStr, aiPlayer, "P" + i);
		}
		
		// The hands were set above, before startGame. parseExchanges and setDealer below both work
		// on the game that startGame has set up.
		game.setDebugGame();
		game.startGame("099", rules, players);

		parseExchanges(gameStr, game, players);
		
		int indexDealer = gameStr.indexOf("Dealer : ");
		if (indexDealer != -1) {
			indexDealer += "Dealer : ".length();
			// Two characters after "Dealer : " are taken as the player key, so "Dealer : P3"
			// selects seat 3 and "Dealer : Hn" selects the human.
			String dealer = gameStr.substring(indexDealer, indexDealer + 2).trim();
			game.setDealer(findPlayer(players, dealer));
		} else {
			// With no Dealer line, the key in the first three characters of the line after the
			// first "FoldStart" is taken to be the first player of that fold, and the player
			// before it becomes the dealer.
			int indexBeforeLastFold = gameStr.indexOf("FoldStart");
			int endLine = gameStr.indexOf("\r\n", indexBeforeLastFold + 1);
			String lastPlayer = gameStr.substring(endLine + 2, endLine + 5).trim();
			game.setDealer(game.previousPlayer(findPlayer(players, lastPlayer)));
		}
		
		return game;
	}
	

	/**
	 * Finds the first "<key> (" header, then the first "Hand : " after it, and replaces the
	 * player's cards with the cards up to the end of that line.
	 */
	private static void parseHand(String gameStr, PresidentPlayerCtrl2 playerCtr, String player) {
		StringBuilder hand = new StringBuilder(40);
		int index = 0;
		index = gameStr.indexOf(player + " (", index);
		index = gameStr.indexOf("Hand : ", index) + "Hand : ".length();
		int end = gameStr.indexOf("\r\n", index);
		hand.append(gameStr.substring(index, end));
		
		playerCtr.getPlayer().clearHand();
		playerCtr.getPlayer().addCards(parseCards(hand.toString()));
	}
	
	/**
	 * Builds the seat order that the recorded exchanges imply and appends it as a round to the
	 * point manager. Each giver's first "Exchanged" line is the only one counted. Receivers come
	 * first in the order their lines appear, then players with no exchange in seat order, then
	 * givers in reverse order. For example, with 4 players, "Exchanged Hn ... TO P3" followed by
	 * "Exchanged P1 ... TO P2" gives P3, P2, P1, Hn.
	 */
	private static void parseExchanges(String gameStr, PresidentGameCtrl game, List<PresidentPlayerCtrl2> players) {
		List<PresidentPlayerCtrl2> toExchange = new ArrayList<PresidentPlayerCtrl2>();
		List<PresidentPlayerCtrl2> fromExchange = new ArrayList<PresidentPlayerCtrl2>();
		int ind = gameStr.indexOf("Exchanged ", 0);
		while (ind != -1) {
			ind += "Exchanged ".length();
			int fin = gameStr.indexOf("\n", ind + 1);
			String e = gameStr.substring(ind, fin);
			// The giver key is the first three characters of the line, and the receiver key is the
			// three characters after the first "TO " found from offset 3. Both are trimmed, so "Hn
			// " becomes "Hn".
			String from = e.substring(0, 3).trim();
			String to = e.substring(e.indexOf("TO ", 3) + 3, e.indexOf("TO ", 3) + 3 + 3).trim();
			
			PresidentPlayerCtrl2 playerF = findPlayer(players, from);
			// This check keeps a giver from being recorded twice. The giver and the receiver are
			// both appended to the context's exchanged list.
			if (!game.getGameContext().getPlayerExchangedList().contains(playerF)) {
				game.getGameContext().getPlayerExchangedList().add(findPlayer(players, from));
				game.getGameContext().getPlayerExchangedList().add(findPlayer(players, to));
				toExchange.add(findPlayer(players, to));
				fromExchange.add(0, findPlayer(players, from));
			}
			
			ind = gameStr.indexOf("Exchanged ", fin);
		}
		// Players not involved in any exchange fill the middle of the order. The contains checks
		// on both lists stop any seat from appearing twice.
		for (PresidentPlayerCtrl2 playerCtrl : players) {
			if (!toExchange.contains(playerCtrl) && !fromExchange.contains(playerCtrl)) {
				toExchange.add(playerCtrl);
			}
		}
		toExchange.addAll(fromExchange);
		
		game.getPointManager().getGameRoundList().add(PresidentGameRound.createFromOrder(toExchange));
	}
	
	/**
	 * "Hn" maps to seat 0. Any other key is read as its digits after the first character, so "P4"
	 * maps to index 4 in players.
	 */
	private static PresidentPlayerCtrl2 findPlayer(List<PresidentPlayerCtrl2> players, String key) {
		if ("Hn".equals(key)) {
			return players.get(0);
		}
		
		return players.get(Integer.valueOf(key.substring(1)));
	}

	/**
	 * Takes the first occurrence of var anywhere in the text and reads from after its " : " to the
	 * next CR LF. Boolean.valueOf yields true only for "true" in any letter case, so any other
	 * text gives false rather than def.
	 */
	private static boolean parseBoolean(String gameStr, String var, boolean def) {
		int ind = gameStr.indexOf(var);
		if (ind != -1) {
			int fin = gameStr.indexOf("\r\n", ind + 1);
			return  Boolean.valueOf(gameStr.substring(ind + var.length() + " : ".length(), fin));
		}
		return def;
	}
	
	/**
	 * Parsing is the same as in parseBoolean, but Integer.valueOf throws NumberFormatException on
	 * a non-numeric value instead of falling back to def.
	 */
	private static int parseInt(String gameStr, String var, int def) {
		int ind = gameStr.indexOf(var);
		if (ind != -1) {
			int fin = gameStr.indexOf("\r\n", ind + 1);
			return  Integer.valueOf(gameStr.substring(ind + var.length() + " : ".length(), fin));
		}
		return def;
	}

	/**
	 * Splits the hand text on "|" and trims each token. Each token is then matched against a rank
	 * word or number followed by a suit symbol, and the matching shared card constant is appended
	 * in hand order.
	 */
	private static List<PresidentCard> parseCards(String cards) {
		List<PresidentCard> list = new ArrayList<PresidentCard>();
		
		// Cards separated by |
		String[] allCards = cards.split("\\|");
		for (String c : allCards) {
			c = c.trim();
			
			if ("JOKER 1".equals(c)) {
				list.add(PresidentCardPackage.JOKER_1);
			} else if ("JOKER 2".equals(c)) {
				list.add(PresidentCardPackage.JOKER_2);
			} else if ("AS \u2666".equals(c) || "ACE \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_ACE);
			} else if ("10 \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_TEN);
			} else if ("KING \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_KING);
			} else if ("QUEEN \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_QUEEN);
			} else if ("JACK \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_JACK);
			} else if ("9 \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_NINE);
			} else if ("8 \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_EIGHT);
			} else if ("7 \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_SEVEN);
			} else if ("6 \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_SIX);
			} else if ("5 \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_FIVE);
			} else if ("4 \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_FOUR);
			} else if ("3 \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_THREE);
			} else if ("2 \u2666".equals(c)) {
				list.add(PresidentCardPackage.DIAMOND_TWO);
			} else if ("AS \u2660".equals(c) || "ACE \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_ACE);
			} else if ("10 \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_TEN);
			} else if ("KING \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_KING);
			} else if ("QUEEN \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_QUEEN);
			} else if ("JACK \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_JACK);
			} else if ("9 \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_NINE);
			} else if ("8 \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_EIGHT);
			} else if ("7 \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_SEVEN);
			} else if ("6 \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_SIX);
			} else if ("5 \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_FIVE);
			} else if ("4 \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_FOUR);
			} else if ("3 \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_THREE);
			} else if ("2 \u2660".equals(c)) {
				list.add(PresidentCardPackage.SPADE_TWO);
			} else if ("AS \u2665".equals(c) || "ACE \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_ACE);
			} else if ("10 \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_TEN);
			} else if ("KING \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_KING);
			} else if ("QUEEN \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_QUEEN);
			} else if ("JACK \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_JACK);
			} else if ("9 \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_NINE);
			} else if ("8 \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_EIGHT);
			} else if ("7 \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_SEVEN);
			} else if ("6 \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_SIX);
			} else if ("5 \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_FIVE);
			} else if ("4 \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_FOUR);
			} else if ("3 \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_THREE);
			} else if ("2 \u2665".equals(c)) {
				list.add(PresidentCardPackage.HEART_TWO);
			} else if ("AS \u2663".equals(c) || "ACE \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_ACE);
			} else if ("10 \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_TEN);
			} else if ("KING \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_KING);
			} else if ("QUEEN \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_QUEEN);
			} else if ("JACK \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_JACK);
			} else if ("9 \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_NINE);
			} else if ("8 \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_EIGHT);
			} else if ("7 \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_SEVEN);
			} else if ("6 \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_SIX);
			} else if ("5 \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_FIVE);
			} else if ("4 \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_FOUR);
			} else if ("3 \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_THREE);
			} else if ("2 \u2663".equals(c)) {
				list.add(PresidentCardPackage.CLOVER_TWO);
			}
		}
		
		// Tokens that match no card, including the single empty token from a blank hand, are
		// dropped, so the list can be shorter than the number of separators plus one.
		return list;
	}
}
