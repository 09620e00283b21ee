package com.valtavik.belote.utils.ads.impl;

import android.view.View;

/**
 * Owner of the banner place: imageView is the placeholder shown there until a real ad is loaded.
 */
public class AndroidAdManager {
	public View imageView;
}
