// Stand-in for GraphView 3.x's GraphView (a few letter names as called): a View holding series and labels, drawn over the x and y range of all series.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain View that draws everything itself, where GraphView 3.x is a LinearLayout holding
 * separate label and graph views.
 */
public abstract class GraphView extends View {
	/** A data point. */
	public static class GraphViewData {
		final double x;
		final double y;

		public GraphViewData(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public GraphViewData(double x, double y, boolean flagA, boolean flagB) {
			this(x, y);
		}
	}

	/** Colours and text size of the grid and labels. */
	public static class GraphViewStyle {
		int gridColor = Color.GRAY;
		int horizontalLabelsColor = Color.BLACK;
		int verticalLabelsColor = Color.BLACK;
		float textSize = 20;

		public void setGridColor(int color) {
			gridColor = color;
		}

		public void setHorizontalLabelsColor(int color) {
			horizontalLabelsColor = color;
		}

		public void setVerticalLabelsColor(int color) {
			verticalLabelsColor = color;
		}

		public void setTextSize(float size) {
			textSize = size;
		}
	}

	final String title;
	final List<GraphViewSeries> series = new ArrayList<>();
	private final GraphViewStyle style = new GraphViewStyle();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] verticalLabels;
	private a[] horizontalLabels;
	private int horizontalLabelCount;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
	}

	public void addSeries(GraphViewSeries series) {
		this.series.add(series);
		invalidate();
	}

	/** Sets the y axis labels, top to bottom. */
	public void setVerticalLabels(String[] labels) {
		verticalLabels = labels;
		invalidate();
	}

	/** Sets the x axis labels, left to right. */
	public void a(a[] labels) {
		horizontalLabels = labels;
		invalidate();
	}

	/** Sets how many x axis label places span the x range. */
	public void a(int count) {
		horizontalLabelCount = count;
		invalidate();
	}

	public void redrawAll() {
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	protected abstract void drawSeries(Canvas canvas, float[] points, int count, Paint paint);

	@Override
	protected void onDraw(Canvas canvas) {
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries s : series) {
			for (GraphViewData p : s.values == null ? new GraphViewData[0] : s.values) {
				if (p != null) {
					minX = Math.min(minX, p.x);
					maxX = Math.max(maxX, p.x);
					minY = Math.min(minY, p.y);
					maxY = Math.max(maxY, p.y);
				}
			}
		}
		float text = style.textSize;
		float left = text * 3, top = text, right = getWidth() - text, bottom = getHeight() - text * 2;
		paint.setTextSize(text);
		paint.setStrokeWidth(1);
		// With no labels set, nothing is drawn for that axis; GraphView 3.x would generate labels
		// from the data range.
		if (verticalLabels != null) {
			for (int i = 0; i < verticalLabels.length; i++) {
				float y = top + (bottom - top) * i / Math.max(1, verticalLabels.length - 1);
				paint.setColor(style.gridColor);
				canvas.drawLine(left, y, right, y, paint);
				paint.setColor(style.verticalLabelsColor);
				canvas.drawText(String.valueOf(verticalLabels[i]), 0, y, paint);
			}
		}
		if (horizontalLabels != null) {
			int places = horizontalLabelCount > 0 ? horizontalLabelCount : horizontalLabels.length;
			for (int i = 0; i < horizontalLabels.length; i++) {
				a label = horizontalLabels[i];
				if (label != null && label.text != null) {
					paint.setColor(label.color != null ? label.color : style.horizontalLabelsColor);
					canvas.drawText(label.text, left + (right - left) * i / Math.max(1, places - 1), getHeight() - text / 2, paint);
				}
			}
		}
		if (minX > maxX) {
			return;
		}
		double rangeX = maxX > minX ? maxX - minX : 1, rangeY = maxY > minY ? maxY - minY : 1;
		for (GraphViewSeries s : series) {
			if (s.values == null) {
				continue;
			}
			float[] points = new float[s.values.length * 2];
			int count = 0;
			for (GraphViewData p : s.values) {
				if (p != null) {
					points[count++] = (float) (left + (right - left) * (p.x - minX) / rangeX);
					points[count++] = (float) (bottom - (bottom - top) * (p.y - minY) / rangeY);
				}
			}
			paint.setColor(s.style != null ? s.style.color : Color.BLACK);
			paint.setStrokeWidth(s.style != null ? s.style.thickness : 1);
			drawSeries(canvas, points, count, paint);
		}
	}
}
