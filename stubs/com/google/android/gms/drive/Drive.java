// Stand-in for Google Drive API com.google.android.gms.drive.Drive: compile-level only; no Drive service here.
package com.google.android.gms.drive;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {
	public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
	public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

	private Drive() {
	}

	/**
	 * Ignores the activity and account, which the library binds each client to.
	 */
	public static DriveResourceClient getDriveResourceClient(Activity activity, GoogleSignInAccount account) {
		return new DriveResourceClient();
	}

	public static DriveClient getDriveClient(Activity activity, GoogleSignInAccount account) {
		return new DriveClient();
	}
}
