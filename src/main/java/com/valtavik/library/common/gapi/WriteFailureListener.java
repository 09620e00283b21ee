package com.valtavik.library.common.gapi;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed Drive write; it runs off the UI thread, the complete listener shows the error.
 */
final class WriteFailureListener implements OnFailureListener {
	final GDriveAdapter adapter;

	WriteFailureListener(GDriveAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onFailure(Exception ex) {
		Log.e(GDriveAdapter.TAG, ">>> Drive write failed (request " + adapter.requestCode + ")", ex);
	}
}
