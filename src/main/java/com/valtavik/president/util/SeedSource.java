package com.valtavik.president.util;

/**
 * Used to seed the random number generator.
 */
public interface SeedSource {

	/**
	 * Gets a random byte array used as seed of a random number generator.
	 */
	byte[] getSeed();
}
