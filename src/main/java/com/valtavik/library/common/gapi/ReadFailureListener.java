package com.valtavik.library.common.gapi;

/**
 * Logs a failed Drive read; the complete listener shows the error (see DriveActionListener).
 */
final class ReadFailureListener extends DriveActionListener {
	ReadFailureListener(GDriveAdapter adapter) {
		super(adapter, false, "read", -10);
	}
}
