/*
 * Dialog button handler that only cancels the modal dialog it was built with, used here as the No
 * button.
 */
package com.mivorix.andr.prefs;

import android.view.View;

import com.valtavik.library.view.ModalDialog;

final class CancelClickListener implements View.OnClickListener {
	final ModalDialog dialog;

	CancelClickListener(ModalDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.cancel();
	}
}
