/*
 * Dialog button handler that runs the given action and then cancels the dialog, so the dialog
 * stays open only if the action throws.
 */
package com.mivorix.andr.prefs;

import android.view.View;

import com.valtavik.library.view.ModalDialog;

final class ConfirmClickListener implements View.OnClickListener {
	final Runnable action;
	final ModalDialog dialog;

	ConfirmClickListener(Runnable action, ModalDialog dialog) {
		this.action = action;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		action.run();
		dialog.cancel();
	}
}
