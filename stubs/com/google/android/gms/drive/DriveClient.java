// Stand-in for Google Drive API com.google.android.gms.drive.DriveClient: compile-level; every call fails as unavailable.
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DriveClient {
	DriveClient() {
	}

	public Task<Void> requestSync() {
		return Tasks.forException(new UnsupportedOperationException("Drive is not available"));
	}
}
