/*
 * Exercises the article detail screen under Robolectric against the stub backend: opening from a
 * section's list, paging, the classic and banner templates, the premium restriction, the fallback
 * for a section with nothing cached, and an internal link. Each page is a fragment found by the
 * "index" argument it carries. Its article body is read back as the HTML last loaded into its web
 * view, so assertions check the generated markup rather than rendered output. Images and links
 * resolve off the main thread, so waits poll the main looper through a shared helper until a
 * condition holds.
 */
package com.obvizo.v2.core.articles.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity;
import com.obvizo.v2.core.articles.detail.fragments.ArticleDetailBannerFragment;
import com.obvizo.v2.core.articles.detail.fragments.ArticleDetailClassicFragment;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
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
public class ArticleDetailActivityTest {

	@Before
	public void startBackend() {
		// Every test reads its sections and articles from this backend, so it has to be up before
		// any activity is built.
		BackendServer.ensureRunning();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void await(BooleanSupplier condition) {
		Screens.await(10000, condition);
	}

	private static ArticleDetailActivity openFromList(String sectionId, int position) {
		// Opens the detail as a tap on the list item at the position would, with the same 10000
		// limit that await uses.
		return Screens.openFromList(ArticleDetailActivity.class, sectionId, position, 10000);
	}

	/** The page of the item at the index. */
	private static Fragment page(ArticleDetailActivity activity, int index) {
		// All fragments the manager holds are searched because the pager keeps neighbouring pages
		// alive beside the current one. A fragment without arguments is skipped, and a missing
		// "index" reads as -1, which no page has.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.getArguments() != null && fragment.getArguments().getInt("index", -1) == index) {
				return fragment;
			}
		}
		// Throwing an assertion error instead of returning null makes a missing page fail the test
		// at the lookup.
		throw new AssertionError("no page " + index);
	}

	private static String html(Fragment page) {
		WebView webView = page.requireView().findViewById(R.id.article_webview);
		// The shadow records each loadDataWithBaseURL call; its data is the HTML the fragment
		// built for the article.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void anArticleTappedInTheListOpensOnItsPageAndItsImagesFadeIn() {
		ArticleDetailActivity activity = openFromList("news", 0);
		Fragment page = page(activity, 0);
		assertTrue(page instanceof ArticleDetailClassicFragment);
		String html = html(page);
		assertTrue(html.contains("<h1>The harbour festival opens on Saturday</h1>"));
		assertTrue(html.contains("with a concert on the pier"));
		// the host's text size reaches the page
		assertTrue(html.contains("font-size: 16px;"));
		// the image shows once fetched: its URL is taken out of the page, the file fades in
		assertTrue(html.contains("<img max-width=\"100%\" height=auto id=\"news-1-img-1\" src=\"\" />"));
		// Both templates must set mixed content to compatibility mode, checked here and in the
		// banner test.
		WebView webView = page.requireView().findViewById(R.id.article_webview);
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
		await(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:fadeIn('news-1-img-1', 'file://"));
	}

	@Test
	public void swipingShowsTheNextArticle() {
		ArticleDetailActivity activity = openFromList("news", 0);
		ViewPager pager = activity.findViewById(R.id.viewpager);
		pager.setCurrentItem(1);
		// setCurrentItem only schedules the new page; idling the main looper lets the pager create
		// page 1 before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(html(page(activity, 1)).contains("<h1>New cycle lanes along the river</h1>"));
	}

	@Test
	public void theBannerTemplateShowsTheFeaturedImageInItsHeaderNotInThePage() {
		ArticleDetailActivity activity = openFromList("magazine", 0);
		Fragment page = page(activity, 0);
		assertTrue(page instanceof ArticleDetailBannerFragment);
		String html = html(page);
		assertTrue(html.contains("<h1>Winter recipes from the north</h1>"));
		// In the banner template the featured image goes to the header view, so no img with that
		// id is in the page.
		assertFalse(html.contains("id=\"magazine-1-img-1\""));
		WebView webView = page.requireView().findViewById(R.id.article_webview);
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
		assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.image_header_container).getVisibility());
		ImageView header = page.requireView().findViewById(R.id.image_header);
		// The header image is fetched asynchronously, so the drawable is awaited rather than
		// asserted at once.
		await(() -> header.getDrawable() != null);
	}

	@Test
	public void aPremiumArticleStaysRestricted() {
		// Opening the list at position 2 makes item 2 the current page, so its view is laid out.
		Fragment page = page(openFromList("news", 2), 2);
		View view = page.requireView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.article_premium_sticker).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.overlay_view).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.article_restricted_content_view).getVisibility());
		assertTrue(html(page).contains("<div id=\"restrictedViewWrapper\"></div>"));
		// No store is reachable under the test, so tapping the offers button only shows the
		// no-store toast.
		view.findViewById(R.id.restricted_content_offers).performClick();
		assertEquals(page.getString(R.string.restricted_content_no_store), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSectionWithNoCachedArticlesClosesToTheRoot() {
		// Built by hand rather than from a list: "about" has no cached articles, so the activity
		// finishes and starts the root in its place.
		Intent intent = new Intent().putExtra("sectionIndex", "about").putExtra("selectedItem", 0);
		ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(HomeRootActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLinkToAnArticleOpensItsDetail() {
		HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
		// Custom scheme with a hash fragment naming the section and the item; processInternalLink
		// returns true when it handles the link.
		String link = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=magazine&item=magazine-2";
		assertTrue(GBLinksManager.instance().processInternalLink(link, GBLinkContextBundle.createWebviewContext(root, link, "home")));
		// The detail activity is started asynchronously, so the test polls until a started intent
		// is queued.
		await(() -> shadowOf(root).peekNextStartedActivity() != null);
		Intent detail = shadowOf(root).getNextStartedActivity();
		assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// magazine-2 is the second item of its section, so the zero-based selectedItem is 1.
		assertEquals(1, detail.getIntExtra("selectedItem", -1));
		// The cast throws if the extra is not a GBLinkScheme, so it checks the extra's type as
		// well as its presence.
		assertNotNull((GBLinkScheme) detail.getSerializableExtra("EXTRA_LINK_SCHEME"));
	}
}
