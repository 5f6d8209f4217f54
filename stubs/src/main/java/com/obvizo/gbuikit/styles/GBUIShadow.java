// Stand-in for the maker's UI kit (com.obvizo.gbuikit), which can't be had: only the members the app calls.
package com.obvizo.gbuikit.styles;

/** A drop shadow: its colour, opacity (0 to 1, 0: none) and blur radius in dp. */
public class GBUIShadow {

	private final int color;
	private final float opacity;
	private final int radius;

	public GBUIShadow(int color, float opacity, int radius) {
		this.color = color;
		this.opacity = opacity;
		this.radius = radius;
	}

	public int getColor() {
		return color;
	}

	public float getOpacity() {
		return opacity;
	}

	public int getRadius() {
		return radius;
	}
}
