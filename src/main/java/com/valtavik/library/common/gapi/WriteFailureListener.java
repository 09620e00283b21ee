package com.valtavik.library.common.gapi;

/**
 * Logs a failed Drive write; the complete listener shows the error (see DriveActionListener).
 */
final class WriteFailureListener extends DriveActionListener {
	WriteFailureListener(GDriveAdapter adapter) {
		super(adapter, false, "write", -26);
	}
}
