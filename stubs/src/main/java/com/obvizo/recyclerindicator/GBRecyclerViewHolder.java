// Stand-in for the maker's list library (com.obvizo.recyclerindicator), which can't be had: only the members the app calls.
package com.obvizo.recyclerindicator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Holds one cell (its item view) and the indicator it was last bound to. */
public class GBRecyclerViewHolder<V extends View> extends RecyclerView.ViewHolder {

	private GBRecyclerViewIndicator mCurrentRecyclerViewIndicator;
	boolean mCellInitialized;

	public GBRecyclerViewHolder(V view) {
		super(view);
	}

	@SuppressWarnings("unchecked")
	public V getView() {
		return (V) itemView;
	}

	public GBRecyclerViewIndicator getCurrentRecyclerViewIndicator() {
		return mCurrentRecyclerViewIndicator;
	}

	void setCurrentRecyclerViewIndicator(GBRecyclerViewIndicator indicator) {
		mCurrentRecyclerViewIndicator = indicator;
	}
}
