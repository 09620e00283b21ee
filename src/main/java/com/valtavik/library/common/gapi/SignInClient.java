/*
 * Every games client is built fresh from the last signed-in account on each call, so the getters
 * pass a null account when nobody is signed in. connect sets resolving and arms a one-shot timer.
 * disconnect clears the flag and cancels the timer, and if the flag is still set when the timer
 * fires, the listener hears onSignInFailed. player is filled asynchronously by onAuthenticated and
 * cleared by disconnect and signOut.
 */
package com.valtavik.library.common.gapi;

import android.app.Activity;
import android.util.Log;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.common.gapi.listener.SignInListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Play Games connection of one activity: signs in (silently, or through the sign-in intent
 * whose result comes back to GameServicesHelper.onActivityResult with RC_SIGN_IN), loads the
 * current player and hands out the games clients of the signed-in account.
 */
public final class SignInClient {
	/**
	 * The activity-result handler must match on this same value to recognise the sign-in result.
	 */
	static final int RC_SIGN_IN = 21002;
	/** A started sign-in that has not come back after this long is reported failed. */
	private static final long SIGN_IN_TIMEOUT = 60000;

	final Activity activity;
	SignInListener listener;
	Player player;
	String errorMessage;
	/**
	 * True from connect until the timer fires or disconnect runs; it is also read and written on
	 * the timer's thread.
	 */
	boolean resolving;
	/**
	 * At most one live timer: connect cancels the previous one before arming a new one.
	 */
	Timer pendingTimer;

	SignInClient(AbstractGameActivity activity, SignInListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	private GoogleSignInAccount getAccount() {
		return GoogleSignIn.getLastSignedInAccount(activity);
	}

	boolean isAuthenticated() {
		// Authenticated means a last signed-in account exists, not that player has loaded.
		return getAccount() != null;
	}

	/** Loads the signed-in player. */
	void onAuthenticated() {
		errorMessage = null;
		// player stays null until this query succeeds; no failure listener is attached, so a
		// failed lookup leaves it null silently.
		Games.getPlayersClient(activity, getAccount()).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
			@Override
			public void onSuccess(Player current) {
				player = current;
			}
		});
	}

	/** Tries a sign-in without user interaction; the listener hears only a success. */
	void start(AbstractGameActivity activity) {
		GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				if (task.isSuccessful()) {
					// Runs before the listener, so the player lookup is already under way when
					// onSignInSucceeded fires.
					onAuthenticated();
					if (listener != null) {
						listener.onSignInSucceeded();
					}
				}
			}
		});
	}

	/** Starts the sign-in intent from the given activity. */
	void connect(Activity from) {
		resolving = true;
		if (pendingTimer != null) {
			pendingTimer.cancel();
		}
		// The true flag runs the timer on a daemon thread.
		pendingTimer = new Timer(true);
		pendingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread, so onSignInFailed is delivered off the UI thread.
				if (resolving) {
					resolving = false;
					Log.w("GoogleAPI", ">>> Sign-in timed out");
					if (listener != null) {
						listener.onSignInFailed();
					}
				}
			}
		}, SIGN_IN_TIMEOUT);
		// Launches from the given activity, not the stored one, so the result returns to whichever
		// activity started the intent.
		from.startActivityForResult(GoogleSignIn.getClient(from, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent(), RC_SIGN_IN);
	}

	void beginSignIn() {
		// Launches from the activity given at construction.
		connect(activity);
	}

	void disconnect() {
		resolving = false;
		if (pendingTimer != null) {
			pendingTimer.cancel();
			pendingTimer = null;
		}
		// Unlike signOut, this leaves the Google account signed in, so isAuthenticated can still
		// be true afterwards.
		player = null;
	}

	void signOut() {
		// The returned task is not awaited, so player is cleared before the sign-out finishes.
		GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
		player = null;
	}

	SnapshotsClient getSnapshotsClient() {
		return Games.getSnapshotsClient(activity, getAccount());
	}

	InvitationsClient getInvitationsClient() {
		return Games.getInvitationsClient(activity, getAccount());
	}

	AchievementsClient getAchievementsClient() {
		return Games.getAchievementsClient(activity, getAccount());
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return Games.getLeaderboardsClient(activity, getAccount());
	}

	EventsClient getEventsClient() {
		return Games.getEventsClient(activity, getAccount());
	}

	public GamesClient getGamesClient() {
		return Games.getGamesClient(activity, getAccount());
	}
}
