// Stand-in for Google Play services com.google.android.gms.auth.api.signin.GoogleSignIn: nobody signed in at first; one local player once a started sign-in flow returns.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
	/** The one local player's account; its id is also the player id. */
	static final GoogleSignInAccount LOCAL_ACCOUNT = new GoogleSignInAccount("localPlayer");

	private static Context signedInApp;
	private static Context signingInApp;

	private GoogleSignIn() {
	}

	/** The account signed in under this application, or null. */
	public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
		return context != null && signedInApp != null && signedInApp == context.getApplicationContext() ? LOCAL_ACCOUNT : null;
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity);
	}

	static synchronized void startSignIn(Context context) {
		signingInApp = context.getApplicationContext();
	}

	static synchronized GoogleSignInAccount completeSignIn() {
		if (signingInApp == null) {
			return null;
		}
		signedInApp = signingInApp;
		signingInApp = null;
		return LOCAL_ACCOUNT;
	}

	static synchronized void signOut(Context context) {
		if (getLastSignedInAccount(context) != null) {
			signedInApp = null;
		}
	}
}
