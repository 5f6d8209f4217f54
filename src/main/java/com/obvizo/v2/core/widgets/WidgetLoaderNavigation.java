package com.obvizo.v2.core.widgets;

import android.content.Context;

/** The loader of a widget of links to go elsewhere (social buttons...). */
public abstract class WidgetLoaderNavigation extends WidgetLoader {

	public WidgetLoaderNavigation(Context context, String widgetId, WidgetLoaderListener listener) {
		super(context, widgetId, listener);
	}
}
