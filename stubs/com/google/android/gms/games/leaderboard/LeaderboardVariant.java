// Stand-in for Google Play Games com.google.android.gms.games.leaderboard.LeaderboardVariant: the player's own score in one collection (letter names as called).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
	/** collection: 0 public, 1 social */
	int b();

	/** the player's score timestamp, -1 without a score */
	long d();

	/** the player's display score */
	String e();

	/** the player's raw score */
	long f();

	/** the player's display rank */
	String g();

	/** the player's score tag */
	String h();

	/** the player's rank, -1 without a score */
	long i();
}
