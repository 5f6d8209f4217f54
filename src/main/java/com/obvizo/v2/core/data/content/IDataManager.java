package com.obvizo.v2.core.data.content;

import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.List;

/** The app's content: the sections' feeds, their items and images. */
public interface IDataManager {

	/** Told when an image is in a local file. */
	interface ImageListener {
		void imageRetrieved(String imageId, String imageFile);
	}

	/** Told, on the main thread, of a feed page: its items, or that it can't be had. */
	interface ItemsListener {
		void itemsRetrieved(ItemsContainer container);

		void itemsNotRetrieved();
	}

	/** A page of a section's feed. */
	class ItemsContainer {

		private final List<GBItem> mItems;
		private final String mNextPage;
		private final boolean mLoadMore;

		public ItemsContainer(List<GBItem> items, String nextPage, boolean loadMore) {
			mItems = items;
			mNextPage = nextPage;
			mLoadMore = loadMore;
		}

		public List<GBItem> getItems() {
			return mItems;
		}

		/** The URL of the feed's next page, null on the last page. */
		public String getNextPage() {
			return mNextPage;
		}

		/** Whether this page follows pages already given (true), or is the feed's first page. */
		public boolean isLoadMore() {
			return mLoadMore;
		}
	}

	/** Loads the section's feed: its first page when page is null, else the page at that URL. */
	void getItems(String sectionId, String page, ItemsListener listener);

	/** The item with that id among the feeds loaded, or null. */
	GBItem getItemFromCacheForDetails(String id);

	/** The items of the section's feed loaded so far, in order (empty when none). */
	List<GBItem> getItemsFromCache(String sectionId);
}
