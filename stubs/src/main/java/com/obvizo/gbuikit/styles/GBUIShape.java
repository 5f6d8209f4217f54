// Stand-in for the maker's UI kit (com.obvizo.gbuikit), which can't be had: only the members the app calls.
package com.obvizo.gbuikit.styles;

import java.io.Serializable;

/** A corner shape: its type and, for CUSTOM, its radius in dp. */
public class GBUIShape implements Serializable {

	public enum ShapeType { SHARP, ROUNDED, ROUND, CUSTOM }

	private final ShapeType type;
	private final int radius;

	public GBUIShape(ShapeType type, int radius) {
		this.type = type;
		this.radius = radius;
	}

	public ShapeType getType() {
		return type;
	}

	public int getRadius() {
		return radius;
	}
}
