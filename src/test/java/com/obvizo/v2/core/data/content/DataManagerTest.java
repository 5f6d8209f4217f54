/*
 * Drives the shared DataManager singleton against the stub backend and checks how section feeds
 * are paged into its cache. The Pages listener collects every container it is given and counts the
 * failures. Its await loop polls until enough answers have arrived, idling the main looper in
 * between because answers come asynchronously. The first test follows one section through its
 * first page, its next page and a reload, and the second checks that a feed path the backend lacks
 * ends in one failure call.
 */
package com.obvizo.v2.core.data.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/** Collects what a feed load tells. */
	private static class Pages implements IDataManager.ItemsListener {
		/**
		 * Neither the list nor the failure count is ever reset, so await counts answers in total:
		 * the third call waits for three answers since the listener was made, not three new ones.
		 */
		final List<IDataManager.ItemsContainer> retrieved = new ArrayList<>();
		int failures;

		@Override
		public void itemsRetrieved(IDataManager.ItemsContainer container) {
			retrieved.add(container);
		}

		@Override
		public void itemsNotRetrieved() {
			failures++;
		}

		/** Waits (running the main looper) until the number of answers is reached. */
		Pages await(int answers) throws InterruptedException {
			// The 10-second deadline keeps a missing callback from hanging the test. On timeout,
			// await returns quietly, and the get or count assertion that follows fails instead.
			long end = System.currentTimeMillis() + 10000;
			while (retrieved.size() + failures < answers && System.currentTimeMillis() < end) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return this;
		}
	}

	@Before
	public void startBackend() {
		BackendServer.ensureRunning();
	}

	@Test
	public void aSectionFeedLoadsPageByPageIntoTheCache() throws InterruptedException {
		DataManager data = DataManager.instance();
		Pages pages = new Pages();
		data.getItems("news", null, pages);
		pages.await(1);

		IDataManager.ItemsContainer first = pages.retrieved.get(0);
		assertFalse(first.isLoadMore());
		// The first container gives the relative path of the next page, and the last page gives
		// null, which ends the feed.
		assertEquals("feeds/news-2.json", first.getNextPage());
		assertEquals(3, first.getItems().size());
		// The item is looked up by id in the cache that the load filled, not taken from the
		// container.
		GBArticle premium = (GBArticle) data.getItemFromCacheForDetails("news-3");
		assertEquals("Inside the new library", premium.getTitle());
		// a premium item stays restricted for a user who isn't subscribed
		assertTrue(premium.isAvailableForSubscription());
		assertFalse(premium.isFullVersion());
		// The [TITLE] placeholder is replaced with the article's own title.
		assertEquals("<h1>Inside the new library</h1>", premium.replaceTagsInString("<h1>[TITLE]</h1>"));

		data.getItems("news", first.getNextPage(), pages);
		pages.await(2);
		IDataManager.ItemsContainer second = pages.retrieved.get(1);
		assertTrue(second.isLoadMore());
		assertNull(second.getNextPage());
		List<GBItem> cached = data.getItemsFromCache("news");
		// Three items from page one and one from page two: the second page is appended. assertSame
		// shows that the cache holds the very object the container delivered, at index 3.
		assertEquals(4, cached.size());
		assertSame(second.getItems().get(0), cached.get(3));

		// loading the first page again starts the section's list anew
		data.getItems("news", null, pages);
		pages.await(3);
		// The count is back to three, so loading with a null next page replaces the section's
		// cached list rather than appending to it.
		assertEquals(3, data.getItemsFromCache("news").size());
	}

	@Test
	public void aFeedThatCannotBeHadIsTold() throws InterruptedException {
		Pages pages = new Pages();
		DataManager.instance().getItems("news", "feeds/missing.json", pages);
		pages.await(1);
		assertEquals(1, pages.failures);
		assertTrue(pages.retrieved.isEmpty());
	}
}
