// Stand-in for Google Play services com.google.android.gms.auth.api.signin.GoogleSignInClient: starts the local sign-in flow.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
	private final Activity activity;

	GoogleSignInClient(Activity activity) {
		this.activity = activity;
	}

	/** The intent to start for a result; the returned result signs in the local player (see GoogleSignInApi). */
	public Intent getSignInIntent() {
		GoogleSignIn.startSignIn(activity);
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
		return account != null ? Tasks.forResult(account) : Tasks.<GoogleSignInAccount>forException(new Exception("Sign-in required"));
	}

	public Task<Void> signOut() {
		GoogleSignIn.signOut(activity);
		return Tasks.forResult(null);
	}
}
