// Stand-in for Google Play Games com.google.android.gms.games.LeaderboardsClient: the local player's best score (with its tag) per leaderboard, kept in memory and loaded back.
package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One best score per leaderboard id lives in a static map until Games.bind clears it; loadScores
 * returns it as the sole row, ranked 1, while Play Games returns all players with real ranks.
 */
public final class LeaderboardsClient {
	/** Leaderboard id to the local player's best score. */
	private static final Map<String, Score> BEST = new HashMap<>();

	LeaderboardsClient() {
	}

	static synchronized void reset() {
		BEST.clear();
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
	}

	public void submitScore(String leaderboardId, long score) {
		submitScore(leaderboardId, score, null);
	}

	/** Kept when higher than the player's best. */
	public void submitScore(String leaderboardId, long score, String scoreTag) {
		synchronized (LeaderboardsClient.class) {
			Score best = BEST.get(leaderboardId);
			// A higher score always wins here, even on boards that Play Games ranks lower-first.
			if (best == null || score > best.raw) {
				BEST.put(leaderboardId, new Score(score, scoreTag, System.currentTimeMillis()));
			}
		}
	}

	/** loadTopScores: at most maxResults rows, best first, and the player's own score in each variant. */
	public Task<AnnotatedData<LeaderboardScores>> loadScores(String leaderboardId, int maxResults) {
		Score best;
		synchronized (LeaderboardsClient.class) {
			best = BEST.get(leaderboardId);
		}
		List<LeaderboardScore> rows = best != null && maxResults > 0 ? Collections.<LeaderboardScore>singletonList(best) : Collections.<LeaderboardScore>emptyList();
		return Tasks.forResult(new AnnotatedData<LeaderboardScores>(new LeaderboardScores(new Board(leaderboardId, best), rows)));
	}

	public static final class LeaderboardScores {
		private final Leaderboard leaderboard;
		private final List<LeaderboardScore> scores;

		LeaderboardScores(Leaderboard leaderboard, List<LeaderboardScore> scores) {
			this.leaderboard = leaderboard;
			this.scores = scores;
		}

		public Leaderboard getLeaderboard() {
			return leaderboard;
		}

		public Iterable<LeaderboardScore> getScores() {
			return scores;
		}

		public void release() {
		}
	}

	/** The one local player's score: rank 1 of the board. */
	private static final class Score implements LeaderboardScore {
		final long raw;
		final String tag;
		final long timestamp;

		Score(long raw, String tag, long timestamp) {
			this.raw = raw;
			this.tag = tag;
			this.timestamp = timestamp;
		}

		@Override
		public long getRawScore() {
			return raw;
		}

		@Override
		public String getDisplayRank() {
			return "1";
		}

		@Override
		public String getDisplayScore() {
			// Plain digits here; Play Games formats the display score by the board's score format,
			// such as time or currency.
			return String.valueOf(raw);
		}

		@Override
		public long getTimestampMillis() {
			return timestamp;
		}

		@Override
		public long getRank() {
			return 1;
		}

		@Override
		public String getScoreHolderDisplayName() {
			return PlayersClient.LOCAL.getDisplayName();
		}

		@Override
		public String getScoreHolderHiResImageUrl() {
			return null;
		}

		@Override
		public String getScoreHolderIconImageUrl() {
			return null;
		}

		@Override
		public Uri getScoreHolderIconImageUri() {
			return PlayersClient.LOCAL.getIconImageUri();
		}

		@Override
		public Uri getScoreHolderHiResImageUri() {
			return null;
		}

		@Override
		public Player getScoreHolder() {
			return PlayersClient.LOCAL;
		}

		@Override
		public String getScoreTag() {
			return tag;
		}

		@Override
		public LeaderboardScore freeze() {
			return this;
		}
	}

	private static final class Board implements Leaderboard {
		private final String id;
		private final List<LeaderboardVariant> variants = new ArrayList<>();

		/**
		 * Two variants without time spans, where Play Games gives one per time span and
		 * collection.
		 */
		Board(String id, Score best) {
			this.id = id;
			variants.add(new Variant(0, best));
			variants.add(new Variant(1, best));
		}

		@Override
		public String getLeaderboardId() {
			return id;
		}

		@Override
		public Uri getIconImageUri() {
			return null;
		}

		@Override
		public Iterable<LeaderboardVariant> getVariants() {
			return variants;
		}
	}

	private static final class Variant implements LeaderboardVariant {
		private final int collection;
		private final Score best;

		Variant(int collection, Score best) {
			this.collection = collection;
			this.best = best;
		}

		@Override
		public int getCollection() {
			return collection;
		}

		@Override
		public long d() {
			return best != null ? best.timestamp : -1;
		}

		@Override
		public String getDisplayPlayerScore() {
			return best != null ? best.getDisplayScore() : null;
		}

		@Override
		public long getRawPlayerScore() {
			return best != null ? best.raw : -1;
		}

		@Override
		public String getDisplayPlayerRank() {
			return best != null ? best.getDisplayRank() : null;
		}

		@Override
		public String getPlayerScoreTag() {
			return best != null ? best.tag : null;
		}

		@Override
		public long getPlayerRank() {
			return best != null ? best.getRank() : -1;
		}
	}
}
