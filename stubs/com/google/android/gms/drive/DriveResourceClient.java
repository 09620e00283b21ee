// Stand-in for Google Drive API com.google.android.gms.drive.DriveResourceClient: compile-level; every call fails as unavailable.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DriveResourceClient {
	DriveResourceClient() {
	}

	/**
	 * Every method ignores its arguments and returns this failed task, where the library would run
	 * the Drive request.
	 */
	private static <T> Task<T> unavailable() {
		return Tasks.forException(new UnsupportedOperationException("Drive is not available"));
	}

	public Task<DriveFolder> getAppFolder() {
		return unavailable();
	}

	public Task<DriveFolder> getRootFolder() {
		return unavailable();
	}

	public Task<DriveContents> openFile(DriveFile file, int mode) {
		return unavailable();
	}

	public Task<Void> discardContents(DriveContents contents) {
		return unavailable();
	}

	public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet) {
		return unavailable();
	}

	public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
		return unavailable();
	}

	public Task<Void> delete(DriveFile file) {
		return unavailable();
	}

	public Task<MetadataBuffer> queryChildren(DriveFolder folder, Query query) {
		return unavailable();
	}

	public Task<DriveFolder> createFolder(DriveFolder parent, MetadataChangeSet changeSet) {
		return unavailable();
	}
}
