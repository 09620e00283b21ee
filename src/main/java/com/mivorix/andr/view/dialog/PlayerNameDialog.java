/*
 * Lets the user rename one player seat. show() fills a single-line EditText with the player's
 * current name. On OK, non-empty text is stored in the default shared preferences under that
 * seat's key, and the score panel is asked to refresh that seat. The controller and the panel are
 * held weakly: show() does nothing if the controller is gone, and the refresh is skipped if the
 * panel is gone.
 */
package com.mivorix.andr.view.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.mivorix.andr.R;
import com.mivorix.andr.async.PlayerLabels;
import com.mivorix.andr.view.PresScorePanel;

import java.lang.ref.WeakReference;

public final class PlayerNameDialog extends ModalDialog {

	private WeakReference<PresidentPlayerCtrl2> controller;
	private WeakReference<PresScorePanel> panel;
	/**
	 * Seat index in the range 0 to 6; getPlayerNameKey turns it into a preference key.
	 */
	private int playerIndex;
	private EditText nameInput;
	
	public PlayerNameDialog(Context context, PresScorePanel scorePanel, PresidentPlayerCtrl2 ctrl, int index) {
		super(context, ViewUtils.getPrimaryThemeId());
		this.controller = new WeakReference<PresidentPlayerCtrl2>(ctrl);
		this.panel = new WeakReference<PresScorePanel>(scorePanel);
		this.playerIndex = index;
	}

	@Override
	public void show() {
		
		PresidentPlayerCtrl2 ctrl = controller.get();
		if(ctrl == null){
			return;
		}
		
		// Bots and human players get different prompt texts.
		setMessage(ctrl.isAi() ? R.string.setBotName : R.string.setPlayerName);
		prepareContent();
		
		nameInput = new EditText(getContext());
		// We only want the user to input one line
		nameInput.setSingleLine(true);
		prepareContent();
		setCustomView(nameInput);
		nameInput.setText(PlayerLabels.getPlayerName(getContext(), ctrl ));
		
		setPositiveButton(android.R.string.ok, null);
		// Touching outside the dialog does not close it, so an accidental tap does not lose the
		// edit.
		setCanceledOnTouchOutside(false);
		
		// Select everything so the user can just type without removing the previous text first
        nameInput.selectAll();
        
        // Request the focus so the keyboard is shown directly
        nameInput.requestFocus();

        
		super.show();
	}

	@Override
	protected void onPositiveClick(View anchor) {

		String stringValue = nameInput.getText().toString();
		// Empty input stores nothing and leaves the old name, but the dialog is still dismissed
		// below.
		if (stringValue != null && ! "".equals(stringValue)) {
			String playerNameKey = getPlayerNameKey(playerIndex);
			// An index outside 0 to 6 has no key, so nothing is saved.
			if (playerNameKey != null) {
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
						getContext()).edit();
				edit.putString(playerNameKey, stringValue);
				edit.apply();
				PresScorePanel scorePanel = panel.get();
				if (scorePanel != null) {
					// apply() updates the in-memory preferences at once, so the panel already
					// reads the new name even before the disk write finishes.
					scorePanel.renamePlayer(playerIndex);
				}
			}
		}
		dismiss();

	}

	/**
	 * Maps a seat index to its preference key. For example, 2 gives "Player3Name". Anything
	 * outside 0 to 6 gives null.
	 */
	private static String getPlayerNameKey(int index) {
		switch (index) {
		case 0:
			return "Player1Name";
		case 1:
			return "Player2Name";
		case 2:
			return "Player3Name";
		case 3:
			return "Player4Name";
		case 4:
			return "Player5Name";
		case 5:
			return "Player6Name";
		case 6:
			return "Player7Name";
		default:
			return null;
		}
	}
	
	

}
