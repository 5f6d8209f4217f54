// Stand-in for the maker's list library (com.obvizo.recyclerindicator), which can't be had: only the members the app calls.
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One item of a GBBaseRecyclerAdapter: it makes its cell and binds it. Cells are reused between
 * indicators of the same class.
 */
public abstract class GBRecyclerViewIndicator {

	public abstract View getViewCell(Context context, ViewGroup parent);

	/** Sets up a new cell, once, before it is first bound. */
	public abstract void initRecyclerCell(GBRecyclerViewHolder<?> holder, GBBaseRecyclerAdapter<?> adapter);

	/** Binds the cell to this item; columnPosition is the cell's column in a grid (0 in a list). */
	public abstract void refreshRecyclerCell(GBRecyclerViewHolder<?> holder, GBBaseRecyclerAdapter<?> adapter, int position, int columnPosition);

	/** The part of a grid row the cell takes: 1 is the whole row. */
	public float getSpanWidth() {
		return 1f;
	}
}
