package com.valtavik.library.common;

/**
 * Marker interface.
 * 
 */
public interface Marker {

}
