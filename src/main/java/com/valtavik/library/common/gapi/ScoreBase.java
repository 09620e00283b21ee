package com.valtavik.library.common.gapi;

/**
 * A skeleton class holding an integer score value.
 */
public class ScoreBase {
	/**
	 * The score as an int
	 */
	public int value;
}
