/*
 * Robolectric tests of the home tab's widget list: which widgets the settings place there and in
 * what order, the HTML widget's loaded page and height, its script setting on a freshly bound
 * cell, and the social widget's buttons and loader. openHome builds the root before every test,
 * idles so the home fragment fills its list, and stores the root and the first RecyclerView found
 * in the fragment's view tree. Tests read cells through the layout manager, so they rely on
 * positions 0 and 2 having been laid out.
 */
package com.obvizo.v2.core.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.widgets.custom.indicators.GBWidgetHtmlClassicIndicator;
import com.obvizo.v2.core.widgets.custom.views.WHtmlClassicCell;
import com.obvizo.v2.core.widgets.indicators.WidgetHeaderIndicator;
import com.obvizo.v2.core.widgets.social.indicators.WSocialIndicator;
import com.obvizo.v2.core.widgets.social.loaders.WidgetLoaderSocial;
import com.obvizo.v2.core.widgets.social.views.WSocialCell;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The home tab: its widgets from settings, the HTML widget's page, the social widget's buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {

	/**
	 * Set in openHome before each test; used to read started intents and the current section.
	 */
	private HomeRootActivity root;
	/**
	 * The home fragment's widget list, found by searching its view tree.
	 */
	private RecyclerView list;

	@Before
	public void openHome() {
		BackendServer.ensureRunning();
		root = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
		// Lets the home fragment build and lay out its cells before any lookup.
		shadowOf(Looper.getMainLooper()).idle();
		// Every test assumes the root opens on the "home" section.
		assertEquals("home", root.getCurrentSectionId());
		list = findList((ViewGroup) root.getSupportFragmentManager().findFragmentByTag("home").getView());
	}

	/**
	 * Depth-first search in child order: it returns the first RecyclerView, found inside nested
	 * groups before later siblings, or null when there is none.
	 */
	private static RecyclerView findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof RecyclerView) {
				return (RecyclerView) group.getChildAt(i);
			}
			if (group.getChildAt(i) instanceof ViewGroup) {
				RecyclerView found = findList((ViewGroup) group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void homeTabShowsTheWidgetsOfItsSettingsInTheirOrder() {
		GBBaseRecyclerAdapter<?> adapter = (GBBaseRecyclerAdapter<?>) list.getAdapter();
		// The settings give three items: the HTML widget, a header, and the social widget, in that
		// order.
		assertEquals(3, adapter.getItemCount());
		assertTrue(adapter.getGBRecycleViewIndicator(0) instanceof GBWidgetHtmlClassicIndicator);
		assertTrue(adapter.getGBRecycleViewIndicator(1) instanceof WidgetHeaderIndicator);
		assertTrue(adapter.getGBRecycleViewIndicator(2) instanceof WSocialIndicator);
	}

	@Test
	public void theHtmlWidgetShowsItsPageWithTheViewportFixAtItsHeight() {
		// Position 0 is the HTML widget's cell; findViewByPosition is null if that cell is not
		// laid out.
		WHtmlClassicCell cell = (WHtmlClassicCell) list.getLayoutManager().findViewByPosition(0);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(cell.getWebView()).getLastLoadDataWithBaseURL();
		// The base URL points at the stub backend's local port and the widget's plugin path, so
		// relative references in the page resolve there.
		assertEquals("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/plugins/welcome/", page.baseUrl);
		// The page begins with a viewport meta tag placed ahead of the widget's own HTML; the
		// message prints the page if the check fails.
		assertTrue(page.data, page.data.startsWith("<html> <head><meta name=viewport content='"));
		assertTrue(page.data.contains("<h2 style=\"color: #3F51B5; margin: 0 0 8px 0;\">Welcome!</h2>"));
		// The expected height is 180 dp converted to pixels, so it follows the test device's
		// density.
		assertEquals(UiUtils.convertDpToPixel(180), cell.getWebView().getLayoutParams().height);
	}

	@Test
	public void aNewCellOfTheHtmlWidgetLoadsItsPageWithScriptsAsItsSettingsSay() {
		// Changes the live settings node, so the finally block removes the key again and later
		// tests see the settings unchanged.
		ObjectNode welcome = (ObjectNode) Settings.getGbsettingsNode("widgets").path("welcome");
		welcome.put("scriptDisabled", true);
		try {
			GBBaseRecyclerAdapter<?> adapter = (GBBaseRecyclerAdapter<?>) list.getAdapter();
			// A new holder is created and bound by hand because the cell already on screen was
			// bound before the setting changed.
			GBRecyclerViewHolder<?> holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
			adapter.bindViewHolder(holder, 0);
			WHtmlClassicCell cell = (WHtmlClassicCell) holder.itemView;
			assertNotNull("the new cell shows the page", shadowOf(cell.getWebView()).getLastLoadDataWithBaseURL());
			// With scriptDisabled true in the settings, the newly bound web view has JavaScript
			// turned off.
			assertFalse("scripts disabled", cell.getWebView().getSettings().getJavaScriptEnabled());
		} finally {
			welcome.remove("scriptDisabled");
		}
	}

	@Test
	public void aSocialButtonOpensItsLink() {
		// Position 2 is the social cell, with three buttons.
		WSocialCell cell = (WSocialCell) list.getLayoutManager().findViewByPosition(2);
		assertEquals(3, cell.getButtons().getChildCount());
		Button mail = (Button) cell.getButtons().getChildAt(1);
		assertEquals("Mail", mail.getText().toString());
		mail.performClick();
		Intent next = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// The mail button's link is opened as a VIEW intent on its mailto address.
		assertEquals("mailto:team@example.org", next.getDataString());

		// The third button holds an internal link, so instead of starting an activity it switches
		// the root's section to "news".
		cell.getButtons().getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("news", root.getCurrentSectionId());
	}

	@Test
	public void aSocialWidgetWithoutLinksBuildsNoItem() {
		// A one-element array so the lambda can record that the callback ran.
		boolean[] refreshed = {false};
		WidgetLoaderSocial loader = new WidgetLoaderSocial(root, "welcome", l -> refreshed[0] = true);
		// The "welcome" widget has no social links, yet building still calls the refresh callback
		// and leaves the item list empty.
		loader.buildGBWidgetItems();
		assertTrue(refreshed[0]);
		assertTrue(loader.getWidgetItems().isEmpty());
	}
}
