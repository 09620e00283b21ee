// Stand-in for GraphView 3.x's series (letter names as called): a titled list of points with a line style.
package com.jjoe64.graphview;

public class b {
	/** Line style of a series. */
	public static class a {
		final int color;
		final int thickness;

		public a(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}

		public a(int color, int thickness, int extra) {
			this(color, thickness);
		}
	}

	final String title;
	final a style;
	final GraphView.GraphViewData[] values;

	public b(String title, a style, GraphView.GraphViewData[] values) {
		this.title = title;
		this.style = style;
		this.values = values;
	}
}
