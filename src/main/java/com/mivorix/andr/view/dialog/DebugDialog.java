/*
 * Debug panel shown over the game, with a checkbox that stores the debugOpponents preference and a
 * button that toggles the revolution state of the running game. The game is held weakly. The
 * onClose runnable runs after the close button dismisses the dialog and lets the caller react,
 * such as by showing a menu again.
 */
package com.mivorix.andr.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.valtavik.library.view.ViewUtils;
import com.mivorix.andr.R;
import com.mivorix.andr.view.PresidentGameView;

import java.lang.ref.WeakReference;

public final class DebugDialog extends Dialog implements OnClickListener, OnCheckedChangeListener {
	private CheckBox opponentsHand;
	private Button revolution;

	private Runnable onClose;
	private WeakReference<PresidentGameView> ref;

	public DebugDialog(Context context, PresidentGameView game, Runnable onClose) {
		super(context, ViewUtils.getPrimaryThemeId());
		// Makes the theme background nearly opaque, 240 of 255.
		this.getWindow().getDecorView().getBackground().setAlpha(240);

		this.onClose = onClose;
		this.ref =new WeakReference<PresidentGameView>(game);
		this.setContentView(R.layout.ingame_dialog_debug);

		Button b = (Button) findViewById(R.id.debugCloseButton);
		b.setOnClickListener(this);

		opponentsHand = (CheckBox) findViewById(R.id.debugOpponentsHand);
		// The constructor uses game directly, so it must be non-null here even though later
		// callbacks tolerate its loss.
		opponentsHand.setChecked(game.getActivity().getBooleanPref("debugOpponents", false));
		opponentsHand.setOnCheckedChangeListener(this);
		
		bindRevolution(game);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.debugCloseButton) {
			this.dismiss();
			// onClose runs only from the close button; a back press or cancel closes the dialog
			// without running it.
			if (onClose != null) {
				this.onClose.run();
			}
		} else if (id == R.id.revolutionButton) {
			PresidentGameView game = ref.get();
			if(game!=null) {
				// After the toggle, the label is rebound so it names the next action, and the game
				// view then refreshes its revolution display.
				game.getGameCtrl().toggleRevolution(null);
				bindRevolution(game);
				game.updateRevolutionView();
				game.showRevolution();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PresidentGameView game = ref.get();
		if(game!=null) {
			game.getActivity().setBooleanPref("debugOpponents", isChecked);
		}
	}

	private void bindRevolution(PresidentGameView game) {
		// When the rules disallow revolutions the button is hidden and gets no listener, so the
		// revolution branch of onClick cannot fire.
		if (game.getGameCtrl().getGameRules().isAllowRevolution()) {
			revolution = (Button) findViewById(R.id.revolutionButton);
			revolution.setOnClickListener(this);
			// The label offers a counter-revolution while a revolution is active, and a revolution
			// otherwise.
			if (game.getGameCtrl().getGameContext().isUnderRevolution()) {
				revolution.setText(R.string.debug_dialog_launch_counter_revolution);
			} else {
				revolution.setText(R.string.debug_dialog_launch_revolution);
			}
		} else {
			findViewById(R.id.revolutionButton).setVisibility(View.GONE);
		}
	}

	@Override
	public final void cancel() {
		// Swallows IllegalArgumentException from a detached window and logs it, as dismiss below
		// does.
		try {
			super.cancel();
		} catch (IllegalArgumentException exc) {
			Log.e("PresidentDebugDialog", "Cannot close debug dialog", exc);
		}
	}

	@Override
	public final void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException exc) {
			Log.e("PresidentDebugDialog", "Cannot close debug dialog", exc);
		}
	}
}
