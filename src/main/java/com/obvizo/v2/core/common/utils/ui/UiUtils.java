package com.obvizo.v2.core.common.utils.ui;

import android.content.res.Resources;

public class UiUtils {

	public static int convertDpToPixel(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static float convertPixelsToDp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}
}
