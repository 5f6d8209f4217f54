/*
 * Holds how one list cell is sized, placed and decorated, and what a tap on it does. It is filled
 * only through the nested Builder and read afterwards through plain getters. The Builder writes
 * straight into one private instance, and build() hands back that same instance. Subclasses start
 * from a built config through the protected copy constructor, which copies every field. Unless
 * set, a cell matches its parent's width, wraps its height, spans 1, counts as both first and last
 * column, applies no margin or padding, and gets its own indicator helper and a vertical
 * decoration config.
 */
package com.obvizo.v2.core.data.models.config;

import android.view.View;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper;
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationConf;
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationVerticalConf;
import com.obvizo.v2.core.common.views.cells.universal.models.UniversalSeparatorInfo;

/**
 * One cell of a list: its data, size (-1: match the parent, -2: wrap the content; spanWidth: the
 * part of a grid row it takes), place in the list (first/last item, column), which outer margins
 * and paddings apply to it, what a tap does, and its look. Made with the Builder.
 */
public class GBCellConfigItem {
	/**
	 * The cell's payload, typed Object so any model fits; readers must cast it, and it stays null
	 * unless setGBData is called.
	 */
	private Object _gbData;
	private String id;
	/**
	 * The defaults -1 and -2 equal Android's ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT.
	 */
	private int specificWidth = -1;
	private int specificHeight = -2;
	private float spanWidth = 1f;
	private boolean isFirstItem;
	private boolean isLastItem;
	/**
	 * Both column flags start true, so a cell whose builder never sets them counts as the only
	 * column of its row; inner grid cells must clear them.
	 */
	private boolean isFirstColumn = true;
	private boolean isLastColumn = true;
	/**
	 * All margin and padding flags start false, so no outer spacing applies unless the builder
	 * turns it on.
	 */
	private boolean shouldApplyMarginTop;
	private boolean shouldApplyMarginBottom;
	private boolean shouldApplyPaddingTop;
	private boolean shouldApplyPaddingBottom;
	private boolean shouldApplyPaddingLeft;
	private boolean shouldApplyPaddingRight;
	private View.OnClickListener clickListener;
	/**
	 * Each config made by the Builder gets its own helper unless one is set, while the copy
	 * constructor shares the source's helper.
	 */
	private GBUniversalIndicatorHelper universalIndicatorHelper = new GBUniversalIndicatorHelper();
	private UniversalUIParameters universalUIParameters;
	private CellDecorationConf decorationConfig = new CellDecorationVerticalConf();
	private UniversalSeparatorInfo separatorInfo;

	/**
	 * Private so instances come only from the Builder, which as a nested class may call it, or
	 * from a subclass through the copy constructor.
	 */
	private GBCellConfigItem() {
	}

	/** A copy of the config: the items of subclasses are made from a built config. */
	protected GBCellConfigItem(GBCellConfigItem config) {
		// Every field is copied by assignment, so the data, listener, helper, UI parameters,
		// decoration and separator objects are shared with the source, not duplicated; a field
		// added to the class must be copied here too or subclass items lose it.
		_gbData = config._gbData;
		id = config.id;
		specificWidth = config.specificWidth;
		specificHeight = config.specificHeight;
		spanWidth = config.spanWidth;
		isFirstItem = config.isFirstItem;
		isLastItem = config.isLastItem;
		isFirstColumn = config.isFirstColumn;
		isLastColumn = config.isLastColumn;
		shouldApplyMarginTop = config.shouldApplyMarginTop;
		shouldApplyMarginBottom = config.shouldApplyMarginBottom;
		shouldApplyPaddingTop = config.shouldApplyPaddingTop;
		shouldApplyPaddingBottom = config.shouldApplyPaddingBottom;
		shouldApplyPaddingLeft = config.shouldApplyPaddingLeft;
		shouldApplyPaddingRight = config.shouldApplyPaddingRight;
		clickListener = config.clickListener;
		universalIndicatorHelper = config.universalIndicatorHelper;
		universalUIParameters = config.universalUIParameters;
		decorationConfig = config.decorationConfig;
		separatorInfo = config.separatorInfo;
	}

	public Object get_gbData() {
		return _gbData;
	}

	public String getId() {
		return id;
	}

