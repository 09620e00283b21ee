package com.valtavik.library.common.gapi;

import java.util.Map;

/**
 * A score that also holds score data in three Maps keyed by String.
 */
public class ScoreCollection<E, F> extends ScoreBase {
	/**
	 * First map of score data
	 */
	public Map<String, E> primaryMap;

	/**
	 * Second map of score data
	 */
	public Map<String, F> secondaryMap;

	/**
	 * Third map of score data
	 */
	public Map<String, F> tertiaryMap;
}
