package com.obvizo.v2.core.widgets;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the items of a home widget from its settings (buildGBWidgetItems) and tells its listener when
 * they are ready (notifyDataRefreshed).
 */
public abstract class WidgetLoader {

	/** Told that the loader's items are (again) ready. */
	public interface WidgetLoaderListener {
		void onWidgetItemsRefreshed(WidgetLoader loader);
	}

	protected final Context mContext;
	protected final String mWidgetId;
	/** The section the widget is shown in. */
	protected String mParentSectionWidgetId;
	protected final List<GBWidgetItem> mWidgetItems = new ArrayList<>();
	private final WidgetLoaderListener mListener;

	public WidgetLoader(Context context, String widgetId, WidgetLoaderListener listener) {
		mContext = context;
		mWidgetId = widgetId;
		mListener = listener;
	}

	public void setParentSectionWidgetId(String sectionId) {
		mParentSectionWidgetId = sectionId;
	}

	public String getWidgetId() {
		return mWidgetId;
	}

	public List<GBWidgetItem> getWidgetItems() {
		return mWidgetItems;
	}

	/** Whether a header (the widget's title) may go above the items. */
	public boolean allowHeader() {
		return false;
	}

	/** The item type of the header. */
	public int getHeaderType() {
		return 0;
	}

	public abstract void buildGBWidgetItems();

	protected void notifyDataRefreshed() {
		if (mListener != null) {
			mListener.onWidgetItemsRefreshed(this);
		}
	}
}
