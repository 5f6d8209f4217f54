package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Where a detail screen's ad banner goes. The ad service is not rebuilt here: the container
 * stays empty and takes no room; it keeps the place the screen gives it (margins, inset).
 */
public class GBAdBannerContainerView extends FrameLayout {

	public GBAdBannerContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	/** No ad service: no banner is loaded. */
	public void initializeAdBanner(String sectionId) {
	}

	/** No ad service: nothing to load again. */
	public void refreshAdBanner() {
	}

	/** No ad service: the container stays empty, shown or not. */
	public void refreshAdBanner(String sectionId, boolean show) {
	}

	/** The inset the banner keeps clear of comes through setAdBottomMargin. */
	public void setInsetId(String insetId) {
	}

	public void setAdBottomMargin(int margin) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		params.bottomMargin = margin;
		setLayoutParams(params);
	}
}
