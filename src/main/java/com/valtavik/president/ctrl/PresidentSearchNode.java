package com.valtavik.president.ctrl;

/**
 * Results are cached under values from getHashKey.
 */
public interface PresidentSearchNode {

	public long getHashKey(int rank, int figure);

	public PresidentSearchNode copyNode();

	public void storeResult(long hashKey, PresidentGameCtrl ctrl);

	public float getWinRate();

	public boolean hasResult(long hashKey, PresidentGameCtrl ctrl);

	public boolean isTerminal();

}
