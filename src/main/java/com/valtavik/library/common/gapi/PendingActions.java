package com.valtavik.library.common.gapi;

/**
 * Actions kept in ScoreBase.value while waiting for a sign-in, replayed once it succeeds.
 */
final class PendingActions {
	static final int ACTION_SHOW = 1;
	static final int ACTION_OPEN = 2;

	private PendingActions() {
	}

	static ScoreBase createShowAction() {
		ScoreBase action = new ScoreBase();
		action.value = ACTION_SHOW;
		return action;
	}
}
