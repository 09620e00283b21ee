package com.mivorix.andr.social.tag;

import android.util.Log;

/**
 * A tag made of a group, a slot and a timestamp.
 * This class is immutable.
 * 
 */
public final class TagV1 implements Tag {
	private int group;
	private int slot;
	private long timestamp = -1;

	/**
	 * Private constructor since each object is build during text parsing
	 */
	private TagV1(final int group, final int slot, final long timestamp) {
		this.slot = slot;
		this.group = group;
		this.timestamp = timestamp;		
	}

	public final int getGroup() {
		return group;
	}

	public final int getSlot() {
		return slot;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	/**
	 * Reads "slot-group---timestamp", so slot comes before group here. Returns null only for null
	 * text. Parts that cannot be read fall back to group 0, slot 0 and timestamp -1.
	 */
	public static Tag parse(final String text) {
		if (text != null) {
			String[] splits = text.split("---");
			int group = 0;
			int slot = 0;
			long time = -1;

			if (splits.length > 1) {
				try {
					time = Long.valueOf(splits[1]);
				} catch (Exception e) {
					Log.d("PresidentTagV1", "Cannot show date");
				}
			}

			try {
				// first part is the slot, second part is the group
				String[] slotNGroup = splits[0].split("-");
				// A first part with no dash leaves both slot and group at 0. If only the group
				// fails to parse, the slot keeps its parsed value.
				if (slotNGroup.length > 1) {
					slot = Integer.parseInt(slotNGroup[0]);
					group = Integer.parseInt(slotNGroup[1]);
				}
			} catch (Exception e) {
			}

			return new TagV1(group, slot, time);
		}

		return null;
	}
}
