// Stand-in for GraphView 3.x's x axis label (letter name as called): a text with an optional colour.
package com.jjoe64.graphview;

public class a {
	final String text;
	final Integer color;

	public a(String text) {
		this(text, null);
	}

	public a(String text, int color) {
		this(text, Integer.valueOf(color));
	}

	private a(String text, Integer color) {
		this.text = text;
		this.color = color;
	}
}
