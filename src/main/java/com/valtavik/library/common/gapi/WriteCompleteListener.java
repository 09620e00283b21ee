package com.valtavik.library.common.gapi;

import android.app.Activity;
import android.util.Log;

import com.valtavik.library.ActivityCallbacks;
import com.valtavik.library.common.gdrive.GdriveException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Ends a Drive write on the UI thread: shows its error unless the sign-in was cancelled, then tells
 * the activity that the action is done.
 */
final class WriteCompleteListener implements OnCompleteListener<Void> {
	final GDriveAdapter adapter;
	final boolean silent;

	WriteCompleteListener(GDriveAdapter adapter, boolean silent) {
		this.adapter = adapter;
		this.silent = silent;
	}

	@Override
	public void onComplete(Task<Void> task) {
		Log.d(GDriveAdapter.TAG, ">>> G.DRIVE write completed : " + task.isSuccessful());
		Activity activity = adapter.getActivity();
		if (activity == null) {
			return;
		}
		if (!task.isSuccessful() && !GDriveAdapter.isAuthCancelled(task.getException())) {
			Exception ex = task.getException();
			adapter.showError(ex instanceof GdriveException ? ((GdriveException) ex).getErrorCode() : -26, null, silent);
		}
		if (activity instanceof ActivityCallbacks) {
			((ActivityCallbacks) activity).onGDriveActionDone(adapter.requestCode);
		}
	}
}
