/*
 * A RelativeLayout whose layout direction callers switch with setIsRtl; right-to-left mirrors
 * where the start and end rules place its children.
 */
package com.obvizo.v2.core.common.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/** A RelativeLayout laid out right-to-left for a section written right-to-left. */
public class GBRelativeLayout extends RelativeLayout {

	public GBRelativeLayout(Context context) {
		super(context);
	}

	public GBRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsRtl(boolean isRtl) {
		setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
	}
}
