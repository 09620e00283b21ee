/*
 * Read-only view of a player: its full name, short name and current hand size.
 */
package com.valtavik.president.model;

public interface PlayerInfo {

	String getName();

	String getShortName();

	int getHandSize();
}
