/*
 * Holds a group, a slot and a timestamp and converts them to and from the text
 * "V2__group__slot__timestamp". format writes the fields in that order, and parse reads them back
 * by position after splitting on "__".
 */
package com.mivorix.andr.social.tag;

import android.util.Log;

/**
 * A tag made of a group, a slot and a timestamp.
 * This class is immutable.
 *
 */
public final class TagV2 implements Tag {
    private int group;
    private int slot;
    private long timestamp;

    protected TagV2(final int i, final int j, final long l) {
        slot = j;
        group = i;
        timestamp = l;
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
     * @return V2__[group]__[slot]__[timestamp]
     */
    public final String format() {
        StringBuilder builder = new StringBuilder(25);
        builder.append("V2").append("__").append(group).append("__");
        builder.append(slot).append("__").append(timestamp);

        return builder.toString();
    }

    /**
     * Fields are read left to right, and the first one that cannot be parsed stops the rest, so
     * "V2__3__x__5" gives group 3, slot 0 and timestamp -1. A null string, or one without the "V2"
     * prefix, returns null.
     */
    public static Tag parse(final String s) {
        if (s == null || !s.startsWith("V2")) {
            return null;
        }

        String[] splits = s.split("__");
        int group = 0;
        int slot = 0;
        long time = -1;

        try {
            if (splits.length > 1) {
                group = Integer.parseInt(splits[1]);
            }

            if (splits.length > 2) {
                slot = Integer.parseInt(splits[2]);
            }

            if (splits.length > 3) {
                time = Long.parseLong(splits[3]);
            }
        } catch (Exception e) {
            Log.d("PresidentTagV2", "Cannot parse tag");
        }

        return new TagV2(group, slot, time);
    }
}
