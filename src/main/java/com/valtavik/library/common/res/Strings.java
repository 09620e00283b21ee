package com.valtavik.library.common.res;

import com.valtavik.library.common.R;

/**
 * String ids used by the Play Games helper.
 */
public final class Strings {
	public static final int noNetwork = R.string.notConnected;
	public static final int signInUnknownError = R.string.signInUnknownError;
	public static final int signInErrorFormat = R.string.signInErrorFormat;

	private Strings() {
	}
}
