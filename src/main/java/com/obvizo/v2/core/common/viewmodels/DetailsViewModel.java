package com.obvizo.v2.core.common.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.obvizo.v2.core.common.views.dragview.VerticalDragLayout;

/**
 * Shared by a detail pager activity and its pages: the page shown, where that page's content is
 * scrolled (which tells the drag layout when a drag may start) and the drag in progress.
 */
public class DetailsViewModel extends ViewModel {

	private final MutableLiveData<Integer> mSelectedItemIndex = new MutableLiveData<>();
	private final MutableLiveData<VerticalDragLayout.ViewScrollState> mViewScrollState = new MutableLiveData<>();
	private final MutableLiveData<VerticalDragLayout.DragType> mDragType = new MutableLiveData<>();

	public LiveData<Integer> getSelectedItemIndex() {
		return mSelectedItemIndex;
	}

	public void setSelectedItemIndex(int index) {
		mSelectedItemIndex.setValue(index);
	}

	public LiveData<VerticalDragLayout.ViewScrollState> getViewScrollState() {
		return mViewScrollState;
	}

	public void setScrollState(VerticalDragLayout.ViewScrollState scrollState) {
		mViewScrollState.setValue(scrollState);
	}

	public LiveData<VerticalDragLayout.DragType> getDragType() {
		return mDragType;
	}

	public void setDragType(VerticalDragLayout.DragType dragType) {
		mDragType.setValue(dragType);
	}
}
