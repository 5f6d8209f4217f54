package com.obvizo.v2.core.common.indicators.universal.helpers;

import android.view.View;

import com.obvizo.v2.core.common.views.cells.universal.UniversalCell;

/** Makes a cell a ghost: it keeps its place in the list but shows nothing and takes no tap. */
public class GBUniversalGhostIndicatorHelper {

	public void applyGhost(UniversalCell<?> cell) {
		cell.getCellContent().setVisibility(View.INVISIBLE);
		cell.setOnClickListener(null);
		cell.setClickable(false);
	}
}
