/*
 * Concrete pause menu with Scores, optional Debug, Home and Continue rows. Two flags decide what
 * onDismiss does once the dialog closes: pendingReshow makes it show the menu again, and otherwise
 * a false userClosed resumes the game. Each row, key press or action sets these flags before
 * calling cancel. Rows are Runnables holding the dialog weakly.
 */
package com.mivorix.andr.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.mivorix.andr.R;
import com.mivorix.andr.view.PresidentGameView;

import java.lang.ref.WeakReference;

public final class PauseMenuDialog extends AbsPauseDialog implements OnKeyListener {
	/**
	 * True when closing leads somewhere else, so onDismiss must not resume the game; every
	 * buildContent resets it to false.
	 */
	private boolean userClosed;
	/**
	 * Set by continueGame; the next onDismiss consumes and clears it, then shows the menu again.
	 */
	private boolean pendingReshow;

	public PauseMenuDialog(Context context, PresidentGameView game) {
		super(context, game);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// A back key press marks the close as a resume; returning false lets the dialog's normal
		// back handling cancel it.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				userClosed = false;
			}
		}
		return false;
	}

	@Override
	protected final void buildContent(LinearLayout container) {
		userClosed = false;
		setOnKeyListener(this);
		addMenuItem(container, R.string.scores_menu, R.drawable.score_icon, new ScoresTask(this));
		// The Debug row appears only when the showDebugDialog preference is set.
		if (PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).getBoolean("showDebugDialog", false)) {
			addMenuItem(container, R.string.debug_menu, R.drawable.debug_icon, new DebugTask(this));
		}
		addMenuItem(container, R.string.goToHome, R.drawable.home_icon, new HomeTask(this));
		addMenuItem(container, R.string.continueGame, R.drawable.revert_icon, true, new ContinueTask(this));
	}

	@Override
	protected final PresidentGameView getGame() {
		return super.getGame();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Every cancel or dismiss ends here, because show registers this dialog as its own dismiss
		// listener.
		if (pendingReshow) {
			this.pendingReshow = false;
			// show rebuilds the whole content through showWithOffset.
			show();
		} else if (!userClosed && super.getGame() != null) {
			super.getGame().resumeGame(true);
		}
	}

	private static final class ScoresTask implements Runnable {
		private WeakReference<PauseMenuDialog> ref;

		public ScoresTask(PauseMenuDialog dialog) {
			ref = new WeakReference<PauseMenuDialog>(dialog);
		}

		@Override
		public final void run() {
			final PauseMenuDialog dialog = ref.get();
			if (dialog != null) {
				PresidentGameView game = dialog.getGame();
				if (game == null) {
					return;
				}
				// Set before cancel so onDismiss leaves the game paused while the round-end screen
				// is shown.
				dialog.userClosed = true;
				dialog.cancel();
				game.showRoundEnd(true, false);
			}
		}
	}

	private static final class HomeTask implements Runnable {
		private WeakReference<PauseMenuDialog> ref;

		public HomeTask(PauseMenuDialog dialog) {
			ref = new WeakReference<PauseMenuDialog>(dialog);
		}

		@Override
		public final void run() {
			final PauseMenuDialog dialog = ref.get();
			if (dialog != null) {
				dialog.goHome();
			}
		}
	}

	@Override
	protected final void onSettingsClick() {
		PresidentGameView game = super.getGame();
		if (game == null || game.getActivity() == null) {
			return;
		}
		// The dialog stays open; only the flag changes, so a later close does not resume the game.
		userClosed = true;
		
		game.getActivity().handleOptions(null);
	}

	public final void goHome() {
		PresidentGameView game = super.getGame();
		if (game == null || game.getActivity() == null) {
			return;
		}
		// Clears any pending reshow so the cancel below neither reopens the menu nor resumes play.
		this.pendingReshow = false;
		this.userClosed = true;

		game.getActivity().handleGoBack(null);

		this.cancel();
	}

	private static final class DebugTask implements Runnable {
		private WeakReference<PauseMenuDialog> ref;

		public DebugTask(PauseMenuDialog dialog) {
			ref = new WeakReference<PauseMenuDialog>(dialog);
		}

		@Override
		public final void run() {
			final PauseMenuDialog dialog = ref.get();
			if (dialog != null) {
				PresidentGameView game = dialog.getGame();
				if (game == null) {
					return;
				}
				dialog.userClosed = true;
				dialog.cancel();
				// ShowTask reopens this pause menu when the debug dialog's close button is used.
				new DebugDialog(game.getActivity(), game, new ShowTask(dialog)).show();
			}
		}

		private static final class ShowTask implements Runnable {
			private WeakReference<PauseMenuDialog> ref;

			public ShowTask(PauseMenuDialog dialog) {
				ref = new WeakReference<PauseMenuDialog>(dialog);
			}

			@Override
			public final void run() {
				PauseMenuDialog dialog = ref.get();
				if (dialog != null) {
					dialog.show();
				}
			}
		}
	}

	public final void continueGame() {
		if (super.getGame() == null) {
			return;
		}
		// With both flags set, the cancel leads onDismiss to show the menu again instead of
		// resuming.
		this.pendingReshow = true;
		this.userClosed = true;
		this.cancel();
	}

	/**
	 * With depth 4, the base adds a banner only on screens taller than 62dp × 5 = 310dp.
	 */
	@Override
	public final int getDepth() {
		return 4;
	}

	private static final class ContinueTask implements Runnable {
		private WeakReference<PauseMenuDialog> ref;

		public ContinueTask(PauseMenuDialog dialog) {
			ref = new WeakReference<PauseMenuDialog>(dialog);
		}

		@Override
		public final void run() {
			PauseMenuDialog dialog = ref.get();
			if (dialog != null) {
				// userClosed is false, so the cancel resumes the game through onDismiss.
				dialog.userClosed = false;
				dialog.cancel();
			}
		}
	}
}
