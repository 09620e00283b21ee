package com.valtavik.library;

import com.valtavik.library.common.gapi.GDriveAdapter;

/**
 * Callbacks of the activities that host Google Drive actions (request codes of GDriveAdapter).
 */
public interface ActivityCallbacks {

	/** Registers the adapter that handles the activity result of the given request code. */
	void registerRequest(int reqId, GDriveAdapter handler);

	/** Cancels the request registered under the given code, if any. */
	void cancelRequest(int reqId);

	/** Called once a Drive action of the given request code has finished: its request is done. */
	default void onGDriveActionDone(int requestCode) {
		cancelRequest(requestCode);
	}
}
