/*
 * A ScrollView that reports every scroll change to its registered callbacks, using
 * ObservableWebView's callback type, and that can be told to stop scrolling itself to children
 * that take focus or ask for a rectangle to be shown. Once setDisallowChildFocus is called, the
 * flag stays set for the life of the view.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/** A scroll view that tells its callbacks when it scrolls. */
public class ObservableScrollView extends ScrollView {

	private final List<ObservableWebView.OnScrollChangedCallback> mOnScrollChangedCallbacks = new ArrayList<>();
	private boolean mDisallowChildFocus;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addOnScrollChangedCallback(ObservableWebView.OnScrollChangedCallback callback) {
		mOnScrollChangedCallbacks.add(callback);
	}

	/** A child taking the focus (a web view once loaded) no longer scrolls the view to it. */
	public void setDisallowChildFocus() {
		mDisallowChildFocus = true;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		if (mDisallowChildFocus) {
			return;
		}
		super.requestChildFocus(child, focused);
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
		// While the flag is set, the short-circuit skips the super call, so no scroll happens and
		// false reports that none did.
		return !mDisallowChildFocus && super.requestChildRectangleOnScreen(child, rectangle, immediate);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (ObservableWebView.OnScrollChangedCallback callback : mOnScrollChangedCallbacks) {
			callback.onScroll(l, t);
		}
	}
}
