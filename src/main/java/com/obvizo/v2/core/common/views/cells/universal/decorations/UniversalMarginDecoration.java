/*
 * An item decoration that looks up the cell config behind each child. It lets that config's
 * decoration object fill in the offsets from its UI parameters. configOf is the shared lookup,
 * also used by BackgroundItemDecoration. It resolves only cells whose adapter is a
 * GBBaseRecyclerAdapter and whose indicator is a UniversalIndicator.
 */
package com.obvizo.v2.core.common.views.cells.universal.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

/** Puts the space around each cell of a list of UniversalIndicators, as its config's decoration says. */
public class UniversalMarginDecoration extends RecyclerView.ItemDecoration {

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		GBCellConfigItem config = configOf(parent, view);
		if (config != null && config.getDecorationConfig() != null && config.getUniversalUIParameters() != null) {
			config.getDecorationConfig().getItemOffsets(outRect, config, config.getUniversalUIParameters());
		} else {
			// Any other cell, or one missing its decoration or parameters, gets zero offsets on
			// every side.
			outRect.setEmpty();
		}
	}

	/** The config of the cell's item, null when the cell is no UniversalIndicator's. */
	public static GBCellConfigItem configOf(RecyclerView parent, View child) {
		int position = parent.getChildAdapterPosition(child);
		// A child with no adapter position, such as one being removed, or a child from a different
		// kind of adapter, has no config.
		if (position == RecyclerView.NO_POSITION || !(parent.getAdapter() instanceof GBBaseRecyclerAdapter)) {
			return null;
		}
		Object indicator = ((GBBaseRecyclerAdapter<?>) parent.getAdapter()).getGBRecycleViewIndicator(position);
		return indicator instanceof UniversalIndicator ? ((UniversalIndicator<?, ?, ?>) indicator).getCellConfigItem() : null;
	}
}
