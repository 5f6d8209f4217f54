/*
 * Shows a widget's title as a text cell above its items. getUIParameters turns the widget's margin
 * setting (dp, default 16) into pixels for the left, top and right margins, leaving the bottom at
 * the parameters' default. refreshCell applies those margins, then the title font and text from
 * the widget's settings, each time the row is bound.
 */
package com.obvizo.v2.core.widgets.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.data.Settings;

/** The header above a widget's items (when its loader allows one and its settings enable it): the widget's title. */
public class WidgetHeaderIndicator extends WidgetBaseIndicator {

	public WidgetHeaderIndicator(GBWidgetItem headerItem) {
		super(headerItem);
	}

	@Override
	public View getViewCell(Context context, ViewGroup parent) {
		return new GBTextView(context);
	}

	@Override
	public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
		CommonListCellBaseUIParameters parameters = new CommonListCellBaseUIParameters();
		// Keyed by the widget's group id; the section passed in only fills mSectionId.
		int margin = UiUtils.convertDpToPixel(WidgetsSettings.getGbsettingsWidgetsMargin(widgetItem.getGroupId()));
		parameters.mSectionId = sectionId;
		parameters.mMarginLeft = margin;
		parameters.mMarginTop = margin;
		parameters.mMarginRight = margin;
		return parameters;
	}

	@Override
	public void refreshCell(GBRecyclerViewHolder<?> viewHolder, GBBaseRecyclerAdapter<?> adapter,
			CommonListCellBaseUIParameters uiParameters, int position, int section) {
		// The item view is the GBTextView made by getViewCell, so the cast holds.
		GBTextView title = (GBTextView) viewHolder.itemView;
		manageMargins(title, uiParameters);
		// A missing titlefont key reaches GBSettingsFont as Jackson's missing node, since path
		// never returns null.
		title.setGBSettingsFont(new GBSettingsFont(Settings.getGbsettingsNode("widgets").path(widgetItem.getGroupId()).path("titlefont")));
		title.setText(WidgetsSettings.getGbsettingsWidgetsTitle(widgetItem.getGroupId()));
	}
}
