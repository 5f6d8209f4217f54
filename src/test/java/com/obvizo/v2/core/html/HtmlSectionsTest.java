/*
 * Checks three HTML-based sections, reached through the root's tab bar or opened directly, against
 * the stub backend. Each test inspects the section's web view through Robolectric's shadow: its
 * mixed-content mode, the URL or HTML it loaded, and its client or JavaScript bridge. The tests
 * call the client and bridge by hand to play page events and taps. The scratch page's bridge opens
 * another section, and the about page fills its template and routes mail and app links. The
 * website section keeps web links in its web view, wraps mail links for an outside app and shows
 * an error placeholder when loading fails.
 */
package com.obvizo.v2.core.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.about.fragments.AboutListClassicFragment;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.html.fragments.CustomUrlFragment;
import com.obvizo.v2.core.nodes.fragments.NodeListScratchFragment;
import com.obvizo.v2.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

/** The HTML sections (custom URL, about, "from scratch"), each opened from its tab. */
@RunWith(RobolectricTestRunner.class)
public class HtmlSectionsTest {

	/**
	 * Each test gets a fresh root, fully set up in startRoot, and startedOnWebsite replaces it
	 * with one that is only created and started.
	 */
	private HomeRootActivity root;

	@Before
	public void startRoot() {
		BackendServer.ensureRunning();
		root = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
	}

	/** Taps the tab of the section and gives the section's screen. */
	private Fragment openTab(String sectionId, int position) {
		RecyclerView tabBar = root.findViewById(R.id.home_root_tabbar);
		// The position a caller passes must match the tab bar's order, and the assertion on the
		// current section catches a mismatch.
		tabBar.getLayoutManager().findViewByPosition(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sectionId, root.getCurrentSectionId());
		// The section fragment is tagged with its section id.
		return root.getSupportFragmentManager().findFragmentByTag(sectionId);
	}

	@Test
	public void scratchTabShowsTheControllerPageWhoseSectionLinksOpenTheirSection() {
		Fragment scratch = openTab("scratch", 6);
		assertTrue(scratch instanceof NodeListScratchFragment);

		WebView webView = scratch.getView().findViewById(R.id.from_scratch_webview);
		// http scripts and frames don't load in an https page: they'd reach the page's bridges
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		// The scratch page's base URL is the plugin folder with a trailing slash, so relative
		// paths in the page resolve inside it, while the about page below uses the bare host and
		// port.
		assertEquals("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/plugins/scratch/", page.baseUrl);
		assertTrue(page.data, page.data.contains("<h1>Discover</h1>"));
		// The bridge script is added just before the closing body tag and forwards each call to
		// the AndroidFunction interface.
		assertTrue(page.data.contains("function gbGoToSection(id_section) {AndroidFunction.gbGoToSection(id_section);}</script></body>"));

		// a tap on a section link of the page: its script calls the bridge
		((NodeListScratchFragment.NodeScratchJavaScriptInterface) shadowOf(webView).getJavascriptInterface("AndroidFunction"))
				.gbGoToSection("videos");
		// Going to a section from the scratch page starts a new root activity with a sectionId
		// extra instead of switching the current root.
		Intent next = shadowOf(root).getNextStartedActivity();
		assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("videos", next.getStringExtra("sectionId"));
	}

