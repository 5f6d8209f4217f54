package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar;
import com.obvizo.v2.data.Settings;

/** The bar at the top of a screen: the section's title on the section's navbar colour. */
public class CommonNavbar extends FrameLayout {

	private final String mSectionId;
	private final GBTextView mTitleView;
	private final MutableLiveData<Integer> mNavbarHeight = new MutableLiveData<>(0);

	public CommonNavbar(Context context, String sectionId) {
		super(context);
		mSectionId = sectionId;
		setBackgroundColor(isNavbarTranslucent() ? Color.TRANSPARENT : Settings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId));
		mTitleView = new GBTextView(context);
		mTitleView.setGBSettingsFont(Settings.getGbsettingsSectionsNavbarTitlefont(sectionId));
		mTitleView.setId(com.obvizo.v2.R.id.navbar_title);
		addView(mTitleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setTitle(Settings.getGbsettingsSectionsTitle(sectionId), false);
		addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
			if (b - t != oldB - oldT) {
				mNavbarHeight.setValue(b - t);
			}
		});
	}

	public void setTitle(String title, boolean animated) {
		mTitleView.setText(title);
	}

	public boolean isNavbarTranslucent() {
		return NavbarUtils.isNavbarBackgroundTransparent(mSectionId);
	}

	public int getCurrentNavbarHeightValue() {
		return getHeight() > 0 ? getHeight() : NavbarUtils.getCollapsedNavbarHeight(mSectionId);
	}

	public LiveData<Integer> getNavbarHeightLiveData() {
		return mNavbarHeight;
	}

	// -- detail screens' toolbars

	/** The title is no link to the section here (the detail screens' navbar). */
	public void removeClickOnNavbarLogo() {
		mTitleView.setOnClickListener(null);
		mTitleView.setClickable(false);
	}

	/** The toolbar at the navbar's end; the title shown or not. */
	public void addToolbar(AbstractToolbar toolbar, boolean showTitle, boolean animated) {
		mTitleView.setVisibility(showTitle ? VISIBLE : GONE);
		addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
	}

	/** Shows the navbar pulled up by the offset (0: all of it). */
	public void refreshNavbarState(int offset) {
		setTranslationY(-offset);
	}

	/** A page scrolled from oldY to newY: the navbar goes up with it, and comes back when scrolled back. */
	public void notifyScrollChanged(int newY, int oldY, int x) {
		refreshNavbarState(Math.max(0, Math.min(getHeight(), newY)));
	}
}
