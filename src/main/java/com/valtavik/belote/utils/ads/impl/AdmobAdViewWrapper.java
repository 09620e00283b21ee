package com.valtavik.belote.utils.ads.impl;

import android.view.View;

public class AdmobAdViewWrapper {
	/**
	 * Ad views draw in a software layer (API 11 and later, as the callers check).
	 */
	public static void updateLayerType(View adView) {
		adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