	@Test
	public void aboutTabShowsTheSectionTitleAndContentAndRoutesItsLinks() {
		Fragment about = openTab("about", 5);
		assertTrue(about instanceof AboutListClassicFragment);
		WebView webView = about.getView().findViewById(R.id.article_webview);
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertEquals("http://127.0.0.1:" + BackendServer.DEFAULT_PORT, page.baseUrl);
		assertTrue(page.data.contains("<h1>About this app</h1><br /><div class=\"content\"><p>This sample app gathers"));
		// every placeholder of the template is filled
		assertFalse(page.data, page.data.matches("(?s).*\\[[A-Z_-]+\\].*"));

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A true return means the client handled the link itself: mail opens an outside app with
		// the address as data, and the app link switches the root's section once the looper runs.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:team@example.org"));
		assertEquals("mailto:team@example.org", shadowOf(root).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webView, "obvizo://app#!section=news"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("news", root.getCurrentSectionId());
	}

	/** A tap on a link of the page, as the web view asks its client. */
	private static WebResourceRequest tap(String url) {
		// The request reads as a main-frame GET made by a user gesture, not a redirect, and has no
		// headers.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	private static final String WEBSITE = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/pages/website.html";

	/** The root opened (not yet resumed, which has its page's videos paused) on the website section. */
	private Fragment startedOnWebsite() {
		// Passing a sectionId extra opens the root straight on the website section, without going
		// through the tab bar.
		root = Robolectric.buildActivity(HomeRootActivity.class, new Intent().putExtra("sectionId", "website")).create().start().get();
		shadowOf(Looper.getMainLooper()).idle();
		return root.getSupportFragmentManager().findFragmentByTag("website");
	}

	@Test
	public void websiteSectionShowsItsPageAndRoutesItsLinks() {
		Fragment website = startedOnWebsite();
		assertTrue(website instanceof CustomUrlFragment);
		WebView webView = website.getView().findViewById(R.id.custom_webview);
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
		View placeholder = website.getView().findViewById(R.id.custom_loading_or_error_image);
		assertEquals(WEBSITE, shadowOf(webView).getLastLoadedUrl());
		// Before the page finishes, the placeholder is visible while the site's URL is loading.
		assertEquals(View.VISIBLE, placeholder.getVisibility());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The shadow never finishes loading by itself, so onPageFinished is called by hand, and it
		// shows the web view and makes the placeholder INVISIBLE.
		client.onPageFinished(webView, WEBSITE);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(View.INVISIBLE, placeholder.getVisibility());

		// same site: stays in the web view; another site: loads in it too, not being an app link
		assertFalse(client.shouldOverrideUrlLoading(webView, tap("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/pages/website-more.html")));
		assertFalse(client.shouldOverrideUrlLoading(webView, tap("https://example.org/")));
		// mail: the phone's mail apps
		assertTrue(client.shouldOverrideUrlLoading(webView, tap("mailto:team@example.org?subject=Hello")));
		// The started intent carries the mail intent in EXTRA_INTENT, and that inner intent uses
		// SENDTO.
		Intent mail = shadowOf(root).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// An empty body parameter is appended after the subject: subject=Hello becomes
		// subject=Hello&body=.
		assertEquals("mailto:team@example.org?subject=Hello&body=", mail.getDataString());
		// no recipient, and a body with an ampersand: each comes whole to the mail app
		assertTrue(client.shouldOverrideUrlLoading(webView, tap("mailto:?subject=Hi&body=Tom%20%26%20Jerry")));
		mail = shadowOf(root).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Here the link comes back unchanged: the encoded %26 stays inside the body instead of
		// splitting it, and no empty body is added because one is present.
		assertEquals("mailto:?subject=Hi&body=Tom%20%26%20Jerry", mail.getDataString());
		// an app link: its section
		assertTrue(client.shouldOverrideUrlLoading(webView, tap("obvizo://app#!section=news")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("news", root.getCurrentSectionId());
	}

	@Test
	public void aPageThatCantBeHadShowsTheErrorPlaceholder() {
		Fragment website = startedOnWebsite();
		WebView webView = website.getView().findViewById(R.id.custom_webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// The error is reported for the site's own main-frame request, with a connection failure
		// code.
		client.onReceivedError(webView, tap(WEBSITE), new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
			public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
		});
		// On that error the client loads about:blank into the web view.
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		client.onPageFinished(webView, "about:blank");
		// Finishing the blank page keeps the web view INVISIBLE and leaves the placeholder VISIBLE
		// as the error image.
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertEquals(View.VISIBLE, website.getView().findViewById(R.id.custom_loading_or_error_image).getVisibility());
	}
}
