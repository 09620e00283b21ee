package com.valtavik.library.common.gapi;

import android.app.Activity;
import android.util.Log;

import com.valtavik.library.ActivityCallbacks;
import com.valtavik.library.common.gdrive.GdriveException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * The end of a Drive read or write. As a failure listener it only logs, since it runs off the UI
 * thread; as a complete listener, on the UI thread, it shows the error unless the sign-in was
 * cancelled, then tells the activity that the action is done.
 */
abstract class DriveActionListener implements OnCompleteListener<Void>, OnFailureListener {
	final GDriveAdapter adapter;
	final boolean silent;
	private final String action;
	private final int errorCode;

	DriveActionListener(GDriveAdapter adapter, boolean silent, String action, int errorCode) {
		this.adapter = adapter;
		this.silent = silent;
		this.action = action;
		this.errorCode = errorCode;
	}

	@Override
	public void onFailure(Exception ex) {
		Log.e(GDriveAdapter.TAG, ">>> Drive " + action + " failed (request " + adapter.requestCode + ")", ex);
	}

	@Override
	public void onComplete(Task<Void> task) {
		Log.d(GDriveAdapter.TAG, ">>> G.DRIVE " + action + " completed : " + task.isSuccessful());
		Activity activity = adapter.getActivity();
		if (activity == null) {
			return;
		}
		if (!task.isSuccessful() && !GDriveAdapter.isAuthCancelled(task.getException())) {
			Exception ex = task.getException();
			adapter.showError(ex instanceof GdriveException ? ((GdriveException) ex).getErrorCode() : errorCode, null, silent);
		}
		if (activity instanceof ActivityCallbacks) {
			((ActivityCallbacks) activity).onGDriveActionDone(adapter.requestCode);
		}
	}
}
