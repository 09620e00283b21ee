// Stand-in for Google Play Games com.google.android.gms.games.achievement.Achievement (letter names as called).
package com.google.android.gms.games.achievement;

public final class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String id;
	private final int state;
	private final int currentSteps;

	public Achievement(String id, int state, int currentSteps) {
		this.id = id;
		this.state = state;
		this.currentSteps = currentSteps;
	}

	/** getAchievementId */
	public String a() {
		return id;
	}

	/** getState */
	public int j() {
		return state;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}
}
