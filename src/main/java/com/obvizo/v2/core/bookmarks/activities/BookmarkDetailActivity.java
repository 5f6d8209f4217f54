package com.obvizo.v2.core.bookmarks.activities;

import com.obvizo.v2.core.common.activities.DetailSwipeActivity;

/**
 * The detail pager of the bookmarked items. This app has no such screen yet: only what the detail pages
 * call on their host is here.
 */
public abstract class BookmarkDetailActivity extends DetailSwipeActivity {

	/** A page scrolled to (x, y). */
	public abstract void onScroll(float x, float y);
}
