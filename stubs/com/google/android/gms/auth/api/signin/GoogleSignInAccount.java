// Stand-in for Google Play services com.google.android.gms.auth.api.signin.GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
	private final String id;

	GoogleSignInAccount(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
