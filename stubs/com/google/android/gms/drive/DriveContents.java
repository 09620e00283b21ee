// Stand-in for Google Drive API com.google.android.gms.drive.DriveContents (compile-level).
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.io.OutputStream;

public interface DriveContents {
	InputStream getInputStream();

	ParcelFileDescriptor getParcelFileDescriptor();

	OutputStream getOutputStream();
}
