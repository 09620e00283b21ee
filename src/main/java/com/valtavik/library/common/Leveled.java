/*
 * Marker type for objects that expose an integer level through getLevel.
 */
package com.valtavik.library.common;

public interface Leveled extends Marker {
    int getLevel();
}
