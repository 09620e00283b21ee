package com.mivorix.andr.social.tag;

/**
 * Tag serialization helper
 */
public final class TagEncoder {
	/**
	 * Encode parameters into tag format
	 */
	public final static String encode(final int group, final int slot, final long timestamp) {
		// This always writes the V2 format, which TagV2.parse reads back.
		TagV2 v2 = new TagV2(group, slot, timestamp);
		return v2.format();
	}
}
