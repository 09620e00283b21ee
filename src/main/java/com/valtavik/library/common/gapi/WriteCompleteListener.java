package com.valtavik.library.common.gapi;

/**
 * Ends a Drive write on the UI thread (see DriveActionListener).
 */
final class WriteCompleteListener extends DriveActionListener {
	WriteCompleteListener(GDriveAdapter adapter, boolean silent) {
		super(adapter, silent, "write", -26);
	}
}
