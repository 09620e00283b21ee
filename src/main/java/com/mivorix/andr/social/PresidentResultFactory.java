package com.mivorix.andr.social;

import com.valtavik.library.common.gapi.ScoreCollection;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPointManager;
import com.valtavik.president.model.PresidentGameContext;

import java.util.Map;

/** Construit les résultats de partie et de points. */
public final class PresidentResultFactory {

	/** Code du résultat de partie. */
	public static int gameResultCode = 103;

	/** Code du résultat de points. */
	public static int pointsResultCode = 104;

	/**
	 * Construit le résultat de partie.
	 *
	 * @param result
	 *            the result
	 * @param points
	 *            the points
	 * @param roundStats
	 *            the round stats
	 * @param tromblisStats
	 *            the tromblis stats
	 * @return the game result
	 */
	public static PresidentGameResult createGameResult(PresidentGameCtrl result, PresidentPointManager points,
			Map<String, Boolean> roundStats, Map<String, Integer> tromblisStats) {
		final PresidentGameContext context = result.getGameContext();

		final PresidentGameResult gameResult = new PresidentGameResult();
		gameResult.value = gameResultCode;
		gameResult.gameMode = context.getGameRules().getWinType();
		gameResult.playerCount = result.getCtrlList().size();
		gameResult.rules = context.getGameRules();
		gameResult.pointTotal = points.getComputedPoints();
		// Rank of the first controller in the final points order; indexOf gives -1 if it is
		// absent.
		gameResult.playerIndex = points.getPlayerOrderedList().indexOf(result.getCtrlList().get(0));
		// Results built here are never marked as ended early.
		gameResult.endedEarly = false;
		gameResult.roundIndex = context.getNumRound();

		// Both maps are stored as given, so later changes by the caller show in the result.
		gameResult.primaryMap = roundStats;
		gameResult.playerScores = tromblisStats;

		// Mirrors hasSpecialRound from the point manager.
		gameResult.hasSpecialRound = points.hasSpecialRound();

		return gameResult;
	}

	/**
	 * Carries only code 104 and the round stats.
	 */
	public static ScoreCollection<Boolean, Integer> createPointsResult(Map<String, Boolean> roundStats) {
		final ScoreCollection<Boolean, Integer> pointsResult = new ScoreCollection<Boolean, Integer>();
		pointsResult.value = pointsResultCode;
		pointsResult.primaryMap = roundStats;
		return pointsResult;
	}

}
