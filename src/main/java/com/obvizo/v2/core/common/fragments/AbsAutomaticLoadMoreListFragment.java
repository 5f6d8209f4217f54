package com.obvizo.v2.core.common.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.views.GBSwipeRefreshLayout;
import com.obvizo.v2.core.common.views.cells.universal.decorations.UniversalMarginDecoration;
import com.obvizo.v2.core.common.views.shadow.v2.BackgroundItemDecoration;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A section's feed as a list under its navbar: it loads the feed's first page, the next one when
 * the list's last item comes fully into view and the feed has one, and the first again when pulled down; the subclass
 * makes the adapter (generateAdapter) and may handle the pages itself (itemsRetrieved).
 */
public abstract class AbsAutomaticLoadMoreListFragment extends SimpleNavbarFragment implements IDataManager.ItemsListener {

	protected RecyclerView mRecyclerView;
	protected GBSwipeRefreshLayout mSwipeLayout;
	/** The URL of the feed's next page, null when there is none. */
	protected String mNextPage;
	private GBBaseRecyclerAdapter<?> mRecyclerAdapter;
	private View mProgressBar;
	private View mErrorView;
	private final List<GBItem> mItems = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.abs_automatic_load_more_list_fragment, getContentView(), true);
		mSwipeLayout = view.findViewById(R.id.list_swipe_layout);
		mRecyclerView = view.findViewById(R.id.list_recycler_view);
		mProgressBar = view.findViewById(R.id.list_progress);
		mErrorView = view.findViewById(R.id.list_error_text);
		mSwipeLayout.setLoadMoreView(view.findViewById(R.id.list_load_more_progress));

		// the list starts below the navbar, which lies over the section's content
		mRecyclerView.setPadding(0, NavbarUtils.getCollapsedNavbarHeight(mSectionId), 0, 0);
		mRecyclerAdapter = generateAdapter(requireActivity(), mSectionId);
		mRecyclerView.setLayoutManager(mRecyclerAdapter.getLayoutManager(true));
		mRecyclerView.setAdapter(mRecyclerAdapter);
		for (RecyclerView.ItemDecoration decoration : getRecyclerItemDecoration()) {
			mRecyclerView.addItemDecoration(decoration);
		}
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				loadMoreIfNearTheEnd();
			}
		});
		mSwipeLayout.setOnRefreshListener(() -> DataManager.instance().getItems(mSectionId, null, this));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showProgressBar();
		DataManager.instance().getItems(mSectionId, null, this);
	}

	private void loadMoreIfNearTheEnd() {
		if (mNextPage == null || !mSwipeLayout.isLoadMoreEnabled() || mSwipeLayout.isLoadingMore() || mSwipeLayout.isRefreshing()) {
			return;
		}
		RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager
				&& ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == mRecyclerAdapter.getItemCount() - 1) {
			mSwipeLayout.setLoadingMore(true);
			DataManager.instance().getItems(mSectionId, mNextPage, this);
		}
	}

	protected abstract GBBaseRecyclerAdapter<?> generateAdapter(Context context, String sectionId);

	public GBBaseRecyclerAdapter<?> getRecyclerAdapter() {
		return mRecyclerAdapter;
	}

	protected RecyclerView.ItemDecoration[] getRecyclerItemDecoration() {
		return new RecyclerView.ItemDecoration[] { new UniversalMarginDecoration(), new BackgroundItemDecoration() };
	}

	/** A page of the feed: the first (or a refresh) replaces the list, a next page extends it. */
	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		hideProgressBar();
		if (mSwipeLayout.isRefreshing()) {
			mSwipeLayout.setRefreshing(false);
			mItems.clear();
		} else if (mSwipeLayout.isLoadingMore() || container.isLoadMore()) {
			mSwipeLayout.setLoadingMore(false);
		} else {
			mItems.clear();
		}
		mNextPage = container.getNextPage();
		mSwipeLayout.setLoadMoreEnabled(mNextPage != null);
		mItems.addAll(container.getItems());
		onUpdateAdapterData(new ArrayList<>(mItems));
	}

	/** The feed can't be had: the list keeps what it shows; an empty one says so. */
	@Override
	public void itemsNotRetrieved() {
		hideProgressBar();
		mSwipeLayout.setRefreshing(false);
		mSwipeLayout.setLoadingMore(false);
		if (mRecyclerAdapter.getGBItemsCount() == 0) {
			mErrorView.setVisibility(View.VISIBLE);
		}
	}

	/** The adapter shows the items, in place of those it showed. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void onUpdateAdapterData(ArrayList<? extends GBItem> items) {
		mErrorView.setVisibility(View.GONE);
		((GBBaseRecyclerAdapter) mRecyclerAdapter).addListData(items, true);
	}

	protected void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	protected void hideProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
		onChangedBottomInset();
	}

	/** The space kept free at the bottom of the screen has changed: the list scrolls clear of it. */
	protected void onChangedBottomInset() {
		int inset = InsetsManager.INSTANCE.getInsetValue(mSectionId);
		mSwipeLayout.setmBottomInset(inset);
		mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), inset);
	}
}
