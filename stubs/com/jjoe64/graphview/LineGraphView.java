// Stand-in for GraphView 3.x's LineGraphView: draws each series as a line through its points.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {
	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, float[] points, int count, Paint paint) {
		for (int i = 2; i < count; i += 2) {
			canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], paint);
		}
	}
}
