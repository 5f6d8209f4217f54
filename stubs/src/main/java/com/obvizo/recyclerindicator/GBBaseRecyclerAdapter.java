// Stand-in for the maker's list library (com.obvizo.recyclerindicator), which can't be had: only the members the app calls.
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose items are indicators: the subclass turns its data into indicators
 * (addListData) and hands them over (addGBListIndicators); each indicator makes and binds its cell.
 */
public abstract class GBBaseRecyclerAdapter<T> extends RecyclerView.Adapter<GBRecyclerViewHolder<?>> {

	public enum GBRecyclerLayoutManagerType { LINEAR_LAYOUT, GRID_LAYOUT }

	protected Context mContext;
	protected String mSectionId;

	private final List<GBRecyclerViewIndicator> mIndicators = new ArrayList<>();
	private final List<Class<?>> mViewTypes = new ArrayList<>();
	private RecyclerView.LayoutManager mLayoutManager;

	public GBBaseRecyclerAdapter(Context context, String sectionId) {
		mContext = context;
		mSectionId = sectionId;
	}

	public abstract void addListData(List<T> listData, boolean cleanListBefore);

	public abstract GBRecyclerLayoutManagerType getLayoutManagerType();

	public abstract int getGBColumnsCount();

	public void addGBListIndicators(List<GBRecyclerViewIndicator> indicators, boolean cleanListBefore) {
		if (cleanListBefore) {
			mIndicators.clear();
		}
		mIndicators.addAll(indicators);
		notifyDataSetChanged();
	}

	public int getGBItemsCount() {
		return mIndicators.size();
	}

	/** The indicator at the position, or null outside the list. */
	public GBRecyclerViewIndicator getGBRecycleViewIndicator(int position) {
		return position >= 0 && position < mIndicators.size() ? mIndicators.get(position) : null;
	}

	/** The layout manager for the adapter's layout type: made on the first call, and anew when asked. */
	public RecyclerView.LayoutManager getLayoutManager(boolean createNew) {
		if (mLayoutManager == null || createNew) {
			if (getLayoutManagerType() == GBRecyclerLayoutManagerType.GRID_LAYOUT) {
				final int columns = getGBColumnsCount();
				GridLayoutManager grid = new GridLayoutManager(mContext, columns);
				grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
					@Override
					public int getSpanSize(int position) {
						GBRecyclerViewIndicator indicator = getGBRecycleViewIndicator(position);
						float spanWidth = indicator == null ? 1f : indicator.getSpanWidth();
						return Math.max(1, Math.min(columns, Math.round(spanWidth * columns)));
					}
				});
				mLayoutManager = grid;
			} else {
				mLayoutManager = new LinearLayoutManager(mContext);
			}
		}
		return mLayoutManager;
	}

	@Override
	public int getItemCount() {
		return mIndicators.size();
	}

	@Override
	public int getItemViewType(int position) {
		Class<?> type = mIndicators.get(position).getClass();
		if (!mViewTypes.contains(type)) {
			mViewTypes.add(type);
		}
		return mViewTypes.indexOf(type);
	}

	@NonNull
	@Override
	public GBRecyclerViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		for (GBRecyclerViewIndicator indicator : mIndicators) {
			if (indicator.getClass() == mViewTypes.get(viewType)) {
				return new GBRecyclerViewHolder<View>(indicator.getViewCell(parent.getContext(), parent));
			}
		}
		throw new IllegalStateException("no indicator of view type " + viewType);
	}

	@Override
	public void onBindViewHolder(@NonNull GBRecyclerViewHolder<?> holder, int position) {
		GBRecyclerViewIndicator indicator = mIndicators.get(position);
		holder.setCurrentRecyclerViewIndicator(indicator);
		if (!holder.mCellInitialized) {
			holder.mCellInitialized = true;
			indicator.initRecyclerCell(holder, this);
		}
		int column = 0;
		if (mLayoutManager instanceof GridLayoutManager) {
			GridLayoutManager grid = (GridLayoutManager) mLayoutManager;
			column = grid.getSpanSizeLookup().getSpanIndex(position, grid.getSpanCount());
		}
		indicator.refreshRecyclerCell(holder, this, position, column);
	}
}
