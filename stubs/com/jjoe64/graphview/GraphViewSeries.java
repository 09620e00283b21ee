// Stand-in for GraphView 3.x's GraphViewSeries: a series under its plain name.
package com.jjoe64.graphview;

public class GraphViewSeries extends b {
	public static class GraphViewSeriesStyle extends b.a {
		public GraphViewSeriesStyle(int color, int thickness) {
			super(color, thickness);
		}
	}

	public GraphViewSeries(String title, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
		super(title, style, values);
	}
}
