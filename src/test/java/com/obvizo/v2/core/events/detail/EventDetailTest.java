/*
 * Opens event detail screens from the section lists served by the stub backend and checks what
 * each template shows and does. Agenda events use the classic template, festival events the banner
 * template and expo events the cover template. Each test finds the shown page in the ViewPager
 * through its event_index argument. Helpers read titles, the HTML given to the description web
 * view, its mixed-content mode, the map placeholder's marker text and the action buttons found by
 * label. Other tests cover missing positions, premium events, deep links, swiping and restoring a
 * page in a new process.
 */
package com.obvizo.v2.core.events.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.events.detail.activities.EventDetailActivity;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.events.detail.fragments.EventDetailBannerFragment;
import com.obvizo.v2.core.events.detail.fragments.EventDetailClassicFragment;
import com.obvizo.v2.core.events.detail.fragments.EventDetailCoverFragment;
import com.obvizo.v2.core.maps.detail.views.MapPlaceholderView;
import com.obvizo.v2.stubs.backend.BackendServer;
import com.obvizo.v2.tools.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

	@Before
	public void startBackend() {
		BackendServer.ensureRunning();
	}

	/** Runs the main looper until the condition holds (30 s at most: the first test starts the app too). */
	private static void await(BooleanSupplier condition) {
		Screens.await(30000, condition);
	}

	private static EventDetailActivity openFromList(String sectionId, int position) {
		// Delegates to the shared test helper with the detail activity class, the section, the
		// list row and the same 30-second limit.
		return Screens.openFromList(EventDetailActivity.class, sectionId, position, 30000);
	}

	/** The page shown. */
	private static Fragment page(EventDetailActivity activity) {
		// The fragment manager can hold pages other than the shown one, so each is matched by its
		// event_index argument against the pager's current item. Fragments without arguments or
		// without the key (read as -1) are skipped, and if nothing matches the test fails with the
		// index.
		int index = ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.getArguments() != null && fragment.getArguments().getInt("event_index", -1) == index) {
				return fragment;
			}
		}
		throw new AssertionError("no page " + index);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String html(View page) {
		// Reads the last HTML the description web view received through loadDataWithBaseURL, as
		// recorded by its Robolectric shadow.
		return shadowOf((WebView) page.findViewById(R.id.event_description_text)).getLastLoadDataWithBaseURL().data;
	}

	/** Whether the description's page (https) may load plain-http scripts and frames. */
	private static boolean mixedContentAllowed(View page) {
		// Only ALWAYS_ALLOW counts as allowed here, so compatibility mode and never-allow both
		// read as false.
		return ((WebView) page.findViewById(R.id.event_description_text)).getSettings().getMixedContentMode() == WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
	}

	/** The marker's position on the map (placeholder) in the container. */
	private static String mapMarker(ViewGroup container) {
		// The placeholder must be the container's first child, and its content description holds
		// the marker's coordinates as text.
		return ((MapPlaceholderView) container.getChildAt(0)).getContentDescription().toString();
	}

	/** The action button (under the description) with the label, null when there is none. */
	private static GBButtonIcon button(View view, String label) {
		// Searches depth-first: a button with another label returns null for that branch and the
		// search moves on to the next sibling, so the first matching button in tree order is
		// returned.
		if (view instanceof GBButtonIcon) {
			return ((GBButtonIcon) view).getTextView().getText().toString().equals(label) ? (GBButtonIcon) view : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GBButtonIcon found = button(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void anAgendaEventOpensInTheClassicTemplateWithItsImageMapAndRoute() {
		EventDetailActivity activity = openFromList("agenda", 0);
		Fragment page = page(activity);
		assertTrue(page instanceof EventDetailClassicFragment);
		View view = page.requireView();
		assertEquals("Morning market tour", text(view, R.id.event_title));
		assertEquals("Market hall", text(view, R.id.event_address));
		// the description's image is fetched once the page is there, then fades in
		assertTrue(html(view).contains("<img id=\"agenda-1-photo\" src=\"\" />"));
		assertFalse(mixedContentAllowed(view));
		WebView webView = view.findViewById(R.id.event_description_text);
		// The shadow web view never finishes loading by itself, so the client's onPageFinished is
		// called directly to set off the image step.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
		await(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:fadeIn('agenda-1-photo', 'file://"));
		// The marker text has five decimals, while the route URL below has the same coordinates
		// with trailing zeros dropped (48.86060 becomes 48.8606).
		assertEquals("48.86060, 2.33760", mapMarker(view.findViewById(R.id.map_container)));
		button(view.findViewById(R.id.maps_buttons_container), "Route").performClick();
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("https://maps.google.com/maps?daddr=48.8606,2.3376", route.getDataString());
	}

	@Test
	public void anEventWithoutPositionHasNeitherMapNorRoute() {
		for (String sectionId : new String[] { "agenda", "festival" }) { // classic, banner
			// Row 2 of both lists is an event without a position, and the loop runs the same
			// checks on both templates.
			View view = page(openFromList(sectionId, 2)).requireView();
			assertEquals(sectionId.equals("agenda") ? "Street art weekend" : "Crafts village", text(view, R.id.event_title));
			assertEquals(View.GONE, view.findViewById(R.id.map_container).getVisibility());
			// Route is missing but Website is still there, so removing the position drops only the
			// position-based action.
			assertNull(button(view.findViewById(R.id.maps_buttons_container), "Route"));
			assertNotNull(button(view.findViewById(R.id.maps_buttons_container), "Website"));
		}
	}

	@Test
	public void aPremiumEventStaysRestricted() {
		Fragment page = page(openFromList("agenda", 3));
		View view = page.requireView();
		assertEquals("Jazz on the roof", text(view, R.id.event_title));
		// Both the premium sticker and the view covering the content are shown for this event.
		assertEquals(View.VISIBLE, view.findViewById(R.id.event_premium_sticker).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.event_obstrusive_view).getVisibility());
		// The tap on the offers shows a toast, compared with the fragment's own string resource
		// for the no-store case.
		view.findViewById(R.id.restricted_content_offers).performClick();
		assertEquals(page.getString(R.string.restricted_content_no_store), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLinkToAnEventOpensItsDetail() {
		HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
		String link = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=expo&item=expo-2";
		assertTrue(GBLinksManager.instance().processInternalLink(link, GBLinkContextBundle.createWebviewContext(root, link, "home")));
		// The detail starts after asynchronous work, so the test waits for a recorded start;
		// peeking leaves the intent for getNextStartedActivity to read.
		await(() -> shadowOf(root).peekNextStartedActivity() != null);
		Intent detail = shadowOf(root).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The selectedItem extra holds the event's position in the section's list.
		assertEquals(2, detail.getIntExtra("selectedItem", -1));
	}

	@Test
	public void aFestivalEventOpensInTheBannerTemplateWithItsHeaderButtonsAndMap() {
		EventDetailActivity activity = openFromList("festival", 0);
		Fragment page = page(activity);
		assertTrue(page instanceof EventDetailBannerFragment);
		View view = page.requireView();
		assertEquals("Opening parade", text(view, R.id.event_title));
		assertEquals("Festival gate", text(view, R.id.event_address));
		assertEquals(View.VISIBLE, view.findViewById(R.id.event_detail_classic_fragment_subtitle_container).getVisibility());
		// the first photo is the header, not in the description
		ImageView header = view.findViewById(R.id.event_detail_banner_image_header);
		assertEquals(View.VISIBLE, header.getVisibility());
		// The header image is loaded asynchronously, and the wait ends once it has a drawable.
		await(() -> header.getDrawable() != null);
		assertTrue(html(view).contains("<p>Opening parade.</p>"));
		assertFalse(html(view).contains("id=\"festival-1-photo\""));
		assertFalse(mixedContentAllowed(view));
		// website, phone, route and mail, two a row; the map shows the marker's position
		for (String label : new String[] { "Website", "+33 1 23 45 67 89", "Route", "Send a mail" }) {
			// The label is the assertion message, so a failure names the missing button.
			assertNotNull(label, button(view.findViewById(R.id.maps_buttons_container), label));
		}
		assertEquals(View.VISIBLE, view.findViewById(R.id.map_container).getVisibility());
		assertEquals("48.85660, 2.35220", mapMarker(view.findViewById(R.id.map_container)));
		// scrolled past the header, the header hides
		view.findViewById(R.id.event_scrollview).scrollTo(0, 2 * header.getHeight());
		assertEquals(View.INVISIBLE, header.getVisibility());
	}

	@Test
	public void anExpoEventOpensInTheCoverTemplateWithItsFirstActionOnTheCover() {
		// the list leaves out the expo that is over: its second row is the third event of the feed
		EventDetailActivity activity = openFromList("expo", 1);
		View view = page(activity).requireView();
		assertTrue(page(activity) instanceof EventDetailCoverFragment);
		assertEquals(View.VISIBLE, view.findViewById(R.id.event_detail_banner_image_cover_container).getVisibility());
		assertEquals("Photographs of the harbour", text(view, R.id.event_detail_cover_event_title));
		assertEquals(View.GONE, view.findViewById(R.id.event_detail_no_cover_event_title).getVisibility());
		assertFalse(mixedContentAllowed(view));
		// no ticket: the phone is the cover's button, and not among the others
		GBButtonIcon cover = view.findViewById(R.id.event_detail_cover_event_button);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals("+33 1 23 45 67 89", cover.getTextView().getText().toString());
		// The phone shown on the cover is not repeated in the cover template's own button
		// container.
		assertNull(button(view.findViewById(R.id.event_detail_cover_maps_buttons_container), "+33 1 23 45 67 89"));
		cover.performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI drops the spaces of the shown number: "+33 1 23 45 67 89" becomes
		// tel:+33123456789.
		assertEquals("tel:+33123456789", dial.getDataString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.event_detail_cover_map_container).getVisibility());
	}

	@Test
	public void swipingShowsTheNextEvent() {
		EventDetailActivity activity = openFromList("expo", 0);
		ViewPager pager = activity.findViewById(R.id.viewpager);
		assertEquals("Design of the north", text(page(activity).requireView(), R.id.event_detail_cover_event_title));
		// Moving to the next page and idling lets the pager create and attach that page before
		// page() looks it up.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		View view = page(activity).requireView();
		assertEquals("Photographs of the harbour", text(view, R.id.event_detail_cover_event_title));
		// scrolled past the cover, the cover hides
		View cover = view.findViewById(R.id.event_detail_banner_image_cover_container);
		view.findViewById(R.id.event_scrollview).scrollTo(0, 2 * cover.getHeight());
		assertEquals(View.INVISIBLE, cover.getVisibility());
	}

	@Test
	public void anEventPageRestoredInANewProcessGoesBackToTheRootWithoutItsEvent() throws Exception {
		for (String sectionId : new String[] { "agenda", "festival", "expo" }) { // classic, banner, cover
			Intent detail = openFromList(sectionId, 0).getIntent();
			// The helper gives the saved-state bundle the activity would leave behind when its
			// process is killed.
			Bundle state = Screens.stateLeftForANewProcess(EventDetailActivity.class, detail);
			// Creating the activity with its original intent and that state must make it finish at
			// once and start the root instead, for each of the three templates.
			EventDetailActivity restored = Robolectric.buildActivity(EventDetailActivity.class, detail).create(state).get();
			assertTrue(restored.isFinishing());
			assertEquals(HomeRootActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
