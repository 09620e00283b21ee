/*
 * Wraps Google Sign-In and the Drive Android API for one activity. startSignIn stores an action
 * and launches the sign-in intent under this adapter's request code. On a successful result,
 * onActivityResult builds the Drive clients and runs that action. Reads, writes and cleaning chain
 * tasks through getFolder and resolver objects, which call back into readFile, writeFile,
 * createFile or deleteFile. Those steps read the fields fileName, content and dataHandler from the
 * adapter, so these fields need values before the action runs. Failures carry GdriveException
 * codes, and showError turns those codes into toast messages.
 */
package com.valtavik.library.common.gapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valtavik.library.ActivityCallbacks;
import com.valtavik.library.common.IOUtils;
import com.valtavik.library.common.Leveled;
import com.valtavik.library.common.Marker;
import com.valtavik.library.common.Ranked;
import com.valtavik.library.common.gdrive.GdriveException;
import com.valtavik.library.common.res.Messages;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

/**
 * A gDrive Adapter to be able to load or save files on GDrive.
 *
 */
final public class GDriveAdapter {

    static final String TAG = "GDriveAdapt";

    /**
     * Title that FolderLookupContinuation gives the folder it creates, and names in its logs, when
     * the useAppFolder preference is false.
     */
    final static String APP_FOLDER = "com.playnywhere";

    /**
     * These are the values startSignIn stores in action and the switch in onActivityResult
     * dispatches on. Any other value makes that switch do nothing.
     */
    private final static int ACTION_GDRIVE_CLEAN = 4;
    private final static int ACTION_GDRIVE_SYNC = 1;
    private final static int ACTION_GDRIVE_READ = 2;
    private final static int ACTION_GDRIVE_WRITE = 3;

    /**
     * Key of the private custom property set on every file createFile makes and on the folder
     * FolderLookupContinuation creates. With CustomPropertyKey.PRIVATE, the property is visible
     * only to the app that set it.
     */
    final static String CUSTOM_PROPERTY_KEY = "playnywhere";
    final static String CUSTOM_PROPERTY_VALUE = "true";

    /**
     * Held weakly so the adapter does not keep the activity alive. getActivity returns null once
     * the activity has been collected or after release has run.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<ProgressDialog> progressDialogRef;
    /**
     * Drive Resource client.
     */
    DriveResourceClient resourceClient;
    /**
     * Drive Client. Used to request a synchronization of the drive space.
     */
    DriveClient driveClient;
    /**
     * The pending data to save on gdrive.
     */
    Object content;
    /**
     * Decides how readFile handles downloaded content. A Ranked goes through readContentAsText and
     * a Leveled through readContentAsStream. Anything else, including null, gives code -13.
     */
    Marker dataHandler;
    /**
     * The file name where we are writing to / Reading from the drive
     */
    String fileName;

    /**
     * Set by startSignIn and read by onActivityResult when the sign-in result arrives. A second
     * startSignIn before that result replaces the pending action.
     */
    private int action;
    private boolean silent;

    /**
     * Static and shared by all adapters. Each constructor increments it, so each adapter gets a
     * different multiple of 100 as its request code.
     */
    static int counter = 0;

    /**
     * The drive request code.
     */
    int requestCode;
    /**
     * The drive client to sign in to use gdrive API.
     */
    GoogleSignInClient signInClient;

    Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    /**
     * Clear this adapter, to avoid any memory leak.
     */
    public void release() {
        // Afterwards, readFile, writeFile, createFile and deleteFile fail their null checks and
        // return error tasks instead of touching Drive.
        Log.d(TAG, ">>> Clear gDrive adapter");
        resourceClient = null;
        activityRef = null;
        content = null;
        progressDialogRef = null;
        driveClient = null;
        if (signInClient != null) {
            signInClient = null;
        }
    }

    /**
     * Check if the given exception was triggered because user cancelled the
     * authentication.
     *
     * @param e the exception to check for
     * @return true if user cancelled the authentication, false otherwise.
     */
    static boolean isAuthCancelled(Exception e) {
        // Only a GdriveException whose code is -999 counts. Any other exception type gives false.
        return (e instanceof GdriveException) && (((GdriveException) e).getErrorCode() == -999);
    }

