// Stand-in for GraphView 3.x's GraphViewSeries: a titled list of points with a line style.
package com.jjoe64.graphview;

public class GraphViewSeries {
	/** Line style of a series. */
	public static class GraphViewSeriesStyle {
		final int color;
		final int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}

		public GraphViewSeriesStyle(int color, int thickness, int extra) {
			this(color, thickness);
		}
	}

	final String title;
	final GraphViewSeriesStyle style;
	final GraphView.GraphViewData[] values;

	public GraphViewSeries(String title, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
		this.title = title;
		this.style = style;
		this.values = values;
	}
}
