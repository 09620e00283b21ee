/*
 * Runs as a continuation on the task that yields the target Drive folder, chaining onto it through
 * continueWithTask. The Task<Void> it returns is the write's own task, so the write's completion
 * or failure reaches whoever waits on the folder chain.
 */
package com.valtavik.library.common.gapi;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Looks for the adapter's file in the folder, then overwrites or creates it (WriteLookupContinuation).
 */
final class WriteResolver implements Continuation<DriveFolder, Task<Void>> {
	final GDriveAdapter adapter;

	WriteResolver(GDriveAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Task<Void> then(Task<DriveFolder> task) {
		// getResult rethrows a failed folder task's error, and an exception thrown from a
		// continuation fails the returned task, so no query runs without a folder.
		DriveFolder folder = task.getResult();
		Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, adapter.fileName)).build();
		// The folder is passed along with the query result so that a create can target the same
		// folder.
		return adapter.resourceClient.queryChildren(folder, query).continueWithTask(new WriteLookupContinuation(this, folder));
	}
}
