// Stand-in for Google Play services com.google.android.gms.auth.api.signin.GoogleSignInApi: a returned sign-in result signs in the one local player.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
	/** Extra of a result intent that carries a failed sign-in's status message. */
	static final String EXTRA_STATUS = "googleSignInStatus";

	/** A result of a started sign-in flow signs in; none (cancelled) or a failed status does not. */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null) {
			return new GoogleSignInResult(null, new Status(null));
		}
		if (data.hasExtra(EXTRA_STATUS)) {
			return new GoogleSignInResult(null, new Status(data.getStringExtra(EXTRA_STATUS)));
		}
		GoogleSignInAccount account = GoogleSignIn.completeSignIn();
		return new GoogleSignInResult(account, new Status(account != null ? null : "Sign-in was not started"));
	}
}
