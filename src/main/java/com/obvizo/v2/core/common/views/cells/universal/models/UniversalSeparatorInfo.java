package com.obvizo.v2.core.common.views.cells.universal.models;

/**
 * A line under a cell: its colour, thickness (dp; 0: a hairline of one pixel) and its offsets from
 * the cell's edges (dp; a negative bottom offset puts it below the cell, in the space between rows).
 */
public class UniversalSeparatorInfo {

	private final int color;
	private final int thickness;
	private final int marginTop;
	private final int marginBottom;
	private final int marginLeft;
	private final int marginRight;

	public UniversalSeparatorInfo(int color, int thickness, int marginTop, int marginBottom, int marginLeft, int marginRight) {
		this.color = color;
		this.thickness = thickness;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
	}

	public int getColor() {
		return color;
	}

	public int getThickness() {
		return thickness;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getMarginRight() {
		return marginRight;
	}
}
