/*
 * Shows a non-cancelable yes/no dialog about using the Google account. show() sets the title,
 * message and buttons before displaying it. Each button's handler records the choice in two
 * boolean preferences and then cancels the dialog, and only a positive answer runs onConfirm.
 */
package com.valtavik.library.common.gapi.dialog;

import android.view.View;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.common.ResourceIds;
import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * Customizes an existing {@link ModalDialog} to ask the user whether the Google
 * account should be used. The answer is stored in the activity's preferences
 * under "askShouldUseGoogleAccount" and "shouldUseGoogleAccount".
 */
public final class GoogleAccountDialog extends ModalDialog {
	private Runnable onConfirm;
	/**
	 * Held weakly so an open dialog does not keep the activity alive; if the activity has been
	 * collected, either button just cancels without saving anything.
	 */
	private WeakReference<AbstractGameActivity> activityRef2;

	public GoogleAccountDialog(AbstractGameActivity activity, Runnable onConfirm) {
		super(activity, ViewUtils.getSecondaryThemeId());
		activityRef2 = new WeakReference<>(activity);
		this.onConfirm = onConfirm;
	}

	@Override
	public void show() {
		getLayoutResId();
		setTitle(ResourceIds.string.googleAccountTitle);

		setMessage(ResourceIds.string.googleAccountMessage);

		setCancelable(false);
		setNegativeButton(ResourceIds.string.dialogNegativeLabel, null);
		setPositiveButton(ResourceIds.string.dialogPositiveLabel, null);

		setCancelable(false);
		super.show();
	}

	@Override
	protected void onPositiveClick(View view) {
		// Clearing the dialog and button listeners first means the cancel() below fires no cancel
		// or dismiss listener, which the negative path does not do.
		ViewUtils.clearDialogListeners(this);
		AbstractGameActivity activity = activityRef2.get();
		if (activity != null) {
			activity.setBooleanPref("askShouldUseGoogleAccount", false);
			activity.setBooleanPref("shouldUseGoogleAccount", true);

			if (onConfirm != null) {
				onConfirm.run();
			}
		}
		cancel();
	}

	@Override
	protected void onNegativeClick(View view) {
		AbstractGameActivity activity = activityRef2.get();
		if (activity != null) {
			activity.setBooleanPref("askShouldUseGoogleAccount", false);
			activity.setBooleanPref("shouldUseGoogleAccount", false);
		}
		cancel();
	}
}
