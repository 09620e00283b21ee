/*
 * Makes a ScrollView survive exceptions thrown by its own touch handling: each failure is logged
 * and the event is reported as not consumed by returning false.
 */
package com.valtavik.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.valtavik.library.common.ActionUtils;

/**
 * Scroll View wrapper that catches and logs any exceptions on touch events.
 * 
 */
public class FixedScrollView extends ScrollView {

	public FixedScrollView(Context context) {
		super(context);
	}

	public FixedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			String msg = "TouchEvent error : " + e.getClass() + " -- "
					+ e.getMessage();
			Log.d("FixedScrollView", msg);
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			Log.e("FixedScrollView", "Cannot dispatch touch event on scroll view", e);
			// Dispatch failures are also passed to ActionUtils.logError, wrapped in an exception
			// whose message starts with [SILENT] and whose cause is the original.
			ActionUtils.logError(new Exception(
					"[SILENT] Cannot dispatch touch event on scroll view", e));
			return false;
		}
	}
}
