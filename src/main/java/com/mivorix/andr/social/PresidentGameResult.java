package com.mivorix.andr.social;

import com.valtavik.library.common.gapi.ScoreCollection;
import com.valtavik.president.model.PresidentGameRules;

import java.util.Map;

/** Contient le résultat d'une partie jouée. */
public final class PresidentGameResult extends ScoreCollection<Boolean, Integer> {

	/**
	 * Nombre de joueurs.
	 */
	public int playerCount;

	/**
	 * Identifiant de mode de jeu.
	 */
	public int gameMode;

	/**
	 * True si le jeu s'est terminé tôt.
	 */
	public boolean endedEarly;

	/**
	 * Total des points de la partie.
	 */
	public long pointTotal;

	/**
	 * Nombre de tours de jeu.
	 */
	public int roundIndex;

	/**
	 * Indexe du joueur dans le classement final.
	 */
	public int playerIndex;

	/**
	 * Map des stats de jeu.
	 */
	public Map<String, Integer> playerScores;

	/**
	 * Indicateur fourni par le gestionnaire de points.
	 */
	public boolean hasSpecialRound;

	/**
	 * Règles du jeu
	 */
	public PresidentGameRules rules;
}
