// Stand-in for Google Drive API com.google.android.gms.drive.DriveFolder (compile-level).
package com.google.android.gms.drive;

public interface DriveFolder {
	String MIME_TYPE = "application/vnd.google-apps.folder";
}
