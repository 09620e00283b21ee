package com.valtavik.library.common.ads;

/**
 * Ad object registered with AdManager, destroyed with all the ads.
 */
public interface AdComponent
{
	void destroy();
}
