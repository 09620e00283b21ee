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
	/** Achievement id to state. No step totals are known here, so increments never unlock. */
	private static final Map<String, Integer> ACHIEVEMENTS = new LinkedHashMap<>();

	AchievementsClient() {
	}

	static synchronized void reset() {
		ACHIEVEMENTS.clear();
	}

	public Task<Intent> getAchievementsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
	}

	/** load: the achievements submitted so far. */
	public Task<AnnotatedData<AchievementBuffer>> b() {
		List<Achievement> list = new ArrayList<>();
		synchronized (AchievementsClient.class) {
			for (Map.Entry<String, Integer> e : ACHIEVEMENTS.entrySet()) {
				list.add(new Achievement(e.getKey(), e.getValue()));
			}
		}
		return Tasks.forResult(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(list)));
	}

	/** True when the achievement is unlocked. */
	public Task<Boolean> incrementImmediate(String id, int numSteps) {
		synchronized (AchievementsClient.class) {
			ACHIEVEMENTS.putIfAbsent(id, Achievement.STATE_REVEALED);
			return Tasks.forResult(ACHIEVEMENTS.get(id) == Achievement.STATE_UNLOCKED);
		}
	}

	public Task<Void> unlockImmediate(String id) {
		synchronized (AchievementsClient.class) {
			ACHIEVEMENTS.put(id, Achievement.STATE_UNLOCKED);
		}
		return Tasks.forResult(null);
	}
}
