/*
 * Pre-game setup dialog. It has spinners for game type, point mode and number of opponents, plus a
 * rounds field, all prefilled from the default shared preferences. The Start button turns these
 * and the stored rule preferences into a PresidentGameRules and calls startNewGame. For game type
 * position 2 it instead passes the debug text to loadGame. onItemSelected shows or hides rows by
 * type; for type 1 it locks opponents and point mode and remembers the earlier point mode.
 * saveSettings writes the on-screen choices back before starting, opening the rule preferences or
 * opening help. The help dialog is tracked weakly and closed together with this one.
 */
package com.mivorix.andr.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.valtavik.library.common.LanguageHelper;
import com.valtavik.library.view.HtmlDialog;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.model.PresidentGameRules;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.AdviceTableBuilder;
import com.mivorix.andr.prefs.PresOptionsUtils;

import java.lang.ref.WeakReference;

public class PreGameDialog extends Dialog implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener{

	
	private SharedPreferences prefs;
	private WeakReference<PresidentActivity> activityRef;
	/**
	 * Null until help is first opened; weak so a closed help dialog can be collected.
	 */
	private WeakReference<Dialog> helpDialog;
	
	// Point mode chosen before switching to poker
	private int savedPointMode = -1;
	
	public PreGameDialog(PresidentActivity activity) {
		// Below Honeycomb a transparent theme is used instead of the primary theme.
		super(activity, (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? R.style.Theme_Transparent
				: ViewUtils.getPrimaryThemeId());
		
		activityRef = new WeakReference<PresidentActivity>(activity);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(activity.getPresidentApplication());
		
		// Window features must be requested before setContentView, so this order is required.
		getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		// A ColorDrawable with color 0 is fully transparent, so only the layout's own background
		// shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		setContentView(R.layout.startgame);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		
		// Check if landscape mode
		boolean landscape = (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		
		// On short landscape screens (display height under 500 pixels) the dialog is pinned to the
		// top with no vertical margin.
		if(landscape&&  ViewUtils.getDisplaySizeCompat(activity.getWindowManager().getDefaultDisplay()).y < 500){
			// Put upper
	    	params.gravity = Gravity.TOP;
	    	params.verticalMargin = 0.0F;
		}
	}

	@Override
	public void show() {
		
		PresidentActivity activity = activityRef.get();
		if(activity == null){
			return;
		}
		
		Spinner gameType = (Spinner) findViewById(R.id.gameType);
		
		// Disable debug mode by default
		int scoreType = R.array.scoreType;
		// Position 2 of the game-type spinner is handled as the debug-load entry throughout this
		// class.
		if(prefs.getBoolean("showDebugDialog", false)){
			scoreType = R.array.scoreTypeDebug;
		}
		
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(getContext(), scoreType,
						android.R.layout.simple_spinner_item);
		adapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gameType.setAdapter(adapter);
		gameType.setOnItemSelectedListener(this);
		
		// The listener is attached before the stored type is restored, so restoring it also runs
		// onItemSelected, which sets each row's visibility.
		gameType.setSelection(prefs.getInt("gameTypePref_", 0));
		gameType.setOnItemSelectedListener(this);
		gameType.setSelection(prefs.getInt("gameTypePref_", 0));
		
		// Point mode
		Spinner pointMode = (Spinner) findViewById(R.id.pointMode);
		adapter = ArrayAdapter.createFromResource(getContext(),
				R.array.pointMode, android.R.layout.simple_spinner_item);
		adapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pointMode.setAdapter(adapter);
		pointMode.setOnItemSelectedListener(this);
		
		pointMode.setSelection(prefs.getInt("pointModePref_", 0));

		// number of opponents
		Spinner numOpponents = (Spinner) findViewById(R.id.numOpponents);
		adapter = ArrayAdapter.createFromResource(getContext(),
				R.array.numOpponents, android.R.layout.simple_spinner_item);
		adapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		numOpponents.setAdapter(adapter);
		numOpponents.setOnItemSelectedListener(this);
		
		// The stored value is an opponent count of at least 3, while the spinner position is count
		// minus 3. For example, 5 opponents gives position 2; the default 3 gives 0.
		numOpponents.setSelection(prefs.getInt("numOpponents", 3) - 3);
		
		
		// Default rules
		EditText numRound = (EditText) findViewById(R.id.numRound);
		int defValue;
		try {
			// The round count is stored as a string; a value that does not parse falls back to 15.
			defValue = Integer.valueOf(prefs.getString("ruleNumRounds", "15"));
		} catch (Exception e) {
			defValue = 15;
		}
		numRound.setText(Integer.toString(defValue));
		numRound.addTextChangedListener(this);
		
		// Attach listeners
		final View button = findViewById(R.id.startButton);
		button.setOnClickListener(this);
		findViewById(R.id.closeButton).setOnClickListener(this);
		findViewById(R.id.moreRulesLink).setOnClickListener(this);
		findViewById(R.id.showGameRules).setOnClickListener(this);

		
		super.show();
		
		// If the device has no touchscreen, it is mandatory to select something
		if(!ScreenUtils.hasTouchscreen(getContext())){
			// Without a touchscreen nothing has focus by default, so the start button is focused
			// for key navigation.
			findViewById(R.id.startButton).requestFocus();
		}
	}
	
	@Override
	public void onClick(View view) {
		PresidentActivity activity = activityRef.get();
		// Once the activity is gone, every click is ignored.
		if(activity == null){
			return;
		}
		int viewId = view.getId();
		if(viewId == R.id.startButton){
			
			// Save settings
			saveSettings();
			
			Spinner numOpponents = (Spinner) findViewById(R.id.numOpponents);
			Spinner gameType = (Spinner) findViewById(R.id.gameType);
			Spinner pointMode = (Spinner) findViewById(R.id.pointMode);
			// Debug type: no rules are built; the pasted text in debugData is handed straight to
			// loadGame.
			if(gameType.getSelectedItemPosition() == 2){
				cancel();
				activity.loadGame(((EditText)findViewById(R.id.debugData)).getText().toString());
				return;
			}
			
			int gamePosition = gameType.getSelectedItemPosition();
			// Opponents are the spinner position plus 3, and the player count below adds the local
			// player. For example, position 1 gives 4 opponents and 5 players.
			int opponents = numOpponents.getSelectedItemPosition() + 3;
			
			int numRounds;
			try {
				// At least 5 rounds. For example, "3" becomes 5, and empty or non-numeric text
				// becomes 15.
				numRounds = Math.max(5, Integer.valueOf(((EditText)findViewById(R.id.numRound)).getText().toString()).intValue());
			} catch (Exception e) {
				numRounds = 15;
			}
			
			PresidentGameRules rules;
			// Position 1 reads only the poker preference keys; card count and win type are not set
			// in this branch.
			if(gamePosition == 1){
				// Poker
				
				rules = PresidentGameRules.createRules(numRounds);
				rules.setSamePlayerCanReplay(prefs.getBoolean("rulePokerSamePlayerCanReplay", false));
				rules.setPokerExchange(prefs.getBoolean("rulePokerExchange", true));
				rules.setAllowToReplayAfterPass(prefs.getBoolean("rulePokerReplayAfterPass", true));
				rules.setLooserStartNextRound(prefs.getBoolean("rulePokerLooserStartNextRound", false));
				rules.setWithRandom(true);
				rules.setClockWise(prefs.getBoolean("rulePokerClockWise", false));
				

			} else{
				
				// Classic rules
				
				int numCards;
				try {
					// Card count is stored as a string; a parse failure falls back to 54 and is
					// logged.
					numCards = Integer.parseInt(prefs.getString("ruleNumCards",
							"54"));
				} catch (Exception e) {
					numCards = 54;
					Log.e("PreGameDialog", "Cannot get numcards", e);
				}

				// Joker options apply only to the 54-card deck; any other count forces every joker
				// rule below to false.
				boolean jokerRules = numCards == 54;
				
				rules = new PresidentGameRules(numRounds);
				rules.setNumCards(numCards);

				// Point mode
				int pointModeValue = gamePosition;
				// For the classic entry gamePosition is 0, so the win type is 0 unless the
				// point-mode spinner is at position 1 or 2, which override it.
				switch (pointMode.getSelectedItemPosition()) {
				case 2: {
					pointModeValue = 2;
					break;
				}
				case 1: {
					pointModeValue = 1;
					break;
				}
				}
				rules.setWinType(pointModeValue);
				
				rules.setClockWise(prefs.getBoolean("ruleClockWise", false));
				rules.setWithRandom(true);
				
				// Rules settings
				
				rules.setLooserStartNextRound(prefs.getBoolean("ruleLooserStartNextRound", true));
				
				rules.setAllowRevolution(prefs.getBoolean("ruleRevolution", true));
				// Stopping the fold on a revolution only makes sense when revolutions are allowed.
				rules.setRevolutionStopFold(rules.isAllowRevolution() && prefs.getBoolean("ruleRevolutionStopFold", true));
				rules.setAllowToReplayAfterPass(prefs.getBoolean("ruleReplayAfterPass", true));

				rules.setAllowEqual(prefs.getBoolean("ruleAllowEqual", true));
				// Pass-or-equal, squeeze and clear-table all depend on equal plays, and squeeze
				// also excludes pass-or-equal. For example, with ruleAllowEqual false all three
				// end up false whatever their own preferences say.
				boolean passOrEqual = rules.isAllowEqual() && prefs.getBoolean("ruleEqualOrPass", true);
				rules.setPassOrEqual(passOrEqual);
				rules.setEqualSquizz(!passOrEqual && rules.isAllowEqual() && prefs.getBoolean("ruleEqualSquizz", false));
				rules.setAllowClearTable(rules.isAllowEqual() && prefs.getBoolean("ruleClearTable", false));
				
				
				// String by default also for numeric shared preference
				int maxStreakType = 4;
				int maxStreakValue = 1;
				// If the first value fails to parse, both keep their defaults (1 and 4). If only
				// the second fails, the first is kept and the type stays 4.
				try {
					maxStreakValue = Integer.valueOf(prefs.getString("ruleMaxPresidentStreak_", "1"));
					maxStreakType = Integer.valueOf(prefs.getString("ruleMaxPresidentStreakValue", "4"));
				} catch (Exception e) {
					Log.e("PreGameDialog", "Cannot get max president streak rule", e);
				}
				rules.setMaxPresidentStreak(maxStreakValue);
				rules.setMaxPresidentStreakValue(maxStreakType);
				
				rules.setSamePlayerCanReplay(prefs.getBoolean("ruleSamePlayerCanReplay", false));
				rules.setForceToPlay(prefs.getBoolean("ruleForceToPlay", false));
				
				// Joker
				rules.setAllowToCutWithJoker(jokerRules && prefs.getBoolean("ruleCutWithJoker", true));
				rules.setAllowToCompleteWithJoker(jokerRules && prefs.getBoolean("ruleCompleteWithJoker", false));
				rules.setCannotEndWithJoker(jokerRules && prefs.getBoolean("ruleCannotEndWithJoker", false));
				rules.setCanPlayJokerAlone(jokerRules && prefs.getBoolean("ruleCanPlayJokerAlone", true));
				
				// two
				rules.setAllowToCutWithTwo(prefs.getBoolean("ruleCutWithTwo", true));
				rules.setCannotEndWithTwo(prefs.getBoolean("ruleCannotEndWithTwo", false));
				rules.setAllowToCompleteWithTwo(prefs.getBoolean("ruleCompleteWithTwo", false));
				rules.setCanPlayTwoAlone(prefs.getBoolean("ruleCanPlayTwoAlone", true));
				// same cards for cut
				rules.setCutWithSameCardNum(prefs.getBoolean("ruleCutWithSameCardNum", false));
			}
			
			// The dialog is closed before the game starts, so it does not stay above the new game.
			cancel();
			activity.startNewGame(rules, 1 + opponents);
		} else if(viewId == R.id.moreRulesLink){
			// Choices are saved first so they are not lost while the rules preference screen is
			// open; the screen opened depends on poker or classic.
			saveSettings();
			Spinner gameType = (Spinner) findViewById(R.id.gameType);
			if(gameType.getSelectedItemPosition() == 1){
				// Poker
				PresOptionsUtils.openPreferences(activity, "pokerRulesPref", getClass()
						.getSimpleName());
			} else{
				// Normal
				PresOptionsUtils.openPreferences(activity, "rulesPref", getClass()
						.getSimpleName());
			}
		} else if(viewId == R.id.showGameRules){
			// Any earlier help dialog is closed first, so at most one is tracked in helpDialog.
			dismissHelpDialog();
			
			saveSettings();
			Spinner gameType = (Spinner) findViewById(R.id.gameType);
			String language = LanguageHelper.getLanguageCode();
			String url;
			if(gameType.getSelectedItemPosition() == 1){
				// poker
				url = PresidentActivity.pokerHelpUrl(language);
			} else{
				// classic
				url = PresidentActivity.classicHelpUrl(language);
			}
			String title = activity.getString(R.string.helpDialog, activity.getText(R.string.app_name));
			// The help page URL depends on the current language code and on poker or classic.
			HtmlDialog dialog = new HtmlDialog(activity, url, AdviceTableBuilder.getThemeResId(false), false, title);
			helpDialog = new WeakReference<Dialog>(dialog);
			dialog.show();
		}  else if(viewId == R.id.closeButton){
			cancel();
		}
	}
	
	@Override
	public void dismiss() {
		// Dialog.cancel() ends in dismiss(), so the help dialog is also closed on cancel.
		super.dismiss();
		dismissHelpDialog();
	}
	
	private void dismissHelpDialog(){
		if(helpDialog != null && helpDialog.get() != null){
			helpDialog.get().dismiss();
		}
	}
	
	// AdapterView.OnItemSelectedListener
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int parentId = parent.getId();
		if (parentId == R.id.numOpponents) {
			// empty
		}  else if (parentId == R.id.gameType) {
			// Debug entry: the normal option rows are hidden, the debug row is shown, and the
			// clipboard is checked for game data.
			if(position == 2){
				findViewById(R.id.debugRow).setVisibility(View.VISIBLE);
				findViewById(R.id.moreRulesLink).setVisibility(View.GONE);
				
				findViewById(R.id.numOpponentsRow).setVisibility(View.GONE);
				
				findViewById(R.id.numRoundRow).setVisibility(View.GONE);
				findViewById(R.id.pointModeRow).setVisibility(View.GONE);
				findViewById(R.id.showGameRules).setVisibility(View.GONE);
				
				Spinner pointMode = (Spinner) findViewById(R.id.pointMode);
				pointMode.setEnabled(true);
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
					final EditText debugData = (EditText) findViewById(R.id.debugData);
					try {
						// Only the first clipboard item is used, and only if it contains "Game
						// Rules : ". Any failure is logged and the field is left as is.
						android.content.ClipboardManager clipMng = (android.content.ClipboardManager) getContext().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE );
						if(clipMng.hasPrimaryClip()){
							android.content.ClipData clipData = clipMng.getPrimaryClip();
							android.content.ClipData.Item item =clipData.getItemAt(0);
							if(item.getText() != null){
								String text = item.getText().toString();
								if(text.contains("Game Rules : ")){
									debugData.setText(text);
								}
							}
						}
					} catch (Exception e) {
						Log.e("PreGameDialog", "Cannot paste data", e);
					}
				}
				
			} else{
				findViewById(R.id.debugRow).setVisibility(View.GONE);
				findViewById(R.id.moreRulesLink).setVisibility(View.VISIBLE);
				
				findViewById(R.id.numOpponentsRow).setVisibility(View.VISIBLE);
				
				findViewById(R.id.numRoundRow).setVisibility(View.VISIBLE);
				findViewById(R.id.pointModeRow).setVisibility(View.VISIBLE);
				findViewById(R.id.showGameRules).setVisibility(View.VISIBLE);
				
				Spinner pointMode = (Spinner) findViewById(R.id.pointMode);
				// Poker forces opponents to position 0 (3 opponents) and point mode to position 2,
				// disabling both. The current point mode is remembered so it can be restored
				// later.
				if(position == 1){
					// Poker
					findViewById(R.id.numOpponents).setEnabled(false);
					((Spinner) findViewById(R.id.numOpponents)).setSelection(0);
					
					savedPointMode = pointMode.getSelectedItemPosition();
					pointMode.setSelection(2);
					pointMode.setEnabled(false);
				} else{
					pointMode.setEnabled(true);
					// When leaving poker, the point mode chosen before poker is restored; -1 means
					// poker was never selected.
					if(savedPointMode != -1){
						pointMode.setSelection(savedPointMode);
					}
					
					findViewById(R.id.numOpponents).setEnabled(true);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// empty
	}

	private void saveSettings() {
		final Spinner gameType = (Spinner) findViewById(R.id.gameType);
		// Do not save debug mode
      if (gameType.getSelectedItemPosition() == 2) {
			return;
		}

		Spinner pointMode = (Spinner) findViewById(R.id.pointMode);
		Spinner numOpponents = (Spinner) findViewById(R.id.numOpponents);
		

		int gamePosition = gameType.getSelectedItemPosition();
		int opponents = numOpponents.getSelectedItemPosition() + 3;

		int numRounds;
		try {
			numRounds = Math.max(5, Integer.valueOf(
					((EditText) findViewById(R.id.numRound)).getText()
							.toString()).intValue());
		} catch (Exception e) {
			numRounds = 15;
		}

		// The card count is read and written back unchanged, except that a value that does not
		// parse is rewritten as "54".
		int numCards;
		try {
			numCards = Integer.parseInt(prefs.getString(
					"ruleNumCards", "54"));
		} catch (Exception e) {
			numCards = 54;
			Log.e("PreGameDialog", "Cannot get numcards", e);
		}
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("ruleNumCards", Integer.toString(numCards));
		edit.putInt("gameTypePref_", gamePosition);
		// Point mode and opponents are only stored for the classic type, so the values forced by
		// poker do not overwrite the user's own choices.
		if(gamePosition <= 0){
			edit.putInt("pointModePref_", pointMode.getSelectedItemPosition());
		}
		if(gamePosition <= 0){
			edit.putInt("numOpponents", opponents);
		}
		// The rounds value is stored after clamping, so "3" is saved as "5".
		edit.putString("ruleNumRounds", Integer.toString(numRounds));
		// commit() writes synchronously, so the values are on disk before the caller continues.
		edit.commit();
	}
	
	// TextWatcher
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// empty
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// empty
	}
	@Override
	public void afterTextChanged(Editable s) {
		// empty
	}
	
	
}
