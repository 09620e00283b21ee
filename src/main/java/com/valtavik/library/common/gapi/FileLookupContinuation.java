/*
 * Picks the file to read from a Drive metadata query. Every match is logged, and the first match
 * is opened through the adapter's readFile. An empty result becomes a failed task carrying
 * GdriveException -12. The MetadataBuffer is released in every case once the returned task has
 * been created.
 */
package com.valtavik.library.common.gapi;

import android.util.Log;

import com.valtavik.library.common.gdrive.GdriveException;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A Continuation which receive the gdrive retrieve task and lookup for a query
 * looking for a file on google drive.
 */
final class FileLookupContinuation implements Continuation {

    final FileResolver resolver;

    FileLookupContinuation(FileResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public final Task then(Task task) {
        return resolveFile(task);
    }

    private Task<Void> resolveFile(Task<MetadataBuffer> task) {
        MetadataBuffer metadatas = task.getResult();
        try {
            for (int i = 0; i < metadatas.getCount(); i++) {
                Metadata file = metadatas.get(i);
                Log.d(GDriveAdapter.TAG, ">>> File " + file.getOriginalFilename()
                        + " (" + file.getTitle() + ") exists on drive (Size : "
                        + file.getFileSize() + ")");
            }

            // When there are several matches, only index 0 is read and the other entries are just
            // logged.
            if (metadatas.getCount() > 0) {
                // Use the first result
                Metadata saveFileMetadata = metadatas.get(0);
                Log.d(GDriveAdapter.TAG, ">>> File " + saveFileMetadata.getOriginalFilename()
                        + " exists on drive (Size : " + saveFileMetadata.getFileSize() + ")");
                // Reading file on drive
                return resolver.adapter.readFile(saveFileMetadata.getDriveId().asDriveFile());

            } else {
                Log.d(GDriveAdapter.TAG, ">>> File "
                        + resolver.adapter.fileName
                        + " does not exist on drive");
                // -12 is the code that GDriveAdapter.showError maps to the file-not-found message.
                return Tasks.forException(new GdriveException(
                        -12));
            }
        } finally {
            // This runs after readFile has been called, so the DriveId that readFile needs is
            // taken from the metadata before the buffer is released.
            metadatas.release();
        }
    }
}
