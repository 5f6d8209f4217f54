/*
 * Stands four bars side by side on the bottom edge and animates each bar's vertical scale between
 * 0.2 and full height. The constructor builds the bars and their animators together, so index i of
 * mBars matches index i of mAnimators, and stop relies on that. start runs the animators, and stop
 * cancels them and drops every bar back to the rest scale.
 */
package com.obvizo.v2.core.live.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

/** A small equalizer: bars that rise and fall while a sound plays, and rest low when it doesn't. */
public class EqualizatorLayout extends LinearLayout {

	private static final int BARS = 4;
	private static final float REST = 0.2f;
	private final List<View> mBars = new ArrayList<>();
	private final List<ObjectAnimator> mAnimators = new ArrayList<>();

	public EqualizatorLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		int width = UiUtils.convertDpToPixel(4);
		int height = UiUtils.convertDpToPixel(24);
		for (int i = 0; i < BARS; i++) {
			View bar = new View(context);
			// With the pivot at the bar's full height, the bar shrinks toward its bottom edge
			// rather than toward its centre.
			bar.setPivotY(height);
			bar.setScaleY(REST);
			LayoutParams params = new LayoutParams(width, height);
			params.setMargins(width / 2, 0, width / 2, 0);
			addView(bar, params);
			mBars.add(bar);
			ObjectAnimator animator = ObjectAnimator.ofFloat(bar, View.SCALE_Y, REST, 1f);
			// Each bar gets its own period, so the bars drift out of step: 300, 410, 520 and 630
			// ms for bars 0 to 3.
			animator.setDuration(300 + 110L * i);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(ValueAnimator.REVERSE);
			mAnimators.add(animator);
		}
	}

	public void setColorEqualizator(int color) {
		for (View bar : mBars) {
			bar.setBackgroundColor(color);
		}
	}

	public void start() {
		for (ObjectAnimator animator : mAnimators) {
			if (!animator.isStarted()) {
				animator.start();
			}
		}
	}

	public void stop() {
		for (int i = 0; i < BARS; i++) {
			mAnimators.get(i).cancel();
			// cancel leaves a bar at whatever scale it had reached, so the bar is reset to rest
			// explicitly.
			mBars.get(i).setScaleY(REST);
		}
	}

}
