/*
 * Robolectric tests that follow the app's internal section/item link from the home root into a
 * swipeable detail pager, then check the pages, toolbar actions and drag handling it shows. The
 * open helper builds the root, passes the link to the links manager, waits for the intent that
 * gets started, and builds the expected pager from that intent. The page and text helpers then
 * read the current fragment's view and toolbar labels. Each test runs with the stub backend up,
 * and the expected titles, counts and addresses are the ones it serves.
 */
package com.obvizo.v2.core.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity;
import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.dragview.VerticalDragLayout;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.maps.detail.activities.MapsDetailClassicActivity;
import com.obvizo.v2.core.photos.detail.activities.PhotoDetailActivity;
import com.obvizo.v2.stubs.backend.BackendServer;
import com.obvizo.v2.tools.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndMapPagersTest {

	@Before
	public void startBackend() {
		// Runs before every test, so each link that loads a section's feed has a server to reach.
		BackendServer.ensureRunning();
	}

	/** The pager that the app's link to the item opens (its section's feed loaded first). */
	private static <A extends Activity> A open(String sectionId, String itemId, Class<A> type) throws InterruptedException {
		// The root is set up first because its context is what the link is processed in.
		HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
		// For example, open("photos", "photo-2", ...) builds the scheme followed by
		// "#!section=photos&item=photo-2".
		String link = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=" + sectionId + "&item=" + itemId;
		// Fails at once if the links manager does not accept the link, instead of waiting out the
		// timeout below.
		assertTrue(GBLinksManager.instance().processInternalLink(link, GBLinkContextBundle.createSectionContext(root, link, "home")));
		// The detail screen may start only after the section's feed loads, so this polls for up to
		// 10000 ms; peek leaves the intent queued for the next line.
		Screens.await(10000, () -> shadowOf(root).peekNextStartedActivity() != null);
		Intent intent = shadowOf(root).getNextStartedActivity();
		// Checks that the link was routed to the pager class the caller expects, before building
		// it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the started intent gives the pager the extras the link chose, such as
		// which item is selected.
		A pager = Robolectric.buildActivity(type, intent).setup().get();
		// Runs posted work such as filling the adapter and setting the title before the caller
		// asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The page shown. */
	private static View page(Activity activity) {
		ViewPager pager = activity.findViewById(R.id.viewpager);
		// Takes the adapter's fragment at the current index and returns its view, so the fragment
		// must already have been created.
		return ((DetailSwipeActivity.PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	@Test
	public void aPhotoLinkOpensItsPagerWhoseToolbarSharesKeepsFavouritesAndOpensComments() throws Exception {
		PhotoDetailActivity pager = open("photos", "photo-2", PhotoDetailActivity.class);
		// photo-2 is the second of three photos, so the 1-based counter reads "2 / 3".
		assertEquals("2 / 3", text(pager, R.id.navbar_title));
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(0);
		// Idling lets the page-change handling update the counter to "1 / 3".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 / 3", text(pager, R.id.navbar_title));
		assertEquals("The pier at dawn", ((TextView) page(pager).findViewById(R.id.photo_title)).getText().toString());

		pager.findViewById(R.id.toolbar_share).performClick();
		// The started intent wraps the actual share intent in EXTRA_INTENT, so the ACTION_SEND
		// intent is read from that extra.
		Intent share = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with the image path of the photo on page 0, not the photo the link
		// opened.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/images/article-1.png"));

		View favorite = pager.findViewById(R.id.toolbar_favorite);
		assertFalse(favorite.isSelected());
		favorite.performClick();
		assertTrue(favorite.isSelected());
		// A second activity, built from the same intent but with selectedItem 0, sees the
		// favourite as selected, so the state outlives the first activity instance.
		PhotoDetailActivity again = Robolectric.buildActivity(PhotoDetailActivity.class,
				new Intent(pager.getIntent()).putExtra("selectedItem", 0)).setup().get();
		assertTrue("kept", again.findViewById(R.id.toolbar_favorite).isSelected());
		// Toggling it off again returns the stored favourite to how the test found it.
		again.findViewById(R.id.toolbar_favorite).performClick();
		assertFalse(again.findViewById(R.id.toolbar_favorite).isSelected());

		View comments = pager.findViewById(R.id.toolbar_comment);
		assertEquals(View.VISIBLE, comments.getVisibility());
		comments.performClick();
		Intent list = shadowOf(pager).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), list.getComponent().getClassName());
		// The comments URL belongs to photo-1, the page now shown.
		assertEquals("comments/photo-1.json", list.getStringExtra("commentsUrl"));
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3 / 3", text(pager, R.id.navbar_title));
		// The same button reference is now GONE: it belongs to the activity's toolbar, and the
		// third photo hides it.
		assertEquals(View.GONE, comments.getVisibility());

		// a page at the top of its scroll: a drag up scrolls the page, it doesn't move the screen
		new ViewModelProvider(pager).get(DetailsViewModel.class).setScrollState(VerticalDragLayout.ViewScrollState.ON_TOP);
		// Activity-scoped view model, the same instance the drag layout reads, set as a page
		// reports being scrolled to its top.
		VerticalDragLayout drag = pager.findViewById(R.id.main_content);
		drag.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// A DOWN at y 400 followed by a MOVE to y 100 is a 300 px drag up; false means the layout
		// does not intercept and leaves it to the page.
		assertFalse(drag.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0)));
	}

	@Test
	public void aMapLinkOpensThePlaceWithItsMarkerAndASectionWithoutItemsGoesBackToTheRoot() throws Exception {
		MapsDetailClassicActivity pager = open("places", "place-2", MapsDetailClassicActivity.class);
		// place-2 is the second place, so the pager opens at index 1.
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem());
		View page = page(pager);
		assertEquals("City museum", ((TextView) page.findViewById(R.id.maps_title)).getText().toString());
		assertEquals("12 Market Square", ((TextView) page.findViewById(R.id.maps_address)).getText().toString());
		// The map view's content description carries the place's latitude and longitude.
		assertEquals("43.29801, 5.37512", page.findViewById(R.id.maps_map).getContentDescription());

		PhotoDetailActivity empty = Robolectric.buildActivity(PhotoDetailActivity.class,
				new Intent().putExtra("sectionIndex", "about").putExtra("selectedItem", 0)).setup().get();
		assertTrue(empty.isFinishing());
		// Instead of showing an empty pager, the activity finishes and starts the home root.
		assertEquals(HomeRootActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
	}
}
