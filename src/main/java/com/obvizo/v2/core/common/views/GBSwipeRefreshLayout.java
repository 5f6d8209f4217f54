package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh a list, and the state of loading its next page: while it loads, the load-more
 * view shows, above the space kept free at the bottom of the screen.
 */
public class GBSwipeRefreshLayout extends SwipeRefreshLayout {

	private boolean mLoadingMore;
	private boolean mLoadMoreEnabled;
	private View mLoadMoreView;

	public GBSwipeRefreshLayout(Context context) {
		super(context);
	}

	public GBSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadMoreView(View loadMoreView) {
		mLoadMoreView = loadMoreView;
	}

	public boolean isLoadingMore() {
		return mLoadingMore;
	}

	public void setLoadingMore(boolean loadingMore) {
		mLoadingMore = loadingMore;
		if (mLoadMoreView != null) {
			mLoadMoreView.setVisibility(loadingMore ? VISIBLE : GONE);
		}
	}

	/** Whether the list has a next page to load. */
	public boolean isLoadMoreEnabled() {
		return mLoadMoreEnabled;
	}

	public void setLoadMoreEnabled(boolean loadMoreEnabled) {
		mLoadMoreEnabled = loadMoreEnabled;
	}

	/** The space kept free at the bottom of the screen (px). */
	public void setmBottomInset(int bottomInset) {
		if (mLoadMoreView != null && mLoadMoreView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) mLoadMoreView.getLayoutParams()).bottomMargin = bottomInset;
			mLoadMoreView.requestLayout();
		}
	}
}
