// Stand-in for Google Play Games com.google.android.gms.games.AchievementsClient: unlocks and increments kept in memory and loaded back.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AchievementsClient {
	/** Achievement id to {state, current steps}. No step totals are known here, so increments never unlock. */
	private static final Map<String, int[]> ACHIEVEMENTS = new LinkedHashMap<>();

	AchievementsClient() {
	}

	static synchronized void reset() {
		ACHIEVEMENTS.clear();
	}

	private static int[] entry(String id) {
		int[] entry = ACHIEVEMENTS.get(id);
		if (entry == null) {
			entry = new int[] { Achievement.STATE_REVEALED, 0 };
			ACHIEVEMENTS.put(id, entry);
		}
		return entry;
	}

	/** getAchievementsIntent */
	public Task<Intent> a() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}

	/** load: the achievements submitted so far. */
	public Task<AnnotatedData<AchievementBuffer>> b() {
		List<Achievement> list = new ArrayList<>();
		synchronized (AchievementsClient.class) {
			for (Map.Entry<String, int[]> e : ACHIEVEMENTS.entrySet()) {
				list.add(new Achievement(e.getKey(), e.getValue()[0], e.getValue()[1]));
			}
		}
		return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(list)));
	}

	/** incrementImmediate: true when the achievement is unlocked. */
	public Task<Boolean> a(String id, int numSteps) {
		synchronized (AchievementsClient.class) {
			int[] entry = entry(id);
			entry[1] += numSteps;
			return Tasks.forResult(entry[0] == Achievement.STATE_UNLOCKED);
		}
	}

	/** unlockImmediate */
	public Task<Void> a(String id) {
		synchronized (AchievementsClient.class) {
			entry(id)[0] = Achievement.STATE_UNLOCKED;
		}
		return Tasks.forResult(null);
	}
}
