// Stand-in for the maker's UI kit (com.obvizo.gbuikit), which can't be had: only the members the app calls.
package com.obvizo.gbuikit.styles;

/** Which corners of a shape are rounded. */
public class GBUIShapeInfo {

	private final boolean topLeft;
	private final boolean topRight;
	private final boolean bottomLeft;
	private final boolean bottomRight;

	public GBUIShapeInfo(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
		this.topLeft = topLeft;
		this.topRight = topRight;
		this.bottomLeft = bottomLeft;
		this.bottomRight = bottomRight;
	}

	public boolean isTopLeft() {
		return topLeft;
	}

	public boolean isTopRight() {
		return topRight;
	}

	public boolean isBottomLeft() {
		return bottomLeft;
	}

	public boolean isBottomRight() {
		return bottomRight;
	}
}
