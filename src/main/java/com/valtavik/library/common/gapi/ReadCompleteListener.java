package com.valtavik.library.common.gapi;

/**
 * Ends a Drive read on the UI thread (see DriveActionListener).
 */
final class ReadCompleteListener extends DriveActionListener {
	ReadCompleteListener(GDriveAdapter adapter, boolean silent) {
		super(adapter, silent, "read", -10);
	}
}
