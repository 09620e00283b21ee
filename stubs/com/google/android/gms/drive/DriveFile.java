// Stand-in for Google Drive API com.google.android.gms.drive.DriveFile (compile-level).
package com.google.android.gms.drive;

public interface DriveFile {
	int MODE_READ_ONLY = 268435456;
	int MODE_WRITE_ONLY = 536870912;

	DriveId getDriveId();
}
