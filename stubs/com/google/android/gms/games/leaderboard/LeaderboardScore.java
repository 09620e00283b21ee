// Stand-in for Google Play Games com.google.android.gms.games.leaderboard.LeaderboardScore: one score row (letter names as called and as LeaderboardEntry implements them).
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
	/** raw score */
	long a();

	/** display rank */
	String b();

	/** display score */
	String c();

	/** timestamp */
	long d();

	/** rank */
	long e();

	/** holder display name */
	String f();

	String getScoreHolderHiResImageUrl();

	String getScoreHolderIconImageUrl();

	/** holder icon */
	Uri g();

	/** holder hi-res image */
	Uri h();

	/** holder */
	Player i();

	/** score tag */
	String j();

	/** freeze */
	Object k();
}
