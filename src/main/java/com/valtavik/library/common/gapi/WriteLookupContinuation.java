package com.valtavik.library.common.gapi;

import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 *
 * A Continuation which receive the gdrive retrieve task and lookup for a query
 * looking for a file on google drive.
 *
 */
final class WriteLookupContinuation implements Continuation {

	final WriteResolver resolver;
	final DriveFolder folder;

	WriteLookupContinuation(WriteResolver resolver,
			DriveFolder folder) {
		this.resolver = resolver;
		this.folder = folder;
	}
	@Override
	public final Task then(Task task) {

		return resolveWrite(task);
	}


	private Task<Void> resolveWrite(Task<MetadataBuffer> task) {
		MetadataBuffer metadatas = task.getResult();
		try {
			// An existing match is overwritten. Otherwise createFile makes a new file named
			// fileName in folder and writes the content into it.
			if (metadatas.getCount() > 0) {
				// Use the first result
				Metadata saveFileMetadata = task
						.getResult().get(0);
				// Writing into the existing file on drive
				return resolver.adapter.writeFile(saveFileMetadata.getDriveId().asDriveFile());

			} else {
				// Try to create new file on Drive

				return resolver.adapter.createFile(folder,
						resolver.adapter.fileName);
			}
		} finally {
			// Released after the DriveFile has been taken from the first result.
			metadatas.release();
		}
	}
}
