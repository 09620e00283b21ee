/*
 * Turns a resolved Drive folder into a listing of all its children, built from an empty query, and
 * passes that listing on to DeleteAllContinuation.
 */
package com.valtavik.library.common.gapi;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Lists every file of the folder and deletes them (DeleteAllContinuation).
 */
final class DeleteAllResolver implements Continuation<DriveFolder, Task<Void>> {
	final GDriveAdapter adapter;

	DeleteAllResolver(GDriveAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public Task<Void> then(Task<DriveFolder> task) {
		// getResult throws if the folder step failed, which fails this chain too.
		return adapter.resourceClient.queryChildren(task.getResult(), new Query.Builder().build()).continueWithTask(new DeleteAllContinuation(this));
	}
}
