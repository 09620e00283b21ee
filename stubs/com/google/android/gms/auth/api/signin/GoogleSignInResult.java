// Stand-in for Google Play services com.google.android.gms.auth.api.signin.GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
	private final GoogleSignInAccount account;
	private final Status status;

	GoogleSignInResult(GoogleSignInAccount account, Status status) {
		this.account = account;
		this.status = status;
	}

	/** getSignInAccount */
	public GoogleSignInAccount a() {
		return account;
	}

	/** getStatus */
	public Status b() {
		return status;
	}

	/** isSuccess */
	public boolean c() {
		return account != null;
	}
}
