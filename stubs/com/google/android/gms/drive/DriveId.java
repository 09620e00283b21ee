// Stand-in for Google Drive API com.google.android.gms.drive.DriveId (compile-level).
package com.google.android.gms.drive;

public interface DriveId {
	DriveFile asDriveFile();

	DriveFolder asDriveFolder();
}
