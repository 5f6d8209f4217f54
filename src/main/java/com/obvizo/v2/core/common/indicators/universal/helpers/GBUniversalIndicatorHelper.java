package com.obvizo.v2.core.common.indicators.universal.helpers;

/**
 * How a cell is drawn besides its content: with its background and shadow (the list's
 * decorations draw them), and whether it is a ghost (a place holder without data).
 */
public class GBUniversalIndicatorHelper {

	private final boolean mDrawBackground;
	private final boolean mDrawShadow;
	private final GBUniversalGhostIndicatorHelper mGhostHelper;

	public GBUniversalIndicatorHelper() {
		this(true, true, null);
	}

	public GBUniversalIndicatorHelper(boolean drawBackground, boolean drawShadow, GBUniversalGhostIndicatorHelper ghostHelper) {
		mDrawBackground = drawBackground;
		mDrawShadow = drawShadow;
		mGhostHelper = ghostHelper;
	}

	public boolean isDrawBackground() {
		return mDrawBackground;
	}

	public boolean isDrawShadow() {
		return mDrawShadow;
	}

	public boolean isGhost() {
		return mGhostHelper != null;
	}

	public GBUniversalGhostIndicatorHelper getGhostHelper() {
		return mGhostHelper;
	}
}
