package com.valtavik.library.common.gapi.listener;

/**
 * Hears the end of a Play Games sign-in.
 */
public interface SignInListener {
	void onSignInSucceeded();

	void onSignInFailed();
}
