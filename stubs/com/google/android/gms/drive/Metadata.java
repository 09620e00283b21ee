// Stand-in for Google Drive API com.google.android.gms.drive.Metadata (compile-level, letter names as called).
package com.google.android.gms.drive;

public interface Metadata {
	/** file size */
	long b();

	/** original file name */
	String c();

	/** title */
	String d();

	DriveId getDriveId();

	/** the value of a metadata field */
	Object a(String field);
}
