/*
 * Robolectric tests of the video detail pager opened from internal links. They check the HTML page
 * each template builds, the JavaScript bridge that opens the player and the fallback when the
 * player cannot play the URL, a restore after process death in both templates, and a premium item.
 * openLink goes through the home root with a web-view link context and builds the started detail
 * activity. page finds the fragment whose "video_index" argument matches the pager position, and
 * html returns the last HTML loaded into that fragment's web view.
 */
package com.obvizo.v2.core.videos.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.VideoPlayerActivity;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.videos.detail.activities.VideoDetailActivity;
import com.obvizo.v2.core.videos.detail.fragments.VideoDetailBannerFragment;
import com.obvizo.v2.core.videos.detail.fragments.VideoDetailClassicFragment;
import com.obvizo.v2.stubs.backend.BackendServer;
import com.obvizo.v2.tools.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

	@Before
	public void startBackend() {
		BackendServer.ensureRunning();
	}

	/** A link to the item, from the root: the detail screen of the intent it starts. */
	private static VideoDetailActivity openLink(String sectionId, String itemId) throws InterruptedException {
		HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
		String link = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=" + sectionId + "&item=" + itemId;
		// Unlike the photo tests, the link is processed in a web-view context, as if it were
		// tapped inside a page.
		assertTrue(GBLinksManager.instance().processInternalLink(link, GBLinkContextBundle.createWebviewContext(root, link, "home")));
		// The activity may start only after the feed loads, so this polls for up to 10000 ms
		// without consuming the intent.
		Screens.await(10000, () -> shadowOf(root).peekNextStartedActivity() != null);
		Intent detail = shadowOf(root).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The page shown. */
	private static Fragment page(VideoDetailActivity activity) {
		// The position is read from the pager; the fragment is then matched by its argument, not
		// by its place in the fragment manager's list.
		int index = ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// Skips fragments without arguments or with another index, such as neighbouring pages
			// the pager keeps; the default of -1 never matches a pager position.
			if (fragment.getArguments() != null && fragment.getArguments().getInt("video_index", -1) == index) {
				return fragment;
			}
		}
		// An AssertionError makes a missing page fail as a test failure rather than returning
		// null.
		throw new AssertionError("no page " + index);
	}

	private static String html(Fragment page) {
		WebView webView = page.requireView().findViewById(R.id.article_webview);
		// The web view is loaded with a base URL, and data is the HTML string that was loaded.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	/** The page's web view loads no http scripts or frames in an https page (they'd reach its bridges). */
	private static void assertNoMixedScripts(Fragment page) {
		WebView webView = page.requireView().findViewById(R.id.article_webview);
		// The rule is read from the web view's settings, so no page load is needed to check it.
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
	}

	@Test
	public void aVideoLinkOpensItsPageInEachTemplate() throws InterruptedException {
		Fragment classic = page(openLink("videos", "video-2"));
		// The "videos" section renders with the classic template.
		assertTrue(classic instanceof VideoDetailClassicFragment);
		String html = html(classic);
		assertNoMixedScripts(classic);
		assertTrue(html.contains("<h1>Riding the new cycle lanes</h1>"));
		assertTrue(html.contains("The route of the new lanes, filmed from a bike."));
		// The page calls VideoInterface.openVideo inline with the video's URL and true.
		assertTrue(html.contains("VideoInterface.openVideo('https://vimeo.com/76979871', true)"));

		Fragment banner = page(openLink("clips", "clip-1"));
		// The "clips" section renders with the banner template.
		assertTrue(banner instanceof VideoDetailBannerFragment);
		html = html(banner);
		assertNoMixedScripts(banner);
		// the banner template puts the video first
		assertTrue(html.indexOf("class=\"video\"") < html.indexOf("<h1>A minute of winter cooking</h1>"));
	}

	@Test
	public void playStartsThePlayerWhoseResultOpensTheVideosOwnPlayer() throws Exception {
		VideoDetailActivity activity = openLink("videos", "video-1");
		WebView webView = page(activity).requireView().findViewById(R.id.article_webview);
		// Robolectric keeps each JavaScript interface under its registered name, here the same
		// name the page script calls.
		Object videoInterface = shadowOf(webView).getJavascriptInterface("VideoInterface");
		String url = "https://www.youtube.com/watch?v=hF3kS2pLm0Q";
		// Calls openVideo by reflection with the same name and (String, boolean) signature the
		// page script uses.
		videoInterface.getClass().getMethod("openVideo", String.class, boolean.class).invoke(videoInterface, url, true);

		// The player is started for a result, and its intent carries the URL in "player_url".
		Intent play = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(url, play.getStringExtra("player_url"));

		// the video view can't play a YouTube page: the player gives the URL back
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_player_view));
		// Fires the video view's error listener as a failed playback would.
		video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(player.isFinishing());
		// On error the player finishes with RESULT_OK instead of a failure code, handing the URL
		// back.
		assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

		// Feeding that result back makes the detail screen open the video itself: for a watch URL
		// with v=ID, it starts a view intent on vnd.youtube:ID.
		shadowOf(activity).receiveResult(play, Activity.RESULT_OK, shadowOf(player).getResultIntent());
		assertEquals("vnd.youtube:hF3kS2pLm0Q", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aPageRestoredAfterTheProcessDiedClosesToTheRootInEachTemplate() throws Exception {
		// Each pair is a section and an item, one per template: classic, then banner.
		for (String[] item : new String[][] {{"videos", "video-2"}, {"clips", "clip-1"}}) {
			Intent intent = openLink(item[0], item[1]).getIntent();
			// Saved state as a new process would see it; restoring from it makes the screen finish
			// and start the root.
			Bundle state = Screens.stateLeftForANewProcess(VideoDetailActivity.class, intent);
			VideoDetailActivity restored = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup(state).get();
			assertTrue(restored.isFinishing());
			assertEquals(HomeRootActivity.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aPremiumVideoStaysRestricted() throws InterruptedException {
		View view = page(openLink("videos", "video-3")).requireView();
		// A premium video shows both the premium sticker and the overlay that covers the page.
		assertEquals(View.VISIBLE, view.findViewById(R.id.video_premium_sticker).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.video_obstrusive_view).getVisibility());
	}
}
