/*
 * Continues a folder lookup by searching that folder for children whose title equals
 * adapter.fileName, then hands the matches to FileLookupContinuation.
 */
package com.valtavik.library.common.gapi;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Looks for the adapter's file in the folder and reads it (FileLookupContinuation).
 */
final class FileResolver implements Continuation<DriveFolder, Task<Void>> {
	final GDriveAdapter adapter;

	FileResolver(GDriveAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Task<Void> then(Task<DriveFolder> task) {
		// The title match is exact, so a file with another title is not found, and several files
		// sharing the title can all match.
		Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, adapter.fileName)).build();
		return adapter.resourceClient.queryChildren(task.getResult(), query).continueWithTask(new FileLookupContinuation(this));
	}
}
