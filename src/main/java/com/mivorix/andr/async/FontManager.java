/*
 * Loads a single bold typeface from the app assets the first time getInstance runs, under a
 * class-wide lock, and hands it out through the static getFont. If loading fails, the error is
 * logged and reported and getFont returns null, as it also does before any getInstance call.
 */
package com.mivorix.andr.async;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.valtavik.library.common.ActionUtils;

public class FontManager {

	private static FontManager instance;
	private static Typeface font;
	
	public static FontManager getInstance(Context context) {
		synchronized (FontManager.class) {
			if (instance == null) {
				instance = new FontManager();
				try {
					font = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/mplus-1c-bold.ttf");
				} catch (Exception e) {
		            Log.e("FontManager", "Cannot load font", e);
		            ActionUtils.logError(new Exception("Cannot load font mplus-1c-bold.ttf", e));
				}
			}
		}
		return instance;
	}
	
	public static Typeface getFont() {
		return font;
	}
}
