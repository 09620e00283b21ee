// Stand-in for Google Drive API com.google.android.gms.drive.Metadata (compile-level).
package com.google.android.gms.drive;

public interface Metadata {
	long getFileSize();

	String getOriginalFilename();

	String getTitle();

	DriveId getDriveId();

	String getMimeType();
}
