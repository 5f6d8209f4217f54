package com.obvizo.v2.core.common.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout laid out right to left for a right-to-left section. */
public class GBLinearLayout extends LinearLayout {

	public GBLinearLayout(Context context) {
		super(context);
	}

	public GBLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsRtl(boolean isRtl) {
		setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
	}
}
