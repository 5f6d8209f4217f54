package com.obvizo.v2.core.common.navbar.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.data.Settings;

public class NavbarUtils {

	/** The navbar's height (px); a section's navbar doesn't expand, so it is its collapsed one. */
	public static int getNavbarHeight(String sectionId) {
		return getCollapsedNavbarHeight(sectionId);
	}

	public static int getCollapsedNavbarHeight(String sectionId) {
		return GBApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.navbar_height);
	}

	public static boolean isNavbarBackgroundTransparent(String sectionId) {
		return Settings.getGbsettingsSectionsNavbarTransparent(sectionId);
	}

	/** Whether the page starts under the navbar: its background is transparent (navbars here have no hide effect). */
	public static boolean isNavbarTransparentOrHasHideEffect(String sectionId) {
		return isNavbarBackgroundTransparent(sectionId);
	}

	/** Whether the navbar is opaque and hides on scroll: never, navbars here have no hide effect. */
	public static boolean isNavbarNotTransparentAndHasHideEffect(String sectionId) {
		return false;
	}

	/** Whether the content shows through the navbar: its background is transparent (navbars here have no hide effect). */
	public static boolean isNavbarTransparent(String sectionId) {
		return isNavbarBackgroundTransparent(sectionId);
	}

	/** Makes the section's navbar and puts it at the top of the container; its title shows when asked. */
	public static CommonNavbar generateNavbar(Activity activity, String sectionId, int subsectionIndex, boolean showTitle,
			boolean isRoot, ViewGroup container) {
		CommonNavbar navbar = new CommonNavbar(activity, sectionId);
		if (!showTitle) {
			navbar.setTitle("", false);
		}
		container.addView(navbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getCollapsedNavbarHeight(sectionId)));
		return navbar;
	}
}
