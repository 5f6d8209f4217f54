/*
 * Builds the data item of a social widget. The Builder gathers the widget id, type, parent section
 * id and link list, and forwards each layout and UI setting to a nested GBCellConfigItem.Builder.
 * build() turns that cell builder into a GBCellConfigItem and hands it, with the id, type and
 * section id, to the GBWidgetItem constructor. The links stay on this class for the indicator to
 * read.
 */
package com.obvizo.v2.core.widgets.social.data;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper;
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationConf;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;

import java.util.ArrayList;
import java.util.List;

/** The item of a social widget: one cell with a button per link. */
public class GBWidgetSocial extends GBWidgetItem {

	/**
	 * Holds the list the Builder was given, as is, so later changes to that list show here.
	 */
	private final List<GBLinkNavigationElement> mGbLinkNavigationElements;

	private GBWidgetSocial(Builder builder) {
		// The cell config is built only at this point, so every cell setter must run before
		// build().
		super(builder.mWidgetId, builder.mType, builder.mParentGroupSectionId, builder.mCell.build());
		mGbLinkNavigationElements = builder.mGbLinkNavigationElements;
	}

	public List<GBLinkNavigationElement> getGbLinkNavigationElements() {
		return mGbLinkNavigationElements;
	}

	public static class Builder {

		private final String mWidgetId;
		private final int mType;
		/**
		 * The constructor sets this cell's id to the widget id, so the cell and the widget share
		 * one id.
		 */
		private final GBCellConfigItem.Builder mCell = new GBCellConfigItem.Builder();
		/**
		 * Starts empty, so a widget built without links shows an empty row instead of failing.
		 */
		private List<GBLinkNavigationElement> mGbLinkNavigationElements = new ArrayList<>();
		/**
		 * Stays null unless set, and is passed on to GBWidgetItem.
		 */
		private String mParentGroupSectionId;

		public Builder(String widgetId, int type) {
			mWidgetId = widgetId;
			mType = type;
			mCell.setId(widgetId);
		}

		/**
		 * Replaces the default list. A null list would reach the cell's loop over the links, so
		 * pass an empty list when there are none.
		 */
		public Builder setGbLinkNavigationElements(List<GBLinkNavigationElement> elements) {
			mGbLinkNavigationElements = elements;
			return this;
		}

		public Builder setParentGroupSectionId(String parentGroupSectionId) {
			mParentGroupSectionId = parentGroupSectionId;
			return this;
		}

		public Builder setShouldApplyMarginTop(boolean value) {
			mCell.setShouldApplyMarginTop(value);
			return this;
		}

		public Builder setShouldApplyMarginBottom(boolean value) {
			mCell.setShouldApplyMarginBottom(value);
			return this;
		}

		public Builder setIsFirstItem(boolean value) {
			mCell.setIsFirstItem(value);
			return this;
		}

		public Builder setIsLastItem(boolean value) {
			mCell.setIsLastItem(value);
			return this;
		}

		public Builder setShouldApplyPaddingTop(boolean value) {
			mCell.setShouldApplyPaddingTop(value);
			return this;
		}

		public Builder setShouldApplyPaddingBottom(boolean value) {
			mCell.setShouldApplyPaddingBottom(value);
			return this;
		}

		public Builder setShouldApplyPaddingLeft(boolean value) {
			mCell.setShouldApplyPaddingLeft(value);
			return this;
		}

		public Builder setShouldApplyPaddingRight(boolean value) {
			mCell.setShouldApplyPaddingRight(value);
			return this;
		}

		public Builder setUniversalIndicatorHelper(GBUniversalIndicatorHelper helper) {
			mCell.setUniversalIndicatorHelper(helper);
			return this;
		}

		public Builder setUniversalUIParameters(UniversalUIParameters parameters) {
			mCell.setUniversalUIParameters(parameters);
			return this;
		}

		public Builder setDecorationConfig(CellDecorationConf decorationConfig) {
			mCell.setDecorationConfig(decorationConfig);
			return this;
		}

		/**
		 * Each call builds a new item from the builder's current state.
		 */
		public GBWidgetSocial build() {
			return new GBWidgetSocial(this);
		}
	}
}
