package com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations;

import android.graphics.Rect;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

/** The space around a cell in its list: the list's margins at its edges, the spacing between cells. */
public abstract class CellDecorationConf {

	public abstract void getItemOffsets(Rect outRect, GBCellConfigItem config, UniversalUIParameters parameters);

	/** Top and bottom: the list's margins on the first and last rows, the spacing between rows. */
	protected void getVerticalOffsets(Rect outRect, GBCellConfigItem config, UniversalUIParameters parameters) {
		outRect.top = config.shouldApplyMarginTop() ? parameters.getMMarginTop() : UiUtils.convertDpToPixel(parameters.getContentSpacing());
		outRect.bottom = config.shouldApplyMarginBottom() ? parameters.getMMarginBottom() : 0;
	}
}
