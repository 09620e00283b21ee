package com.valtavik.library.common.gapi.listener;

/**
 * A sign-in listener told of the connection: a sign-in connects, and either outcome changes it.
 */
public interface ConnectionListener extends SignInListener {
	void onConnected();

	void onConnectionChanged();

	@Override
	default void onSignInSucceeded() {
		onConnected();
		onConnectionChanged();
	}

	@Override
	default void onSignInFailed() {
		onConnectionChanged();
	}
}
