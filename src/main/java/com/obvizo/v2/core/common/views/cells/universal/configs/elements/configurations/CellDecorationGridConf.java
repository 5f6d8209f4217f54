package com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations;

import android.graphics.Rect;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

/** A cell of a grid: the list's side margin on an outer column, half the spacing on an inner side. */
public class CellDecorationGridConf extends CellDecorationConf {

	@Override
	public void getItemOffsets(Rect outRect, GBCellConfigItem config, UniversalUIParameters parameters) {
		getVerticalOffsets(outRect, config, parameters);
		int halfSpacing = UiUtils.convertDpToPixel(parameters.getContentSpacing()) / 2;
		outRect.left = config.isFirstColumn() ? parameters.getMMarginLeft() : halfSpacing;
		outRect.right = config.isLastColumn() ? parameters.getMMarginRight() : halfSpacing;
	}
}
