// Stand-in for Google Drive API com.google.android.gms.drive.MetadataBuffer (compile-level).
package com.google.android.gms.drive;

public interface MetadataBuffer {
	int getCount();

	Metadata get(int index);

	void release();
}
