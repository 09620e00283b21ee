/*
 * Shows the card history of the current round as a table with one column per player. onStart loads
 * the game controller, the layout and the optional banner. onResume labels the column headers and
 * then calls updateFoldHistory. updateFoldHistory parses the game's text fold history line by line
 * into string maps: an exchange row, one or more rows per fold, and a final row of cards still in
 * hand. Those maps are bound through FoldHistoryAdapter. In counterclockwise games, seat keys are
 * remapped with relativePlayerName so that columns follow the order of play.
 */
package com.mivorix.andr.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.ActivityTask;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.valtavik.president.model.Color;
import com.valtavik.president.model.ExchangeHistory;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentCardPackage;
import com.valtavik.president.model.PresidentGameRound;
import com.mivorix.andr.AbstractPresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.FeedbackUtils;
import com.mivorix.andr.async.PlayerLabels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PresidentFoldHistoryActivity extends AbstractPresidentActivity implements View.OnClickListener {

	/**
	 * Set in onStart and cleared in onDestroy; onResume and updateFoldHistory both check it for
	 * null before use.
	 */
	private PresidentGameCtrl game;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		applyOrientationPreference();
		
		game = getPresidentApplication().getGameCtrl();
		
		setContentView(R.layout.fold_history);
				
		if (AdManager.hasAds()) {
			// The banner is added only in portrait or on large screens. The list's bottom margin
			// is then set to the banner height so the bottom-aligned ad does not cover the last
			// rows. loadBanner runs whenever ads are enabled.
			if (!ScreenUtils.isLandscape(this)
					|| ScreenUtils.isLargeScreen(this)) {
				RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				AdManager.createAds(this,
						(ViewGroup) findViewById(R.id.foldHistoryRoot),
						adLayoutParams);
				// The ad height is given in dp and converted to pixels before it is used as a
				// layout margin.
				int adHeight = ViewUtils.dpToPx(this, (int) AdManager.getAdHeight(this));
				((RelativeLayout.LayoutParams) findViewById(R.id.listfolds).getLayoutParams()).bottomMargin = adHeight;
			}
			AdManager.loadBanner(this);
		}
		
		getGameTracker();
		
		findViewById(R.id.topBarIconContainer).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();

		if (viewId == R.id.topBarIconContainer) {
			handleGoBack(v);
		}
	}

	public void handleGoBack(View v) {
		// The caller receives RESULT_OK with an intent whose action is "normal".
		Intent resultIntent = new Intent("normal");
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (game != null && findViewById(R.id.topBar) != null) {
			int numPlayers = game.getCtrlList().size();
			
			((LinearLayout) findViewById(R.id.topBar)).setWeightSum(numPlayers);
	
			// The checks are nested, so 4 players hide labels 5 to 7 and 6 players hide only label
			// 7; labels 1 to 4 are never hidden here.
			if (numPlayers < 7) {
				findViewById(R.id.player7Label).setVisibility(View.GONE);
				if (numPlayers < 6) {
					findViewById(R.id.player6Label).setVisibility(View.GONE);
					if (numPlayers < 5) {
						findViewById(R.id.player5Label).setVisibility(View.GONE);
					}
				}
			}
			
			TextView playerLabel;
			
			// Finishing positions come from the second-to-last round in the list; e.g. with 3
			// rounds the entry at index 1 is used. With one round or none, no position prefix is
			// shown.
			int numRounds = game.getPointManager().getGameRoundList().size();
			PresidentGameRound currentRound = null;
			if (numRounds > 1) {
				currentRound = game.getPointManager().getGameRoundList().get(numRounds - 2);
			}
			
			for (int i = 0; i < numPlayers; i++) {
				final PresidentPlayerCtrl2 player = game.getCtrlList().get(i);
				String playerPosition = "";
				// The prefix is the player's index in that round's order plus one; e.g. index 0
				// gives "1.".
				if (currentRound != null)
					playerPosition = Integer.toString(currentRound.getPlayerOrder().indexOf(player) + 1) + ".";
				
				int pNum = i;
				// Counterclockwise, seat 0 keeps column 0 and seat i moves to column numPlayers -
				// i; e.g. with 5 players, seat 1 goes to column 4 and seat 4 to column 1.
				if (!game.getGameRules().isClockWise() && i > 0) {
					pNum = numPlayers - pNum;
				}
				
				switch(pNum) {
				case 0: playerLabel = (TextView) findViewById(R.id.player1Label); break;
				case 1: playerLabel = (TextView) findViewById(R.id.player2Label); break;
				case 2: playerLabel = (TextView) findViewById(R.id.player3Label); break;
				case 3: playerLabel = (TextView) findViewById(R.id.player4Label); break;
				case 4: playerLabel = (TextView) findViewById(R.id.player5Label); break;
				case 5: playerLabel = (TextView) findViewById(R.id.player6Label); break;
				case 6: playerLabel = (TextView) findViewById(R.id.player7Label); break;
				default: playerLabel = null;
				}
				
				playerLabel.setText(playerPosition + PlayerLabels.getPlayerName(this, player));
			}
		}
		
		// This is called even when game is null; the method then returns at once.
		updateFoldHistory();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.game = null;
		// The game reference is dropped and the root view is detached once the activity is
		// destroyed.
		ViewUtils.removeViewSafely(findViewById(R.id.foldHistoryRoot));
	}

	/**
	 * Any exception during parsing or binding is logged and swallowed, which leaves the list as it
	 * was before the call.
	 */
	private void updateFoldHistory() {
		try {
			if (game == null) {
				return;
			}

			List<Map<String, String>> folds = new ArrayList<Map<String, String>>();
			final int numPlayers = game.getCtrlList().size();
			// The history text holds one event per line and is split on newlines.
			String foldHistory = game.getGameContext().getFoldHistory().toString();
			final String[] foldHistLines = foldHistory.split("\n");
			Map<String, String> fold = null;
			// foldNum numbers the folds starting at 1; finishNum counts finishers in order and
			// supplies the "(n)" suffix.
			int foldNum = 1;
			int finishNum = 1;
			List<String> finishedPlayers = new ArrayList<String>();
	
			// write exchange
			List<ExchangeHistory> exchangeHistory = game.getPointManager().getGameRoundList().getLast().getExchangeHistory();
			// The exchange row gets num 0, which is even, so it is never tinted. Each recipient's
			// cell shows "=> " followed by the cards; a second exchange to the same recipient
			// overwrites the first.
			if (exchangeHistory != null && !exchangeHistory.isEmpty()) {
				Map<String, String> currentFold = createFoldMap(numPlayers, getString(R.string.fold_exchange), 0);
				
				for (ExchangeHistory exchange : exchangeHistory) {
					String recipName = relativePlayerName(exchange.getRecipient().getShortName(), numPlayers, game.getGameRules().isClockWise());
					List<PresidentCard> cards = exchange.getCards();
					currentFold.put(recipName, "=> " + PresidentCard.toCompactString(cards));
				}
				
				folds.add(currentFold);
			}
			// process folds
			fold = createFoldMap(numPlayers, getString(R.string.fold_history_fold_num, Integer.toString(foldNum)), foldNum);
			boolean firstCardOfFold = true;
			for (int i = 0; i < foldHistLines.length; i++) {
		    	final String foldHistLine = foldHistLines[i];
		    	// Blank lines and "FoldStart" markers carry no cell content.
		    	if (foldHistLine.trim().length() == 0 || foldHistLine.contains("FoldStart"))
		    		continue;
		    	// A separator line closes the current fold. The row is added, the fold number
		    	// advances, and firstCardOfFold is reset so the opener of the next fold is
		    	// recorded.
		    	if (foldHistLine.contains("------")) {
		    		folds.add(fold);
		    		foldNum++;
		    		fold = new HashMap<String, String>();
		    		fold = createFoldMap(numPlayers, getString(R.string.fold_history_fold_num, Integer.toString(foldNum)), foldNum);
		    		firstCardOfFold = true;
		    	} else if (foldHistLine.contains("Revolution!")) {
		    		// revolution lines are not shown
		    	} else {
		    		// The text before the first space is the player's short name; a line with no
		    		// space is logged and skipped.
		    		int lineSplitterIndex = foldHistLine.indexOf(" ");
		    		if (lineSplitterIndex == -1) {
		    			ActionUtils.logError(new Exception("FOLD HISTORY, no \" \" on line " + foldHistLine));
		    			continue;
		    		}
		    		String playerName = foldHistLine.substring(0, lineSplitterIndex);
		    		final String foldToTest = foldHistLine;
		    		String pName = relativePlayerName(playerName, numPlayers, game.getGameRules().isClockWise());
		    		String playercard;
		    		// Lines saying "forced last" or "finished" produce no cell; a finish is
		    		// detected instead by looking ahead from the play line that precedes it.
		    		if (foldHistLine.contains("forced last") || foldToTest.contains("finished")) {
		    			// ignore
		    			continue;
		    		} else {
		    			// If this seat already has a cell in the current row, play has wrapped
		    			// around, so the row is added and a new unlabeled row with the same
		    			// foldNum is started; e.g. P2 playing a second time in one fold begins a
		    			// new row.
		    			String playerCards = fold.get(pName);
		    			if (playerCards != null && !"".equals(playerCards)) {
		    				folds.add(fold);
		    				fold = createFoldMap(numPlayers, "", foldNum);
		    			}
		    			// A " - " in the line means cards were played. The text between the first
		    			// space and " - " is the card list, with cards separated by "|".
		    			int dashIdx = foldToTest.indexOf(" - ");
		    			if (dashIdx != -1) {
		    				int cardIdx = foldToTest.indexOf(" ");
		    				String cardsStr = foldToTest.substring(cardIdx + 1, dashIdx);
		    				List<PresidentCard> cards = parseCards(cardsStr);
		    				StringBuilder sb = new StringBuilder(20);
		    				for (PresidentCard card : cards) {
		    					if (sb.length() > 0)
		    						sb.append(" ");
		    					
		    					switch (card.getFigure().getType()) {
				    			case 0: // Joker
				    				sb.append(getText(R.string.shortJoker));
				    				break;
				    			case 1: // Ace
				    				sb.append(getText(R.string.shortAce));
				    				break;
				    			case 2: // King
				    				sb.append(getText(R.string.shortKing));
				    				break;
				    			case 3: // Queen
				    				sb.append(getText(R.string.shortQueen));
				    				break;
				    			case 4: // Jack
				    				sb.append(getText(R.string.shortJack));
				    				break;
				    			default:
				    				sb.append(card.getFigure().getShortName());
		    					}
				    			
				    			// On large screens a space separates the figure from the suit
				    			// symbol.
				    			if (ScreenUtils.isLargeScreen(this)) {
				    				sb.append(" ");
				    			}	
				    			// Cards with a color index of 4 or more get no suit symbol.
				    			if (card.getColorIndex() < 4) {
				    				sb.append(Color.getSymbol(card.getColorIndex()));
				    			}
		    				}
		    				playercard = sb.toString();
		    				
		    				// Only the first line that actually plays cards after a fold starts
		    				// sets the opener, because passes leave firstCardOfFold true.
		    				if (firstCardOfFold) {
		    					fold.put("firstOnFold", pName);
		    				}
		    				
		    				if (foldToTest.contains("(rev)")) {
		    					fold.put("revolution", pName);
		    				}
		    				
		    				// the player finished if the next line says so
		    				if (foldHistLines.length > i + 1 && foldHistLines[i + 1].contains("finished")) {
		    					finishedPlayers.add(pName);
		    					StringBuilder cardsSb = new StringBuilder(playercard);
		    					cardsSb.append(" ").append("(").append(finishNum).append(")");
		    					playercard = cardsSb.toString();
		    					
		    					finishNum++;
		    					fold.put("finishedPlayer", pName);
		    				}
		    				
		    				firstCardOfFold = false;
		    			} else if (foldToTest.contains("(o)")) {
		    				playercard = getString(R.string.fold_history_jumped);
		    			} else if (foldToTest.contains("(s)")) {
		    				playercard = getString(R.string.fold_history_jumped);
		    			} else if (foldToTest.contains("(ap)")) {
		    				playercard = " - ";
		    			} else
		    				playercard = getString(R.string.fold_history_pass);
		    		}
		    		fold.put(pName, playercard);
		    		
		    		//next unfinished player
		    		String nextUnfinishedPlayer = nextUnfinishedPlayer(numPlayers, finishedPlayers);
		    		if (pName.equals(nextUnfinishedPlayer)) {
		    			folds.add(fold);
		    			fold = createFoldMap(numPlayers, "", foldNum);
		    		}
		    	}
			}
			
			// A row left open by the last lines of the history still goes in once any seat has
			// a cell on it.
			boolean openRowFilled = !"".equals(fold.get("Hn"));
			for (int p = 1; p < numPlayers; p++) {
				openRowFilled |= !"".equals(fold.get("P" + p));
			}
			if (openRowFilled) {
				folds.add(fold);
			}
			
			// The remaining-hands row reuses the last foldNum, so its tint matches the last fold's
			// parity. Only players whose hands are not empty get a cell.
			Map<String, String> stillHandCardMap = createFoldMap(numPlayers, getString(R.string.fold_history_still_hand), foldNum);
			folds.add(stillHandCardMap);
			String playerName;
			for (PresidentPlayerCtrl2 ctrl : game.getCtrlList()) {
				if (!ctrl.getPlayer().getHand().isEmpty()) {
					playerName = relativePlayerName(ctrl.getPlayer().getShortName(), numPlayers, game.getGameRules().isClockWise());
					stillHandCardMap.put(playerName, PresidentCard.toCompactString(ctrl.getPlayer().getHand()));
				}
			}
			
			// Index 0 binds the row label and the rest bind seat keys to the player cells in
			// order; e.g. 4 players give foldNum, Hn, P1, P2, P3. The "num", "firstOnFold" and
			// similar keys are not bound here but are read by the adapter.
			String[] from = new String[numPlayers + 1];
			from[0] = "foldNum";
			from[1] = "Hn";
			for (int i = 2; i <= numPlayers; i++) {
				from[i] = "P" + (i - 1);
			}
			
			int[] to = new int[numPlayers + 1];
			to[0] = R.id.fold_num;
			for (int i = 1; i <= numPlayers; i++) {
				switch(i) {
					case 1: to[i] = R.id.player1Cards;break;
					case 2: to[i] = R.id.player2Cards;break;
					case 3: to[i] = R.id.player3Cards;break;
					case 4: to[i] = R.id.player4Cards;break;
					case 5: to[i] = R.id.player5Cards;break;
					case 6: to[i] = R.id.player6Cards;break;
					case 7: to[i] = R.id.player7Cards;break;
				}
			}
			
			FoldHistoryAdapter fha = new FoldHistoryAdapter(getPresidentApplication(), folds, R.layout.fold_history_item, from, to);
			ListView lv = (ListView) findViewById(R.id.listfolds);
			lv.setAdapter(fha);
		} catch (Exception e) {
			Log.e("PresFoldHistoryActivity", "Cannot update fold history", e);
			ActionUtils.logError(new Exception("[SILENT] Cannot update fold history", e));
		}
	}
	
	/**
	 * Names are returned unchanged for clockwise play and for "Hn". Otherwise the single digit at
	 * index 1 is subtracted from numPlayers; e.g. with 5 players "P1" becomes "P4" and "P4"
	 * becomes "P1".
	 */
	private static String relativePlayerName(String origPlayerName, int numPlayers, boolean playerClockWise) {
		if (playerClockWise || "Hn".equals(origPlayerName)) {
			return origPlayerName;
		} else {
			return "P" + (numPlayers -  Integer.parseInt(origPlayerName.charAt(1) + ""));
		}
	}
	
	/**
	 * Every seat key is filled with "", so the adapter blanks unused cells and the open-row check
	 * can compare against the empty string.
	 */
	private static Map<String, String> createFoldMap(int numPlayers, String foldName, int foldNum) {
		Map<String, String> fold = new HashMap<String, String>();
		fold.put("foldNum", foldName);
		fold.put("numPlayers", Integer.toString(numPlayers));
		fold.put("Hn", "");
		fold.put("num", Integer.toString(foldNum));
		for (int i = 1; i < numPlayers; i++) {
			fold.put("P" + i, "");
		}
		return fold;
	}
	
	private static String nextUnfinishedPlayer(int numPlayers, List<String> finishedPlayers) {
		for (int i = numPlayers; i > 0; i--) {
			String playerName = "P" + (i - 1);
			if (!finishedPlayers.contains(playerName)) {
				return playerName;
			}
		}
		return null;
	}
	
	/**
	 * The input is split on "|" and each trimmed token is matched against card names, with "AS"
	 * and "ACE" both accepted for aces. Tokens that match nothing are dropped, so the list can be
	 * shorter than the token count, or empty.
	 */
	private static List<PresidentCard> parseCards(String str) {
		List<PresidentCard> cards = new ArrayList<PresidentCard>();
		final String[] splitStr = str.split("\\|");
		for (String s : splitStr) {
			s = s.trim();
			if ("JOKER 1".equals(s)) {
				cards.add(PresidentCardPackage.JOKER_1);
			} else if ("JOKER 2".equals(s)) {
				cards.add(PresidentCardPackage.JOKER_2);
			} else if ("AS \u2666".equals(s) || "ACE \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_ACE);
			} else if ("10 \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_TEN);
			} else if ("KING \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_KING);
			} else if ("QUEEN \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_QUEEN);
			} else if ("JACK \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_JACK);
			} else if ("9 \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_NINE);
			} else if ("8 \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_EIGHT);
			} else if ("7 \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_SEVEN);
			} else if ("6 \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_SIX);
			} else if ("5 \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_FIVE);
			} else if ("4 \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_FOUR);
			} else if ("3 \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_THREE);
			} else if ("2 \u2666".equals(s)) {
				cards.add(PresidentCardPackage.DIAMOND_TWO);
			} else if ("AS \u2660".equals(s) || "ACE \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_ACE);
			} else if ("10 \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_TEN);
			} else if ("KING \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_KING);
			} else if ("QUEEN \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_QUEEN);
			} else if ("JACK \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_JACK);
			} else if ("9 \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_NINE);
			} else if ("8 \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_EIGHT);
			} else if ("7 \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_SEVEN);
			} else if ("6 \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_SIX);
			} else if ("5 \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_FIVE);
			} else if ("4 \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_FOUR);
			} else if ("3 \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_THREE);
			} else if ("2 \u2660".equals(s)) {
				cards.add(PresidentCardPackage.SPADE_TWO);
			} else if ("AS \u2665".equals(s) || "ACE \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_ACE);
			} else if ("10 \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_TEN);
			} else if ("KING \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_KING);
			} else if ("QUEEN \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_QUEEN);
			} else if ("JACK \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_JACK);
			} else if ("9 \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_NINE);
			} else if ("8 \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_EIGHT);
			} else if ("7 \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_SEVEN);
			} else if ("6 \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_SIX);
			} else if ("5 \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_FIVE);
			} else if ("4 \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_FOUR);
			} else if ("3 \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_THREE);
			} else if ("2 \u2665".equals(s)) {
				cards.add(PresidentCardPackage.HEART_TWO);
			} else if ("AS \u2663".equals(s) || "ACE \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_ACE);
			} else if ("10 \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_TEN);
			} else if ("KING \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_KING);
			} else if ("QUEEN \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_QUEEN);
			} else if ("JACK \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_JACK);
			} else if ("9 \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_NINE);
			} else if ("8 \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_EIGHT);
			} else if ("7 \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_SEVEN);
			} else if ("6 \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_SIX);
			} else if ("5 \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_FIVE);
			} else if ("4 \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_FOUR);
			} else if ("3 \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_THREE);
			} else if ("2 \u2663".equals(s)) {
				cards.add(PresidentCardPackage.CLOVER_TWO);
			}
		}
		return cards;
	}
	
	@Override
	protected final void onBuildMenu(LinearLayout menu, int menuWidth) {
		// The menu has a single item, which opens the error report.
		menu.addView(createMenuItem(R.string.report_error,
				new ReportErrorAction(this)));
	}
	
	/**
	 * Static, so it keeps no implicit reference to the outer activity. The activity arrives
	 * through runTask, and its game may already be null after onDestroy.
	 */
	private static final class ReportErrorAction extends ActivityTask {

		public ReportErrorAction(PresidentFoldHistoryActivity activity) {
			super(activity);
		}

		@Override
		protected final void runTask(Activity activity) {
			final PresidentFoldHistoryActivity actCasted = (PresidentFoldHistoryActivity) activity;
			// The feedback dialog receives the activity and whatever game it holds at the time the
			// task runs.
			FeedbackUtils.showCommentDialog(actCasted, actCasted.game);
		}
		
	}

}
