// Stand-in for Google Play Games com.google.android.gms.games.achievement.AchievementBuffer.
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
	private final List<Achievement> achievements;

	public AchievementBuffer(List<Achievement> achievements) {
		this.achievements = achievements;
	}

	public int getCount() {
		return achievements.size();
	}

	public Achievement get(int index) {
		return achievements.get(index);
	}

	/**
	 * Frees nothing here; in Play Games, release closes the buffer's data.
	 */
	public void release() {
	}
}
