package com.obvizo.v2.core.widgets.custom.loaders;

import android.content.Context;

import com.obvizo.v2.core.data.models.config.GBCellConfigItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;

/** The loader of an HTML widget: one item, which GBWidgetHtmlClassicIndicator shows (the page of the widget). */
public class WidgetLoaderHtml extends WidgetLoader {

	/** The HTML widget's item type. */
	public static final int ITEM_TYPE = 90;

	public WidgetLoaderHtml(Context context, String widgetId, WidgetLoaderListener listener) {
		super(context, widgetId, listener);
	}

	@Override
	public void buildGBWidgetItems() {
		mWidgetItems.clear();
		mWidgetItems.add(new GBWidgetItem(mWidgetId, ITEM_TYPE, mParentSectionWidgetId, new GBCellConfigItem.Builder().setId(mWidgetId).build()));
		notifyDataRefreshed();
	}
}
