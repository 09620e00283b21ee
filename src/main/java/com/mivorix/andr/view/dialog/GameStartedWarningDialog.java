/*
 * Shows a yes/no warning with a "don't show again" checkbox before opening the menu dialog. Both
 * buttons close the dialog through cancel(), so onCancel is the one place where the checkbox is
 * read and the "warnOnStartDialog" preference is cleared. The positive button also opens the menu
 * dialog on the activity. The activity is held through a weak reference, so every use checks it
 * for null first.
 */
package com.mivorix.andr.view.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;

import java.lang.ref.WeakReference;

@SuppressLint("CommitPrefEdits")
public final class GameStartedWarningDialog extends ModalDialog implements DialogInterface.OnCancelListener, View.OnClickListener{

	private CheckBox neverShowAgainBox;
	/**
	 * Held weakly so the dialog does not keep the activity alive.
	 */
	private WeakReference<PresidentActivity> activityRef;
	
	public GameStartedWarningDialog(PresidentActivity context) {
		super(context, ViewUtils.getPrimaryThemeId(), true);
		this.activityRef = new WeakReference<PresidentActivity>(context);
	}

	@Override
	public void show() {
		setMessage(getContext().getString(R.string.warnGameAlreadyStarted));
		this.neverShowAgainBox = new CheckBox(getContext());
		neverShowAgainBox.setText(R.string.shouldNotShow);
		setCustomView(neverShowAgainBox);
		setPositiveButton(R.string.yes, null);
		setNegativeButton(R.string.no, null);
		setOnCancelListener(this);
		super.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		ViewUtils.clearDialogListeners(dialog);
		PresidentActivity activity = activityRef.get();
		// The checkbox is only created in show(), so the null check covers a cancel that happens
		// before show().
		if(activity != null && neverShowAgainBox != null && neverShowAgainBox.isChecked()){
			SharedPreferences.Editor edit = activity.getPreferences().edit();
			edit.putBoolean("warnOnStartDialog", false);
			edit.apply();
		}
	}

	@Override
	protected void onPositiveClick(View arg0) {
		// cancel() is used rather than dismiss() so that onCancel runs and the checkbox choice is
		// saved whichever button is pressed.
		cancel();
		PresidentActivity activity = activityRef.get();
		if(activity != null){
			activity.showMenuDialog();
		}
	}

	@Override
	protected void onNegativeClick(View v) {
		cancel();
	}
	
	

}
