/*
 * Turns the result of a Drive metadata query into deletions. The continuation is built with a
 * DeleteAllResolver and uses that resolver's adapter. For each entry in the MetadataBuffer it
 * starts GDriveAdapter.deleteFile, and it returns a single task that waits on all of those
 * deletions.
 */
package com.valtavik.library.common.gapi;

import android.util.Log;

import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A Continuation which receive the gdrive delete task and lookup for a query in
 * order to delete all files on google drive for the application.
 * 
 */
final class DeleteAllContinuation implements Continuation {

	final DeleteAllResolver resolver;

	DeleteAllContinuation(DeleteAllResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public final Task then(Task task) {
		return deleteAll(task);
	}

	/**
	 * Tasks.whenAll succeeds only when every deletion succeeds. An empty buffer yields a failed
	 * task holding a plain Exception, not a GdriveException.
	 */
	private Task<Void> deleteAll(Task<MetadataBuffer> task) {
		MetadataBuffer metadatas = task.getResult();
		try {
			if (metadatas.getCount() > 0) {
				int listCount = metadatas.getCount();
				List<Task<Void>> deletions = new ArrayList<Task<Void>>();
				for (int i = 0; i < listCount; i++) {
					Metadata file = metadatas.get(i);
					Log.d(GDriveAdapter.TAG, ">>> File " + file.getOriginalFilename()
							+ " exists on drive (Size : " + file.getFileSize() + ")");
					deletions.add(resolver.adapter.deleteFile(file));
				}
				return Tasks.whenAll(deletions);
			} else {
				return Tasks.forException(new Exception(">>> No files to delete"));
			}
		} finally {
			// The buffer is released only after each deleteFile call has read its entry's DriveId.
			metadatas.release();
		}
	}
}
