package com.obvizo.v2.core.common.utils.ui;

import android.app.Activity;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;

/** The animations between screens. */
public class NavigationAnimationUtils {

	/** The screen just started slides in from the side, over the one it leaves. */
	public static void overrideForwardAnimation(Activity activity, String sectionId) {
		activity.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
	}

	/** How a screen comes in: from the side (on from a page's link) or from below (opened by a section). */
	public enum NavigationAnimationType { LATERAL, MODAL }

	public static NavigationAnimationType getAnimationType(GBLinkContextBundle contextBundle) {
		return contextBundle.getContextType() == GBLinkContextBundle.ContextType.SECTION
				? NavigationAnimationType.MODAL : NavigationAnimationType.LATERAL;
	}

	/** The screen just started comes in as the type says. */
	public static void overrideForwardAnimation(Activity activity, NavigationAnimationType animationType) {
		if (animationType == NavigationAnimationType.MODAL) {
			activity.overridePendingTransition(R.anim.activity_forward_enter_modal_animation, 0);
		} else {
			overrideForwardAnimation(activity, (String) null);
		}
	}
}
