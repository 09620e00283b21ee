// Stand-in for Google Play Games com.google.android.gms.games.achievement.AchievementBuffer (letter names as called).
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
	private final List<Achievement> achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		this.achievements = achievements;
	}

	/** getCount */
	public int a() {
		return achievements.size();
	}

	/** get */
	public Achievement b(int index) {
		return achievements.get(index);
	}

	/** release */
	public void t_() {
	}
}
