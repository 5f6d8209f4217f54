package com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations;

import android.graphics.Rect;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

/** A cell of a one-column list: the list's side margins on both sides. */
public class CellDecorationVerticalConf extends CellDecorationConf {

	@Override
	public void getItemOffsets(Rect outRect, GBCellConfigItem config, UniversalUIParameters parameters) {
		getVerticalOffsets(outRect, config, parameters);
		outRect.left = parameters.getMMarginLeft();
		outRect.right = parameters.getMMarginRight();
	}
}
