package com.valtavik.president.util;

import com.valtavik.president.logging.Log2;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Utility for generating secure random numbers. A single shared instance is used.
 */
public final class RandUtils {

	/**
	 * Created lazily by getRandom and then shared by all callers.
	 */
	private static Random random; 
	private static transient SeedSource seedSource;

	/**
	 * Set a SeedSource that is used by this class. It takes a byte[] that is used for seeding the secure random.
	 * 
	 * @param in the seedsource
	 */
	public static void setSeedSource(final SeedSource in) {
		// Only read when the shared random is first created; setting a source after that has no
		// effect.
		seedSource = in;
	}

	/**
	 * Get the shared random, creating it on first use. Falls back to a plain Random if no secure random is available.
	 */
	public static Random getRandom() {
		if (random == null) {
			try {
				random = SecureRandom.getInstance("SHA1PRNG");
				if (seedSource != null) {
					((SecureRandom) random).setSeed(seedSource.getSeed());
				}
				// A few values are drawn and discarded before the first value is handed out.
				random.nextInt();
				random.nextDouble();
				random.nextLong();
			} catch (final Exception e) {
				Log2.log("RandUtils", ">>> Cannot create secure random", e);
				random = new Random();
				random.nextInt();
				random.nextDouble();
				random.nextLong();
			}
		}
		return random;
	}
}
