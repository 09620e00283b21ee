package com.valtavik.library.common.gapi;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed Drive read; it runs off the UI thread, the complete listener shows the error.
 */
final class ReadFailureListener implements OnFailureListener {
	final GDriveAdapter adapter;

	ReadFailureListener(GDriveAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onFailure(Exception ex) {
		Log.e(GDriveAdapter.TAG, ">>> Drive read failed (request " + adapter.requestCode + ")", ex);
	}
}
