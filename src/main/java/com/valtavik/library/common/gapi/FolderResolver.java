/*
 * Takes the root folder from the previous task and queries it for the app folder by title. It then
 * passes the query result together with that root to the next step, which can create the folder
 * there.
 */
package com.valtavik.library.common.gapi;

import android.app.Activity;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Looks for the APP_FOLDER folder in the given (root) folder; FolderLookupContinuation takes the
 * result, or creates the folder when createIfMissing.
 */
final class FolderResolver implements Continuation<DriveFolder, Task<DriveFolder>> {
	final GDriveAdapter adapter;
	final boolean createIfMissing;
	/**
	 * Stored for later steps; then() itself does not read it.
	 */
	final Activity activity;

	FolderResolver(GDriveAdapter adapter, boolean createIfMissing, Activity activity) {
		this.adapter = adapter;
		this.createIfMissing = createIfMissing;
		this.activity = activity;
	}

	@Override
	public Task<DriveFolder> then(Task<DriveFolder> task) {
		// Kept in a local because FolderLookupContinuation receives it alongside the query result.
		DriveFolder root = task.getResult();
		Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, GDriveAdapter.APP_FOLDER)).build();
		return adapter.resourceClient.queryChildren(root, query).continueWithTask(new FolderLookupContinuation(this, root));
	}
}
