package com.obvizo.v2.core.common.utils.ui;

import android.app.Activity;

import com.obvizo.v2.R;

/** The animations between screens. */
public class NavigationAnimationUtils {

	/** The screen just started slides in from the side, over the one it leaves. */
	public static void overrideForwardAnimation(Activity activity, String sectionId) {
		activity.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
	}
}