	public int getSpecificWidth() {
		return specificWidth;
	}

	public int getSpecificHeight() {
		return specificHeight;
	}

	public float getSpanWidth() {
		return spanWidth;
	}

	public boolean isFirstItem() {
		return isFirstItem;
	}

	public boolean isLastItem() {
		return isLastItem;
	}

	public boolean isFirstColumn() {
		return isFirstColumn;
	}

	public boolean isLastColumn() {
		return isLastColumn;
	}

	public boolean shouldApplyMarginTop() {
		return shouldApplyMarginTop;
	}

	public boolean shouldApplyMarginBottom() {
		return shouldApplyMarginBottom;
	}

	public boolean shouldApplyPaddingTop() {
		return shouldApplyPaddingTop;
	}

	public boolean shouldApplyPaddingBottom() {
		return shouldApplyPaddingBottom;
	}

	public boolean shouldApplyPaddingLeft() {
		return shouldApplyPaddingLeft;
	}

	public boolean shouldApplyPaddingRight() {
		return shouldApplyPaddingRight;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public GBUniversalIndicatorHelper getUniversalIndicatorHelper() {
		return universalIndicatorHelper;
	}

	public UniversalUIParameters getUniversalUIParameters() {
		return universalUIParameters;
	}

	public CellDecorationConf getDecorationConfig() {
		return decorationConfig;
	}

	public UniversalSeparatorInfo getSeparatorInfo() {
		return separatorInfo;
	}

	public static class Builder {

		/**
		 * Created once per Builder; build() returns this object itself, so setters called after
		 * build() change the item already handed out, and a second build() gives the same object.
		 */
		private final GBCellConfigItem mItem = new GBCellConfigItem();

		/**
		 * Setters do no checks: null and any number are stored as given.
		 */
		public Builder setGBData(Object value) {
			mItem._gbData = value;
			return this;
		}

		public Builder setId(String value) {
			mItem.id = value;
			return this;
		}

		public Builder setSpecificWidth(int value) {
			mItem.specificWidth = value;
			return this;
		}

		public Builder setSpecificHeight(int value) {
			mItem.specificHeight = value;
			return this;
		}

		public Builder setSpanWidth(float value) {
			mItem.spanWidth = value;
			return this;
		}

		public Builder setIsFirstItem(boolean value) {
			mItem.isFirstItem = value;
			return this;
		}

		public Builder setIsLastItem(boolean value) {
			mItem.isLastItem = value;
			return this;
		}

		public Builder setIsFirstColumn(boolean value) {
			mItem.isFirstColumn = value;
			return this;
		}

		public Builder setIsLastColumn(boolean value) {
			mItem.isLastColumn = value;
			return this;
		}

		public Builder setShouldApplyMarginTop(boolean value) {
			mItem.shouldApplyMarginTop = value;
			return this;
		}

		public Builder setShouldApplyMarginBottom(boolean value) {
			mItem.shouldApplyMarginBottom = value;
			return this;
		}

		public Builder setShouldApplyPaddingTop(boolean value) {
			mItem.shouldApplyPaddingTop = value;
			return this;
		}

		public Builder setShouldApplyPaddingBottom(boolean value) {
			mItem.shouldApplyPaddingBottom = value;
			return this;
		}

		public Builder setShouldApplyPaddingLeft(boolean value) {
			mItem.shouldApplyPaddingLeft = value;
			return this;
		}

		public Builder setShouldApplyPaddingRight(boolean value) {
			mItem.shouldApplyPaddingRight = value;
			return this;
		}

		public Builder setClickListener(View.OnClickListener value) {
			mItem.clickListener = value;
			return this;
		}

		public Builder setUniversalIndicatorHelper(GBUniversalIndicatorHelper value) {
			mItem.universalIndicatorHelper = value;
			return this;
		}

		public Builder setUniversalUIParameters(UniversalUIParameters value) {
			mItem.universalUIParameters = value;
			return this;
		}

		public Builder setDecorationConfig(CellDecorationConf value) {
			mItem.decorationConfig = value;
			return this;
		}

		public Builder setSeparatorInfo(UniversalSeparatorInfo value) {
			mItem.separatorInfo = value;
			return this;
		}

		public GBCellConfigItem build() {
			return mItem;
		}
	}
}
