/*
 * Lays out children as a RelativeLayout does, but contains failures. A NullPointerException while
 * drawing children is logged, and the rest of that child drawing is abandoned. Any exception
 * during touch dispatch is logged and reported through ActionUtils.logError with a "[SILENT]"
 * prefix.
 */
package com.mivorix.andr.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valtavik.library.common.ActionUtils;

public class CarpetView extends RelativeLayout {
	public CarpetView(final Context context) {
		super(context);
	}

	public CarpetView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public CarpetView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean drawChild(final Canvas canvas, final View child, final long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (NullPointerException npe) {
			Log.w("CarpetView", "Error drawing child", npe);
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		try {
			return super.dispatchTouchEvent(event);
		} catch (Exception e) {
			Log.w("CarpetView", "Cannot dispatch touch event on carpet view", e);
			ActionUtils.logError(new Exception("[SILENT] Cannot dispatch touch event on carpet view", e));
		}

		// After a failure the touch is reported as not consumed.
		return false;
	}
}
