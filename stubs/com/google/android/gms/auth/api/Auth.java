// Stand-in for Google Play services com.google.android.gms.auth.api.Auth: GoogleSignInApi is the sign-in API that parses the sign-in result.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

	private Auth() {
	}
}