    /**
     * Start gdrive login and reconnection
     */
    final boolean startSignIn(int forAction, boolean forSilent) {
        Log.i(TAG, ">>> Start sign in GDrive with intent");
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // Stored now because the sign-in result arrives later, in onActivityResult, which reads
        // both fields.
        action = forAction;
        silent = forSilent;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // An unset preference counts as true, the same default that getFolder uses when picking
        // the folder.
        boolean useAppFolder = preferences.getBoolean("useAppFolder", true);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER);
        // Drive.SCOPE_FILE is requested in addition only when the app folder is not used, which is
        // the case where getFolder goes through the root folder.
        if (!useAppFolder) {
            builder.requestScopes(Drive.SCOPE_FILE);
        }
        signInClient = GoogleSignIn.getClient(
                activity,
                builder.build());
        Intent signInIntent = signInClient.getSignInIntent();
        // The request code is also attached to the intent as an extra under the key
        // gDriveAdapterId.
        signInIntent.putExtra("gDriveAdapterId", requestCode);
        // The activity hands the result of this request code back to onActivityResult.
        if (activity instanceof ActivityCallbacks) {
            ((ActivityCallbacks) activity).registerRequest(requestCode, this);
        }
        // Nothing more happens here; the work continues only when onActivityResult receives this
        // requestCode.
        activity.startActivityForResult(
                signInIntent, requestCode
        );
        // true only means the intent was launched, not that sign-in succeeded. false means the
        // activity was already gone.
        return true;
    }

    /**
     * Get the drive folder indicated in settings. N.B.: The folder is not
     * necessarily existing after calling this method.
     *
     * @return a Task representing the action to retrieve drive folder.
     */
    private Task<DriveFolder> getFolder(Activity activity,
                                        boolean createIfMissing) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean useAppFolder = preferences.getBoolean("useAppFolder", true);
        // The preference is read here when the lookup runs, using the same key and default as
        // startSignIn.
        if (useAppFolder) {
            Log.d(TAG, ">>> Use APP_FOLDER ");
            // The app-folder path ignores createIfMissing; only the root-folder path passes it on.
            return resourceClient.getAppFolder();
        }
        // The root folder task is chained into a FolderResolver, which receives this adapter,
        // createIfMissing and the activity.
        return resourceClient
                .getRootFolder()
                // First find the root folder
                .continueWithTask(new FolderResolver(this, createIfMissing, activity));

    }

    /**
     * Read a text file from a given DriveContents.
     *
     * @param driveContents to be read
     * @throws IOException thrown in case of read error.
     */
    static int readContentAsText(DriveContents driveContents, Ranked ranked) throws IOException {
        // InputStreamReader without a charset decodes the bytes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                driveContents.getInputStream()));
        StringBuilder builder = new StringBuilder();
        String line;
        // Read downloaded file
        while ((line = reader.readLine()) != null) {
            // readLine strips line terminators, so the appended lines are joined without
            // separators.
            builder.append(line);
        }
        // The return value depends only on ranked.getRank(): rank 0 returns 0, and any other rank,
        // for example 3, returns -14.
        if (ranked.getRank() != 0) {
            return -14;
        }
        return 0;
    }

    static int readContentAsStream(DriveContents driveContents, Leveled leveled) {
        new FileInputStream(driveContents.getParcelFileDescriptor().getFileDescriptor());
        // As in readContentAsText, the result comes only from leveled.getLevel(): 0 when the level
        // is zero, -14 otherwise.
        if (leveled.getLevel() != 0) {
            return -14;
        }
        return 0;
    }

    /**
     * Called when user need to read downloaded version on drive
     *
     * @param driveFile the gdrive file to read content from
     * @return a Task representing the action to retrieve file content
     */
    final Task<Void> readFile(final DriveFile driveFile) {
        Activity activity = getActivity();
        if ((activity == null) || (resourceClient == null)) {
            Log.e(TAG, ">>> Activity or driveResClient null, stopping");
            // Reads report -10 here, which showError maps to the read-unavailable message. The
            // write paths use -21 instead.
            return Tasks.forException(new GdriveException(-10));
        }
        Log.d(TAG, ">>> Read Drive file");
        return resourceClient
                .openFile(driveFile, DriveFile.MODE_READ_ONLY)
                .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<DriveContents> task) throws IOException {

                        // Get downloaded file
                        DriveContents contents = task.getResult();
                        Log.d(TAG, ">>> Content downloaded");
                        int errorCode;
                        // A null dataHandler fails both instanceof tests and ends in the -13
                        // branch.
                        if (dataHandler instanceof Ranked) {
                            try {
                                errorCode = readContentAsText(contents, (Ranked) dataHandler);
                            } catch (IOException e) {
                                // The contents are discarded before rethrowing so the opened file
                                // is let go. The IOException then fails the task that readFile
                                // returned, and ReadResultContinuation is never reached.
                                resourceClient.discardContents(contents);
                                throw e;
                            }
                        } else if (dataHandler instanceof Leveled) {
                            errorCode = readContentAsStream(contents, (Leveled) dataHandler);
                        } else {
                            // -13 is the code showError maps to the invalid-data message.
                            errorCode = -13;
                        }

                        // The contents are discarded on every path, including read errors. The
                        // error code is then handed to ReadResultContinuation.
                        return resourceClient
                                .discardContents(contents)
                                .continueWithTask(new ReadResultContinuation(GDriveAdapter.this, errorCode));
                    }
                });
    }

    /**
     * Called when user needs to save his save file on Drive
     *
     * @param driveFile the gdrive file to write into
     * @return a Task representing the action to retrieve file content
     */
    final Task<Void> writeFile(DriveFile driveFile) {
        Activity activity = getActivity();
        if ((activity == null) || (resourceClient == null)) {
            Log.e(TAG, "Activity or driveResClient null, stopping");
            // -21 is the code showError maps to the write-unavailable message. createFile reports
            // the same code for the same check.
            return Tasks.forException(new GdriveException(-21));
        }
        Task<DriveContents> openTask;
        try {
            // Opening in MODE_WRITE_ONLY gives contents whose output stream or file descriptor
            // writeContents fills. Anything thrown synchronously while opening or chaining is
            // reported as -23.
            openTask = resourceClient.openFile(driveFile, DriveFile.MODE_WRITE_ONLY);
            // Open downloaded file
            return openTask.continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                @Override
                public Task<Void> then(Task<DriveContents> task) {
                    return commitContents(task);
                }

                private Task<Void> commitContents(Task<DriveContents> task) {
                    final DriveContents driveContents = task.getResult();
                    // Write into file.
                    try {
                        writeContents(task.getResult(), content);
                    } catch (Exception e) {
                        // A failed write discards the contents and returns -24 with the cause, so
                        // no commit is attempted.
                        resourceClient.discardContents(driveContents);
                        return Tasks.forException(new GdriveException(-24, e));
                    }
                    try {
                        // Only the last-viewed date is changed. Title, MIME type and custom
                        // properties stay as they were.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setLastViewedByMeDate(new Date()).build();
                        Log.d(TAG, ">>> Commit content");
                        // Commit changes
                        return resourceClient
                                .commitContents(driveContents, changeSet);
                    } catch (Exception e) {
                        // -22 only covers exceptions thrown while building the change set or
                        // starting the commit. A commit that fails later fails the returned task
                        // directly.
                        return Tasks.forException(new GdriveException(-22, e));
                    }
                }
            });
        } catch (Exception e) {
            // -23 is the code showError maps to the open-failed message.
            return Tasks.forException(new GdriveException(-23, e));
        }

    }

    /**
     * @param driveContents to be saved
     * @param content       the data to write into content: a File, a String or a
     *                      byte[]
     */
    @SneakyThrows
    static void writeContents(DriveContents driveContents, Object content) {
        // Write into file.
        if (content instanceof File) {
            // Content types are tested in the order File, String, byte[]. Any other value, null
            // included, writes nothing and returns normally, so writeFile still commits the
            // untouched contents.
            FileInputStream fin = null;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(driveContents.getParcelFileDescriptor().getFileDescriptor());

                fin = new FileInputStream((File) content);
                try {
                    FileChannel src = fin.getChannel();
                    FileChannel dest = fos.getChannel();
                    // Copies src.size() bytes, measured once before the copy, from the source
                    // channel into the Drive file descriptor starting at position 0.
                    dest.transferFrom(src,0, src.size());
                    src.close();
                    dest.close();
                    fin.close(); // once the file has been written
                    fos.close(); // once the file has been written
                } catch (IOException e) {
                    // IOException is rethrown, which @SneakyThrows allows without a throws clause,
                    // and it reaches writeFile's -24 handler. Other exceptions are logged, and the
                    // method returns as if the copy had worked.
                    throw e;
                } catch (Exception e) {
                    Log.e("IOUtils", "Cannot copy files", e);
                }
            } finally {
                // closeQuietly in finally covers the paths where an exception skipped the explicit
                // close calls above.
                if (fos != null) {
                    IOUtils.closeQuietly(fos);
                }
                if (fin != null) {
                    IOUtils.closeQuietly(fin);
                }
            }
        } else if (content instanceof String) {
            Log.d(TAG, ">>> Write String Size : " + ((String) content).length());
            OutputStream outputStream = null;
            try {
                outputStream = driveContents
                        .getOutputStream();
                // getBytes encodes with the platform default charset, so the stored bytes depend
                // on the device's setting.
                outputStream.write(((String) content).getBytes());
            } finally {
                if (outputStream != null) {
                    IOUtils.closeQuietly(outputStream);
                }
            }
            // Write byte[]
        } else if (content instanceof byte[]) {
            // Logs the array length, the exact number of bytes written below.
            Log.d(TAG, ">>> Write byte[] : " + ((byte[]) content).length);
            OutputStream outputStream = null;
            try {
                outputStream = driveContents.getOutputStream();
                outputStream.write((byte[]) content);
            } finally {
                if (outputStream != null) {
                    IOUtils.closeQuietly(outputStream);
                }
            }
        }
    }

    /**
     * @param driveFolder the drive folder to create the file into
     * @param fileName    the name of the file to create
     * @return a Task to execute to retrieve file creation result
     */
    final Task<Void> createFile(final DriveFolder driveFolder,
                                final String fileName) {
        // Creation only runs when the file lookup found nothing, and the content is written
        // afterwards by writeFile.
        Log.i(TAG, ">>> Creating new content file " + fileName);
        Activity activity = getActivity();
        if ((activity == null) || (resourceClient == null)) {
            Log.e(TAG, "Activity or driveResClient null, stopping");
            return Tasks.forException(new GdriveException(-21));
        }
        try {
            // Mark the file with the app's custom property
            CustomPropertyKey customPropertyKey = new CustomPropertyKey(
                    CUSTOM_PROPERTY_KEY, CustomPropertyKey.PRIVATE);

            // Every file created here carries the private custom property, alongside the
            // "text/plain" MIME type and fileName as title.
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                    .setMimeType("text/plain")
                    .setTitle(fileName)
                    .setCustomProperty(customPropertyKey, CUSTOM_PROPERTY_VALUE)
                    .setLastViewedByMeDate(new Date()).build();

            // The file is created with null contents, so it starts empty. Content is written only
            // by the writeFile call in the continuation.
            Task<DriveFile> fileTask = resourceClient.createFile(
                    driveFolder, changeSet, null);
            return fileTask.continueWithTask(new Continuation<DriveFile, Task<Void>>() {
                @Override
                public Task<Void> then(Task<DriveFile> task) {
                    DriveFile driveFile = task.getResult();
                    Log.d(TAG,
                            ">>>File " + fileName
                                    + " created without content : "
                                    + driveFile.getDriveId().toString());
                    // Chains into writeFile, so the task createFile returns completes only after
                    // the content commit finishes or fails.
                    return writeFile(driveFile);
                }
            });
        } catch (Exception e) {
            // -25 covers exceptions thrown synchronously while building the metadata or starting
            // creation, and showError maps it to the create-failed message.
            return Tasks.forException(new GdriveException(-25, e));
        }
    }

    /**
     * Delete a file from Drive .
     *
     * @param file the GoogleDrive Metadata to be deleted
     * @return a Task to execute to retrieve file deletion result
     */
    final Task<Void> deleteFile(Metadata file) {
        Log.d(TAG, ">>> Delete file " + file.getTitle());
        Activity activity = getActivity();
        if ((activity == null) || (resourceClient == null)) {
            Log.e(TAG, "Activity or mDriveResourceClient null, stopping");
            // Unlike the other operations, this failure is a plain Exception with no
            // GdriveException code.
            return Tasks.forException(new Exception(
                    ">>> Activity or mDriveResourceClient null, stopping"));
        }
        // The file is deleted by the DriveId taken from its metadata entry.
        return resourceClient.delete(file.getDriveId().asDriveFile());
    }

    /**
     * Create a GDrive adapter. Need a reference to the activity to use for
     * signing in to Google services.
     */
    public GDriveAdapter(Activity activity) {
        // For example, the first adapter created gets request code 100 and the third gets 300.
        // onActivityResult compares against this value to ignore results meant for other requests.
        requestCode = (++counter) * 100;
        activityRef = new WeakReference(activity);
    }

    /**
     * Returns true whenever the request code matches, even if sign-in did not return RESULT_OK.
     * Returns false when the activity is gone or the code belongs to another request.
     */
    public boolean onActivityResult(int requestCode, int resultCode) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        // Check if the result answers this adapter's sign-in request
        if (requestCode == this.requestCode) {
            // Any result other than RESULT_OK leaves both clients unset and runs no action.
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "Signed in successfully.");
                // Both clients are built for the account GoogleSignIn reports as last signed in,
                // which is the one just signed in.
                resourceClient = Drive.getDriveResourceClient(
                        activity,
                        GoogleSignIn.getLastSignedInAccount(activity));
                driveClient = Drive.getDriveClient(
                        activity,
                        GoogleSignIn.getLastSignedInAccount(activity));
                // Dispatches on the action stored by startSignIn.
                switch (action) {
                    case ACTION_GDRIVE_CLEAN:
                        Log.d(TAG, ">>> Clean GDrive files");
                        activity = getActivity();
                        if ((activity != null) && (resourceClient != null)) {
                            // createIfMissing is false, so cleaning never creates a folder.
                            // DeleteAllResolver then receives the folder that getFolder resolves.
                            getFolder(activity, false)
                                    .continueWithTask(new DeleteAllResolver(this))
                                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            Log.d(TAG, ">>> G.DRIVE clean files completed : " + task.isSuccessful());
                                            // Listeners added with an Activity are removed when
                                            // that activity stops. Even so, the activity is looked
                                            // up again because the weak reference may have been
                                            // cleared.
                                            Activity activity = getActivity();
                                            if (activity == null) {
                                                return;
                                            }
                                            if (task.isSuccessful()) {
                                                Toast.makeText(activity, Messages.gdrive_clean_success, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(activity, activity.getString(Messages.gdrive_clean_failed, task.getException().getMessage()), Toast.LENGTH_SHORT).show();
                                            }
                                            // Tells the activity that this request code's action
                                            // has ended, whether it succeeded or failed.
                                            if (activity instanceof ActivityCallbacks) {
                                                ((ActivityCallbacks) activity).onGDriveActionDone(GDriveAdapter.this.requestCode);
                                            }
                                        }
                                    });
                        } else {
                            Log.e(TAG, "Activity or mDriveResourceClient null, stopping");
                        }
                        break;
                    case ACTION_GDRIVE_SYNC:
                        Log.d(TAG, ">>> Sync GDrive space");
                        activity = getActivity();
                        if ((activity != null) && (driveClient != null)) {
                            // requestSync asks Drive to synchronize. The only report of the
                            // outcome is the toast and the onGDriveActionDone callback.
                            driveClient.requestSync()
                                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            Log.d(TAG, ">>> G.DRIVE Sync completed : " + task.isSuccessful());
                                            Activity activity = getActivity();
                                            if (activity == null) {
                                                return;
                                            }
                                            if (task.isSuccessful()) {
                                                Toast.makeText(activity, Messages.gdrive_sync_success, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(activity, activity.getString(Messages.gdrive_sync_failed, task.getException().getMessage()), Toast.LENGTH_SHORT).show();
                                            }
                                            if (activity instanceof ActivityCallbacks) {
                                                ((ActivityCallbacks) activity).onGDriveActionDone(GDriveAdapter.this.requestCode);
                                            }
                                        }
                                    });
                        } else {
                            Log.e(TAG, "Activity or driveClient null, stopping");
                        }
                        break;
                    case ACTION_GDRIVE_READ:
                        Log.d(TAG, ">>> Check drive file for reading : " + fileName + " [SILENT ? : " + this.silent);
                        boolean silentOnComplete;
                        Task<Void> resolveTask;
                        activity = getActivity();
                        if ((activity == null) || (resourceClient == null)) {
                            Log.e(TAG, "Activity or driveResClient null, stopping");
                            // showError reports -10 right away. A failed task is still built so
                            // the listeners below are attached the same way as on the normal path.
                            showError(-10, null, this.silent);
                            resolveTask = Tasks.forException(new Exception(">>> Activity or driveResClient null, stopping"));
                        } else {
                            // createIfMissing is false, so reading never creates the folder.
                            // FileResolver receives this adapter to continue the lookup.
                            resolveTask = getFolder(activity, false)
                                    .continueWithTask(new FileResolver(this));
                        }
                        // Copied now so the complete listener gets the silent value that was in
                        // effect when this read started.
                        silentOnComplete = this.silent;
                        activity = getActivity();
                        // If the activity is already gone, no listener is attached and the read's
                        // outcome is never reported.
                        if (activity != null) {
                            // Each read builds its own pool with exactly two threads.
                            // allowCoreThreadTimeOut lets those threads end after 60000 ms idle,
                            // so the pool needs no explicit shutdown.
                            ThreadPoolExecutor readExecutor = new ThreadPoolExecutor(2, 2, 60000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                            readExecutor.allowCoreThreadTimeOut(true);
                            // The failure listener runs on that pool, off the main thread. The
                            // complete listener is bound to the activity, so it is dropped if the
                            // activity stops first.
                            resolveTask.addOnFailureListener(readExecutor, new ReadFailureListener(this))

                                    .addOnCompleteListener(activity, new ReadCompleteListener(this, silentOnComplete));

                        }
                        break;
                    case ACTION_GDRIVE_WRITE:
                        Task<Void> writeTask;
                        Log.d(TAG, ">>> writing : " + this.fileName + " [silent ? : " + silent + "]");
                        activity = getActivity();
                        if ((activity == null) || (resourceClient == null)) {
                            Log.e(TAG, "Activity or driveResClient null, stopping");
                            writeTask = Tasks.forException(new Exception(">>> Activity or driveResClient null, stopping"));
                        } else {
                            // createIfMissing is true, so writing may create the folder under the
                            // root. WriteResolver receives this adapter.
                            writeTask = getFolder(activity, true)
                                    .continueWithTask(new WriteResolver(this));
                        }
                        // Copied now so the complete listener gets the silent value that was in
                        // effect when this write started.
                        silentOnComplete = this.silent;
                        activity = getActivity();
                        if (activity != null) {
                            // Same pool setup as for reads: two threads that end after 60000 ms
                            // idle, serving the write failure listener.
                            ThreadPoolExecutor writeExecutor = new ThreadPoolExecutor(2, 2, 60000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                            writeExecutor.allowCoreThreadTimeOut(true);
                            writeTask.addOnFailureListener(writeExecutor, new WriteFailureListener(this))
                                    .addOnCompleteListener(activity, new WriteCompleteListener(this, silentOnComplete));
                        }
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Maps an error code to a message resource and shows it as a toast after cancelling the
     * progress dialog; silent skips both. For example, showError(-12, null, false) shows
     * gdrive_file_not_found, while showError(-12, null, true) shows nothing.
     */
    void showError(int errorCode, String optionalMessageInfo,
                   boolean silent) {
        // -1 means no message. Codes without a case, such as -999, keep this value, so the dialog
        // is cancelled but no toast appears.
        int textResId = -1;
        if (!silent) {
            switch (errorCode) {
                case -30:
                    textResId = Messages.gdrive_auth_error;
                    break;
                case -15:
                    textResId = Messages.gdrive_read_unsupported;
                    break;
                case -16:
                    textResId = Messages.gdrive_data_incomplete;
                    break;
                case -12:
                    textResId = Messages.gdrive_file_not_found;
                    break;
                case -13:
                    textResId = Messages.gdrive_data_invalid;
                    break;
                case -14:
                    textResId = Messages.gdrive_read_not_allowed;
                    break;

                case -22:
                    textResId = Messages.gdrive_commit_failed;
                    break;
                case -25:
                    textResId = Messages.gdrive_create_failed;
                    break;
                case 10:
                    textResId = Messages.gdrive_write_not_allowed;
                    break;
                case -23:
                    textResId = Messages.gdrive_open_failed;
                    break;
                case -24:
                    textResId = Messages.gdrive_write_content_failed;
                    break;
                case -26:
                    textResId = Messages.gdrive_write_error;
                    break;
                case -21:
                    textResId = Messages.gdrive_write_unavailable;
                    break;
                case -10:
                    textResId = Messages.gdrive_read_unavailable;
                    break;
                case 20:
                    textResId = Messages.gdrive_sync_not_empty;
                    break;

            }

            Activity activity = getActivity();
            if (activity != null) {
                // A showing progress dialog is cancelled even when the code has no message.
                if (progressDialogRef != null) {
                    ProgressDialog progressDialog = progressDialogRef.get();
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                }
                if (textResId != -1) {
                    // When optionalMessageInfo is given, it fills the format argument of the
                    // message string.
                    Toast.makeText(
                            activity,
                            optionalMessageInfo == null ? activity.getString(textResId)
                                    : activity.getString(
                                    textResId, optionalMessageInfo),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        // This also runs for silent calls. With an ActivityCallbacks activity, any error releases
        // the adapter, and later reads and writes then fail their null checks.
        if (getActivity() instanceof ActivityCallbacks) {
            release();
        }
    }
}
