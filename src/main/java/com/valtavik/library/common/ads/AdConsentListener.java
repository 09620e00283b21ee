package com.valtavik.library.common.ads;

/**
 * Receives the user's choice in the ads consent form.
 */
public interface AdConsentListener
{
	void useAdFreeVersion();
	void useNPA();
	void dontUseNPA();
}
