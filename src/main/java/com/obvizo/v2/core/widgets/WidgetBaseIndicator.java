/*
 * Caches a widget item's cell look and hands it to the subclass's cell hooks. initRecyclerCell and
 * refreshRecyclerCell both fetch the look through uiParameters(), keyed by the item's parent group
 * section, and pass it on to initCell and refreshCell. Those two hooks do nothing here unless a
 * subclass overrides them.
 */
package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;

/**
 * The cell of a home widget's item: the subclass makes the cell, its look (getUIParameters, for the
 * section the widget is in) and binds it; the base puts the cell's margins.
 */
public abstract class WidgetBaseIndicator extends GBRecyclerViewIndicator {

	protected final GBWidgetItem widgetItem;
	/**
	 * Fetched on first use and then kept for this indicator's life, so getUIParameters runs at
	 * most once per indicator.
	 */
	private CommonListCellBaseUIParameters mUIParameters;

	public WidgetBaseIndicator(GBWidgetItem widgetItem) {
		this.widgetItem = widgetItem;
	}

	public GBWidgetItem getObjectData() {
		return widgetItem;
	}

	@Override
	public abstract View getViewCell(Context context, ViewGroup parent);

	public abstract CommonListCellBaseUIParameters getUIParameters(String sectionId);

	public void initCell(GBRecyclerViewHolder<View> viewHolder, CommonListCellBaseUIParameters uiParameters) {
	}

	public void refreshCell(GBRecyclerViewHolder<?> viewHolder, GBBaseRecyclerAdapter<?> adapter,
			CommonListCellBaseUIParameters uiParameters, int position, int section) {
	}

	/** The cell keeps the margins of its look around it. */
	protected void manageMargins(View cell, CommonListCellBaseUIParameters uiParameters) {
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) cell.getLayoutParams();
		// The cast needs RecyclerView.LayoutParams on the cell; initRecyclerCell gives the
		// holder's item view such params when it has none.
		params.setMargins(uiParameters.mMarginLeft, uiParameters.mMarginTop, uiParameters.mMarginRight, uiParameters.mMarginBottom);
		// Set back so the changed margins are applied on the next layout.
		cell.setLayoutParams(params);
	}

	private CommonListCellBaseUIParameters uiParameters() {
		if (mUIParameters == null) {
			mUIParameters = getUIParameters(widgetItem.getParentGroupSectionId());
		}
		return mUIParameters;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initRecyclerCell(GBRecyclerViewHolder<?> holder, GBBaseRecyclerAdapter<?> adapter) {
		// A fresh cell from getViewCell may have no params; full-width, wrap-height ones let
		// manageMargins cast them and set margins.
		if (holder.itemView.getLayoutParams() == null) {
			holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Unchecked, since only the holder's type argument changes here.
		initCell((GBRecyclerViewHolder<View>) holder, uiParameters());
	}

	@Override
	public void refreshRecyclerCell(GBRecyclerViewHolder<?> holder, GBBaseRecyclerAdapter<?> adapter, int position, int columnPosition) {
		refreshCell(holder, adapter, uiParameters(), position, columnPosition);
	}
}
