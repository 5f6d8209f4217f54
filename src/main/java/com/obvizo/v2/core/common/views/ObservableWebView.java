/*
 * A WebView that forwards each scroll change to its added callbacks, in the order they were added.
 * Only the new horizontal and vertical scroll offsets are passed on, and the old ones are dropped.
 * ObservableScrollView uses the same callback interface, so one listener can follow both kinds of
 * view.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/** A web view that tells its callbacks when it scrolls. */
public class ObservableWebView extends WebView {

	/** Told the new scroll position (x, y) of a scrolled view. */
	public interface OnScrollChangedCallback {
		void onScroll(int l, int t);
	}

	private final List<OnScrollChangedCallback> mOnScrollChangedCallbacks = new ArrayList<>();

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void addOnScrollChangedCallback(OnScrollChangedCallback callback) {
		mOnScrollChangedCallbacks.add(callback);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollChangedCallback callback : mOnScrollChangedCallbacks) {
			callback.onScroll(l, t);
		}
	}
}
