/*
 * Drives the section lists inside the root activity against the stub backend. Before each test the
 * root is built fresh and kept in the field. openTab clicks a tab, finds the section fragment by
 * its section id tag, and waits until the adapter holds the expected rows and at least one child
 * is laid out. The tests check titles, the alternating row layout, loading the next page at the
 * end of the list, the two-card grid with its ghost card, and the error state of a feed that
 * cannot be fetched.
 */
package com.obvizo.v2.core.articles.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.articles.list.adapters.ArticleListGridVisualCardAdapter;
import com.obvizo.v2.core.articles.list.fragments.ArticleListFragment;
import com.obvizo.v2.core.articles.list.views.ArticleListCheckerboardCell;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.stubs.backend.BackendServer;
import com.obvizo.v2.tools.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

	/**
	 * Rebuilt before every test, so the selected tab and loaded feeds never carry over between
	 * tests.
	 */
	private HomeRootActivity root;

	@Before
	public void openTheApp() {
		BackendServer.ensureRunning();
		root = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds (the feed comes from another thread). */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		Screens.await(10000, condition);
	}

	private RecyclerView openTab(int position, String sectionId, int rows) throws InterruptedException {
		RecyclerView tabBar = root.findViewById(R.id.home_root_tabbar);
		// findViewByPosition gives null for a tab that is not laid out, so the position must be on
		// screen or this throws.
		tabBar.getLayoutManager().findViewByPosition(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View section = root.getSupportFragmentManager().findFragmentByTag(sectionId).getView();
		RecyclerView list = section.findViewById(R.id.list_recycler_view);
		// The item count shows the feed arrived, and the child count shows layout ran, so later
		// findViewByPosition calls get views.
		waitFor(() -> list.getAdapter().getItemCount() >= rows && list.getChildCount() > 0);
		return list;
	}

	private static String title(RecyclerView list, int position, int titleId) {
		// Only laid-out positions have views, so the list scrolls there first and idles the looper
		// to let layout run.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(titleId)).getText().toString();
	}

	@Test
	public void theNewsTabListsItsFeedInAlternatingRowsAndLoadsTheNextPageAtTheEnd() throws InterruptedException {
		// Tab 1 is the news section; its first page holds 3 articles.
		RecyclerView list = openTab(1, "news", 3);

		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("The harbour festival opens on Saturday", title(list, 0, R.id.article_cell_title));
		assertEquals("New cycle lanes along the river", title(list, 1, R.id.article_cell_title));
		// the thumbnail comes first on even rows, last on odd ones
		ArticleListCheckerboardCell first = (ArticleListCheckerboardCell) list.getLayoutManager().findViewByPosition(0);
		ArticleListCheckerboardCell second = (ArticleListCheckerboardCell) list.getLayoutManager().findViewByPosition(1);
		// The row is the cell's container; the image is child 0 at position 0 and child 1 at
		// position 1, so it alternates sides.
		assertEquals(0, first.getMRow().indexOfChild(first.getMImageView()));
		assertEquals(1, second.getMRow().indexOfChild(second.getMImageView()));

		// at the end of the list the feed's next page comes
		assertEquals(3, list.getAdapter().getItemCount());
		// Scrolling 2000 pixels past three rows reaches the end, which requests the next page; the
		// count then goes from 3 to 4.
		list.scrollBy(0, 2000);
		waitFor(() -> list.getAdapter().getItemCount() == 4);
		assertEquals("Market hall reopens after repairs", title(list, 3, R.id.article_cell_title));

		// a tap opens the article's detail
		list.getLayoutManager().findViewByPosition(3).performClick();
		// The tap sends the section id as "sectionIndex" and the adapter position as
		// "selectedItem", so the fourth article gives 3.
		Intent detail = shadowOf(root).getNextStartedActivity();
		assertEquals("com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity", detail.getComponent().getClassName());
		assertEquals("news", detail.getStringExtra("sectionIndex"));
		assertEquals(3, detail.getIntExtra("selectedItem", -1));
	}

	@Test
	public void theMagazineTabListsItsFeedAsAGridOfCards() throws InterruptedException {
		RecyclerView list = openTab(2, "magazine", 3);

		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("Winter recipes from the north", title(list, 0, R.id.visual_card_title));
		assertEquals("A weekend on the coast", title(list, 1, R.id.visual_card_title));
		assertEquals("The makers of the old town", title(list, 2, R.id.visual_card_title));
		// two cards a row
		View firstCard = list.getLayoutManager().findViewByPosition(0);
		View secondCard = list.getLayoutManager().findViewByPosition(1);
		// Equal tops put both cards on one row. The -1 lets the second card's left edge touch the
		// first card's right edge.
		assertEquals(firstCard.getTop(), secondCard.getTop());
		assertTrue(secondCard.getLeft() > firstCard.getRight() - 1);
		// the premium article says so
		assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(2).findViewById(R.id.visual_card_premium).getVisibility());
		assertEquals(View.GONE, firstCard.findViewById(R.id.visual_card_premium).getVisibility());
	}

	@Test
	public void aSingleArticleInTheGridHasAGhostCardBesideIt() throws InterruptedException {
		openTab(2, "magazine", 3);
		// Opening the tab has filled the cache, so the standalone adapter is given a real article
		// from it.
		GBArticle article = (GBArticle) DataManager.instance().getItemFromCacheForDetails("magazine-1");
		ArticleListGridVisualCardAdapter adapter = new ArticleListGridVisualCardAdapter(root, "magazine");
		RecyclerView list = new RecyclerView(root);
		list.setLayoutManager(adapter.getLayoutManager(true));
		list.setAdapter(adapter);
		// One article is added, yet the count below is 2, because the adapter pads the row with a
		// ghost card.
		adapter.addListData(Collections.singletonList(article), true);
		// The list is never attached to a window, so it is measured and laid out by hand at 320 by
		// 480 to get positioned children.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 480);

		assertEquals(2, adapter.getItemCount());
		UniversalCell<?> card = (UniversalCell<?>) list.getLayoutManager().findViewByPosition(0);
		UniversalCell<?> ghost = (UniversalCell<?>) list.getLayoutManager().findViewByPosition(1);
		assertEquals(card.getTop(), ghost.getTop());
		assertEquals(View.VISIBLE, card.getCellContent().getVisibility());
		// INVISIBLE rather than GONE keeps the ghost's space in the row, and the ghost cannot be
		// tapped.
		assertEquals(View.INVISIBLE, ghost.getCellContent().getVisibility());
		assertFalse(ghost.isClickable());
	}

	@Test
	public void aFeedThatCannotBeReachedLeavesTheListEmptyAndSaysSo() throws InterruptedException {
		// "nowhere" names a section the backend has no feed for. commitNow creates the fragment's
		// view at once, so it can be read on the next line.
		root.getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_root_section_container, ArticleListFragment.newInstance("nowhere"), "nowhere").commitNow();
		View section = root.getSupportFragmentManager().findFragmentByTag("nowhere").getView();
		View error = section.findViewById(R.id.list_error_text);
		// On failure the error text becomes visible, the adapter stays empty and the progress view
		// is hidden, as the next checks show.
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(0, ((RecyclerView) section.findViewById(R.id.list_recycler_view)).getAdapter().getItemCount());
		assertEquals(View.GONE, section.findViewById(R.id.list_progress).getVisibility());
	}
}
