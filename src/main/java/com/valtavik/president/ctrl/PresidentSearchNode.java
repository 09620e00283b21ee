package com.valtavik.president.ctrl;

/**
 * Games are recorded under the ids that createGame returns.
 */
public interface PresidentSearchNode {

	public long createGame(int type, int playerCount);

	public PresidentSearchNode open();

	public void recordTurn(long gameId, PresidentGameCtrl ctrl);

	public float countAllGames();

	public boolean finishGame(long gameId, PresidentGameCtrl ctrl);

	public boolean isClosed();

}
