package com.obvizo.v2.core.common.navbar.utils;

import android.view.View;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/**
 * Hides a screen's navbar (slides it up) while its content is scrolled down beyond a threshold, and
 * shows it again when the content is scrolled back up.
 */
public class NavbarScrollHelper {

	private static final long ANIMATION_MILLIS = 200;

	private final CommonNavbar mNavbar;
	private final View mScrollView;
	private final int mAnimThreshold;
	private boolean mHidden;
	private int mLastScrollY;

	private NavbarScrollHelper(Builder builder) {
		mNavbar = builder.mNavbar;
		mScrollView = builder.mScrollView;
		mAnimThreshold = builder.mAnimThreshold;
		if (mScrollView != null && mNavbar != null) {
			mScrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> onScrollChanged(y));
		}
	}

	private void onScrollChanged(int scrollY) {
		boolean hide = scrollY > mAnimThreshold && scrollY > mLastScrollY;
		boolean show = scrollY < mLastScrollY || scrollY <= mAnimThreshold;
		mLastScrollY = scrollY;
		if (hide && !mHidden) {
			mHidden = true;
			mNavbar.animate().translationY(-mNavbar.getHeight()).setDuration(ANIMATION_MILLIS).start();
		} else if (show && mHidden) {
			mHidden = false;
			mNavbar.animate().translationY(0).setDuration(ANIMATION_MILLIS).start();
		}
	}

	public static class Builder {

		private final CommonNavbar mNavbar;
		private View mScrollView;
		private int mAnimThreshold;

		public Builder(CommonNavbar navbar) {
			mNavbar = navbar;
		}

		public Builder setScrollView(View scrollView) {
			mScrollView = scrollView;
			return this;
		}

		/** The scroll (px) beyond which the navbar hides. */
		public Builder setAnimThreshold(int animThreshold) {
			mAnimThreshold = animThreshold;
			return this;
		}

		public NavbarScrollHelper build() {
			return new NavbarScrollHelper(this);
		}
	}
}
