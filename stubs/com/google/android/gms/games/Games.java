// Stand-in for Google Play Games com.google.android.gms.games.Games: hands out the clients; their in-memory store lasts as long as the application.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Every getter ignores the account; unlike Play Games, which keeps data on Google's servers per
 * account, these stores live in memory and empty when the application context changes.
 */
public final class Games {
	private static Context app;

	private Games() {
	}

	/** A new application (a new run) starts with empty stores. */
	private static synchronized void bind(Context context) {
		Context current = context.getApplicationContext();
		if (current != app) {
			app = current;
			AchievementsClient.reset();
			LeaderboardsClient.reset();
			SnapshotsClient.reset();
		}
	}

	public static InvitationsClient getInvitationsClient(Context context, GoogleSignInAccount account) {
		bind(context);
		return new InvitationsClient();
	}

	public static SnapshotsClient getSnapshotsClient(Context context, GoogleSignInAccount account) {
		bind(context);
		return new SnapshotsClient();
	}

	public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
		bind(context);
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
		bind(context);
		return new LeaderboardsClient();
	}

	public static EventsClient getEventsClient(Context context, GoogleSignInAccount account) {
		bind(context);
		return new EventsClient();
	}

	public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
		bind(context);
		return new GamesClient();
	}

	public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
		bind(context);
		return new PlayersClient(context);
	}
}
