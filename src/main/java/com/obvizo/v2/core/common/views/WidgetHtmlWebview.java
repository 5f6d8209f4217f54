package com.obvizo.v2.core.common.views;

import android.content.Context;

/** The web view of an HTML widget in the home's list: it scrolls its page only when the widget's settings allow. */
public class WidgetHtmlWebview extends PluginWebView {

	private boolean mScrollEnabled = true;

	public WidgetHtmlWebview(Context context) {
		super(context);
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		mScrollEnabled = scrollEnabled;
		setVerticalScrollBarEnabled(scrollEnabled);
		setHorizontalScrollBarEnabled(scrollEnabled);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (mScrollEnabled) {
			super.scrollTo(x, y);
		}
	}
}
