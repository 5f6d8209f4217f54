/*
 * Turns one GBCellConfigItem into an item of a recycler list. The adapter gets the cell view from
 * getViewCell and its span from the config. initRecyclerCell gives the holder's view default
 * layout params and hands it to initCell. refreshRecyclerCell hands it to refreshCell, both times
 * with the config's UI parameters cast to P. The unchecked casts hold only while the holder's view
 * is the V that getViewCell made and the config's parameters are a P.
 */
package com.obvizo.v2.core.common.indicators.universal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper;
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

/**
 * An item of a list made of GBCellConfigItems: the subclass makes the cell (getViewCell), sets it
 * up (initCell) and binds the item's data (refreshCell), with the list's UniversalUIParameters.
 * The base applies the config's tap and ghost state.
 */
public abstract class UniversalIndicator<T extends GBCellConfigItem, P extends UniversalUIParameters, V extends UniversalCell<P>>
		extends GBRecyclerViewIndicator {

	/**
	 * The single source for the cell: span, UI parameters, click listener and ghost helper are all
	 * read from it.
	 */
	private final T mObjectData;

	public UniversalIndicator(T cellConfig) {
		mObjectData = cellConfig;
	}

	public T getObjectData() {
		return mObjectData;
	}

	public GBCellConfigItem getCellConfigItem() {
		return mObjectData;
	}

	/**
	 * Unchecked: if the config holds parameters of another class, the ClassCastException appears
	 * only where the result is used as a P.
	 */
	@SuppressWarnings("unchecked")
	protected P getUIParameters() {
		return (P) mObjectData.getUniversalUIParameters();
	}

	@Override
	public abstract V getViewCell(Context context, ViewGroup parent);

	@Override
	public float getSpanWidth() {
		return mObjectData.getSpanWidth();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initRecyclerCell(GBRecyclerViewHolder<?> holder, GBBaseRecyclerAdapter<?> adapter) {
		View cell = holder.itemView;
		// A cell built without a parent has no layout params; it then gets full width and its own
		// height, while params the cell set itself are kept.
		if (cell.getLayoutParams() == null) {
			cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		initCell((GBRecyclerViewHolder<V>) holder, getUIParameters());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshRecyclerCell(GBRecyclerViewHolder<?> holder, GBBaseRecyclerAdapter<?> adapter, int position, int columnPosition) {
		refreshCell((GBRecyclerViewHolder<V>) holder, adapter, getUIParameters(), position, columnPosition);
	}

	/**
	 * Empty by default; subclasses set up the cell here once its layout params exist.
	 */
	public void initCell(GBRecyclerViewHolder<V> holder, P uiParameters) {
	}

	/**
	 * Holders are reused for other items, so each bind first undoes a previous ghost: content
	 * visible again, listener and clickability from this item. Subclasses that override should
	 * call this.
	 */
	public void refreshCell(GBRecyclerViewHolder<V> viewHolder, GBBaseRecyclerAdapter<?> adapter, P uiParameters, int position, int columnPosition) {
		V cell = viewHolder.getView();
		GBUniversalIndicatorHelper helper = mObjectData.getUniversalIndicatorHelper();
		cell.getCellContent().setVisibility(View.VISIBLE);
		cell.setOnClickListener(mObjectData.getClickListener());
		// Needed because setting a null listener does not clear clickability, which a non-null
		// listener earlier turned on.
		cell.setClickable(mObjectData.getClickListener() != null);
		// The ghost comes last, so it overrides the visibility and click settings just made; a
		// null helper means a normal cell.
		if (helper != null && helper.isGhost()) {
			helper.getGhostHelper().applyGhost(cell);
		}
	}
}
