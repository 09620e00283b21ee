/*
 * A TextView that, in every constructor, switches to the font held by FontManager, but only on
 * Samsung devices running API 18 or later. Elsewhere it keeps the default typeface set by the
 * superclass constructor.
 */
package com.mivorix.andr.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valtavik.library.common.ActionUtils;
import com.mivorix.andr.async.FontManager;

public class NativelyCustomTextView extends TextView {
	public NativelyCustomTextView(final Context context) {
		super(context);
		applyFont(context);
	}

	public NativelyCustomTextView(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		applyFont(context);
	}

	public NativelyCustomTextView(final Context context, final AttributeSet attributeSet, final int defStyle) {
		super(context, attributeSet, defStyle);
		applyFont(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public NativelyCustomTextView(Context context, AttributeSet attributeSet, int paramInt1, int paramInt2) {
		super(context, attributeSet, paramInt1, paramInt2);
		applyFont(context);
	}

	private void applyFont(Context context) {
		if (ActionUtils.isSamsung() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The manager is obtained with the context before the static getFont is read; the
			// returned instance itself is not used here.
			FontManager.getInstance(context);

			Typeface typeface = FontManager.getFont();

			setTypeface(typeface);
		}
	}
}
