/*
 * Confirmation shown at round end that asks whether the round just played should replace the
 * previous round's scores. show marks the game finished, simulates the round for the human player
 * and compares it with the last recorded round. It then writes the human's old and new role or
 * place and score into the message. The buttons end the round with or without replacement and post
 * game message 9.
 */
package com.mivorix.andr.view.dialog;

import android.content.Context;
import android.view.View;

import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.PresidentPointManager;
import com.valtavik.president.model.PresidentGameContext;
import com.valtavik.president.model.PresidentGameRound;
import com.mivorix.andr.R;
import com.mivorix.andr.async.PlayerLabels;
import com.mivorix.andr.view.PresidentGameView;

import java.lang.ref.WeakReference;

public final class RoundScoreDialog extends ModalDialog {
	
	WeakReference<PresidentGameView> ref;

	public RoundScoreDialog(Context context, PresidentGameView game) {
		super(context, ViewUtils.getPrimaryThemeId());
		this.ref = new WeakReference<PresidentGameView>(game);
	}

	@Override
	public final void show() {
		PresidentGameView game = ref.get();
		if (game != null) {
			// Marks the game finished before the round is simulated.
			game.getGameCtrl().getGameContext().setCurrentState(PresidentGameContext.STATE_FINISHED);
			StringBuilder sb = new StringBuilder(100);
			PresidentPointManager manager = game.getGameCtrl().getPointManager();
			PresidentGameContext ctx = game.getGameCtrl().getGameContext();
			PresidentGameRound simulated = manager.simulateRound(ctx, game.getHumanPlayer());
			// With no recorded round, the simulated round is used for both sides, so the old and
			// new values match.
			PresidentGameRound last = manager.getGameRoundList().isEmpty() ? simulated : (PresidentGameRound) manager.getGameRoundList().getLast();
			// indexOf returns -1 if the human is not in an order, which makes ordinalLabel receive
			// 0 and use the generic label.
			int oldPos = last.getPlayerOrder().indexOf(game.getHumanPlayer());
			int newPos = simulated.getPlayerOrder().indexOf(game.getHumanPlayer());
			int mode = ctx.getGameRules().getWinType();
			// Win type 0 compares roles by position and player count; any other type compares
			// places and scores.
			if (mode == 0) {
				// Classic mode
				int playerCount = game.getGameCtrl().getCtrlList().size();
				sb.append(getContext().getString(R.string.replacescoreClassic, PlayerLabels.getRoleLabel(getContext(), oldPos, playerCount),
						PlayerLabels.getRoleLabel(getContext(), newPos, playerCount)));
			} else {
				int oldScore = last.getScore(game.getHumanPlayer());
				int newScore = simulated.getScore(game.getHumanPlayer());
				sb.append(getContext().getString(R.string.replacescore, ordinalLabel(oldPos + 1), String.format("%d", oldScore), ordinalLabel(newPos + 1),
						String.format("%d", newScore)));
			}

			// The extra warning is appended only when the shouldUseGoogleAccount preference is
			// set.
			if (game.getActivity().getBooleanPref("shouldUseGoogleAccount", false)) {
				sb.append("\n");
				sb.append(getContext().getString(R.string.replacescoreWarn));
			}
			this.setMessage(sb);
			this.setPositiveButton(getContext().getText(R.string.yes));
			this.setNegativeButton(getContext().getText(R.string.no));

			// Not cancelable, so the player has to pick one of the two buttons.
			this.setCancelable(false);
			super.show();
		}
	}

	/**
	 * Positions 1 to 3 have fixed words; any other value, e.g. 4, is formatted into the otherPos
	 * string.
	 */
	private CharSequence ordinalLabel(int pos) {
		switch (pos) {
		case 1:
			return getContext().getText(R.string.first);
		case 2:
			return getContext().getText(R.string.second);
		case 3:
			return getContext().getText(R.string.third);
		default:
			return getContext().getString(R.string.otherPos, String.format("%d", pos));
		}
	}

	@Override
	protected final void onPositiveClick(View anchor) {
		PresidentGameView game = ref.get();
		if (game != null) {
			// Removes the last recorded round before endRound(true), so the new round takes its
			// place.
			game.getGameCtrl().getPointManager().undoLastRound();
			applyChoice(game, true);
		}
		this.dismiss();
	}

	private static void applyChoice(PresidentGameView game, boolean replaceScores) {
		game.getGameCtrl().endRound(replaceScores);
		// Posts message 9 with -1 and no delay after either choice.
		game.sendGameMessageDelayed(9, -1, 0L);
	}

	@Override
	protected final void onNegativeClick(View anchor) {
		PresidentGameView game = ref.get();
		if (game != null) {
			applyChoice(game, false);
		}
		// The negative choice closes with cancel, while the positive one uses dismiss.
		this.cancel();
	}
}
