package com.obvizo.v2.core.widgets;

import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

/**
 * An item of a home widget: a cell of the home's list, of the widget (its group) shown in a section
 * (its parent group section). Its type tells which kind of cell shows it.
 */
public class GBWidgetItem extends GBCellConfigItem {

	private final String mGroupId;
	private final int mType;
	private final String mParentGroupSectionId;

	public GBWidgetItem(String widgetId, int type, String parentGroupSectionId, GBCellConfigItem config) {
		super(config);
		mGroupId = widgetId;
		mType = type;
		mParentGroupSectionId = parentGroupSectionId;
	}

	/** The id of the widget the item is of. */
	public String getGroupId() {
		return mGroupId;
	}

	public int getType() {
		return mType;
	}

	public String getParentGroupSectionId() {
		return mParentGroupSectionId;
	}
}
