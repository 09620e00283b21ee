package com.valtavik.library.common.ads;

/**
 * Listener of a reward video.
 */
public interface RewardVideoListener
{
}
