package com.valtavik.library.common.gapi;

import android.util.Log;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.gdrive.GdriveException;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;

/**
 * A Continuation which receive the gdrive retrieve task and lookup for a query
 * looking for the app folder on google drive.
 */
final class FolderLookupContinuation implements Continuation {

    final FolderResolver resolver;

    final DriveFolder folder;

    FolderLookupContinuation(FolderResolver resolver, DriveFolder folder) {
        this.resolver = resolver;
        this.folder = folder;
    }

    @Override
    public final Task then(Task task) {
        return resolveFolder(task);
    }

    /**
     * Only the first query result is checked. If that result is not a folder, the folder counts as
     * missing even when a later result is one.
     */
    private Task<DriveFolder> resolveFolder(Task<MetadataBuffer> task) {

        MetadataBuffer metadatas = task.getResult();
        try {
            if (metadatas.getCount() > 0) {
                // Check that the first result is a folder
                Metadata folderMetadata = metadatas.get(0);
                // The MIME type is compared against DriveFolder.MIME_TYPE, so only a folder is
                // accepted.
                String mimeType = folderMetadata.getMimeType();
                if (DriveFolder.MIME_TYPE.equals(mimeType)) {
                    Log.d(GDriveAdapter.TAG, ">>> Folder "
                            + folderMetadata.getTitle()
                            + " founds on drive");
                    return Tasks.forResult(folderMetadata.getDriveId().asDriveFolder());
                }
            }
            // Does not exists, create it ?
            if (!resolver.createIfMissing) {
                Log.d(GDriveAdapter.TAG, ">>> Folder "
                        + GDriveAdapter.APP_FOLDER + " does not exist on drive");
                return Tasks.forException(new GdriveException(
                        -12));
            }
            // Create it
            Log.d(GDriveAdapter.TAG, ">>> Create new Folder "
                    + GDriveAdapter.APP_FOLDER);
            // Mark the folder with the app's custom property
            CustomPropertyKey customPropertyKey = new CustomPropertyKey(
                    GDriveAdapter.CUSTOM_PROPERTY_KEY, CustomPropertyKey.PRIVATE);

            // The new folder gets APP_FOLDER as title, a description naming the app, and the
            // private custom property.
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setDescription(
                            "Should not delete. Used to save app "
                                    + ActionUtils.getAppName(resolver.activity)
                                    + " data")
                    .setTitle(GDriveAdapter.APP_FOLDER)
                    .setCustomProperty(customPropertyKey, GDriveAdapter.CUSTOM_PROPERTY_VALUE)
                    .setLastViewedByMeDate(new Date())
                    .build();
            // The folder is created inside the folder passed to the constructor.
            return resolver.adapter.resourceClient.createFolder(folder,
                    changeSet);

        } finally {
            // The buffer is released on every path, including the early returns, so any result
            // must be taken out before this runs.
            metadatas.release();
        }
    }

}
