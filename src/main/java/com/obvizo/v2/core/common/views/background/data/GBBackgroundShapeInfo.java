package com.obvizo.v2.core.common.views.background.data;

import com.obvizo.gbuikit.styles.GBUIShapeInfo;

/** Which corners of a shaped background are rounded: the two top ones, then the two bottom ones. */
public class GBBackgroundShapeInfo {

	private final boolean mTopLeft;
	private final boolean mTopRight;
	private final boolean mBottomLeft;
	private final boolean mBottomRight;

	public GBBackgroundShapeInfo(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
		mTopLeft = topLeft;
		mTopRight = topRight;
		mBottomLeft = bottomLeft;
		mBottomRight = bottomRight;
	}

	/** The radii of a Path.addRoundRect for the corner radius: two values per corner, clockwise from the top left. */
	public float[] getRadii(float radius) {
		float topLeft = mTopLeft ? radius : 0;
		float topRight = mTopRight ? radius : 0;
		float bottomRight = mBottomRight ? radius : 0;
		float bottomLeft = mBottomLeft ? radius : 0;
		return new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
	}

	public GBUIShapeInfo toGBUIShapeInfo() {
		return new GBUIShapeInfo(mTopLeft, mTopRight, mBottomLeft, mBottomRight);
	}
}
