// Stand-in for Google Play services com.google.android.gms.auth.api.signin.GoogleSignInOptions: the requested scopes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

/**
 * Only the requested scopes are kept here; the library's options also carry account and profile
 * settings.
 */
public final class GoogleSignInOptions {
	/**
	 * Starts with no scopes here, unlike the library's default, which requests the basic profile.
	 */
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new HashSet<Scope>());

	final Set<Scope> scopes;

	GoogleSignInOptions(Set<Scope> scopes) {
		this.scopes = scopes;
	}

	public static final class Builder {
		private final Set<Scope> scopes;

		public Builder(GoogleSignInOptions options) {
			scopes = new HashSet<Scope>(options.scopes);
		}

		public Builder requestScopes(Scope scope) {
			scopes.add(scope);
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(new HashSet<Scope>(scopes));
		}
	}
}
