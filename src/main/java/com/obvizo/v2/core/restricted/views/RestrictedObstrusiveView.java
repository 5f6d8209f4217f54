package com.obvizo.v2.core.restricted.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

/** The restricted message over the whole page of a premium item the user may not have: it hides the page and takes its touches. */
public class RestrictedObstrusiveView extends RestrictedContentView {

	public RestrictedObstrusiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.argb(240, 255, 255, 255));
		setClickable(true);
	}
}
