package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.data.Settings;

/** An item's title in a list, with the premium sticker before it for a premium item. */
public class ItemTitleView extends LinearLayout {

	private final GBTextView mPremiumView;
	private final GBTextView mTitleView;

	public ItemTitleView(Context context) {
		this(context, null);
	}

	public ItemTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPremiumView = new GBTextView(context);
		mPremiumView.setText(R.string.premium_sticker);
		mPremiumView.setTextColor(0xFFFFFFFF);
		mPremiumView.setBackgroundResource(R.drawable.premium_sticker_background);
		int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
		mPremiumView.setPadding(padding, 0, padding, 0);
		mPremiumView.setVisibility(GONE);
		addView(mPremiumView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTitleView = new GBTextView(context);
		addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void initUI(String sectionId) {
		setLayoutDirection(Settings.getGbsettingsSectionsIsrtl(sectionId) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
	}

	public GBTextView getTitleView() {
		return mTitleView;
	}

	/** The title of an item that isn't premium. */
	public void configurePremiumItem(String title) {
		mPremiumView.setVisibility(GONE);
		mTitleView.setText(title);
	}

	/** The title of a premium item, under the sticker sized after the title's font size (sp; 0: the default). */
	public void configurePremiumItem(int titleFontSize, String title) {
		mPremiumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize > 0 ? titleFontSize * 0.7f : 11);
		mPremiumView.setVisibility(VISIBLE);
		mTitleView.setText(title);
	}
}
