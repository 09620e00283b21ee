/*
 * Marker type for objects that expose an integer rank through getRank.
 */
package com.valtavik.library.common;

public interface Ranked extends Marker {

    int getRank();
}
