package com.mivorix.andr.social.tag;

/**
 * A tag made of a group, a slot and a timestamp.
 * 
 */
public interface Tag {
	int getGroup();
	int getSlot();
	/**
	 * TagV1 and TagV2 both parse a missing or unreadable timestamp as -1.
	 */
	long getTimestamp();
}
