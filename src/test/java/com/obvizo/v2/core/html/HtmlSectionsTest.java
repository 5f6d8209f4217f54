package com.obvizo.v2.core.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.nodes.fragments.NodeListScratchFragment;
import com.obvizo.v2.stubs.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The HTML sections (custom URL, about, "from scratch"), each opened from its tab. */
@RunWith(RobolectricTestRunner.class)
public class HtmlSectionsTest {

	private HomeRootActivity root;

	@Before
	public void startRoot() {
		BackendServer.ensureRunning();
		root = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
	}

	/** Taps the tab of the section and gives the section's screen. */
	private Fragment openTab(String sectionId, int position) {
		RecyclerView tabBar = root.findViewById(R.id.home_root_tabbar);
		tabBar.getLayoutManager().findViewByPosition(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sectionId, root.getCurrentSectionId());
		return root.getSupportFragmentManager().findFragmentByTag(sectionId);
	}

	@Test
	public void scratchTabShowsTheControllerPageWhoseSectionLinksOpenTheirSection() {
		Fragment scratch = openTab("scratch", 6);
		assertTrue(scratch instanceof NodeListScratchFragment);

		WebView webView = scratch.getView().findViewById(R.id.from_scratch_webview);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertEquals("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/plugins/scratch/", page.baseUrl);
		assertTrue(page.data.contains("<h1>Discover</h1>"));
		assertTrue(page.data.contains("function gbGoToSection(id_section) {AndroidFunction.gbGoToSection(id_section);}</script></body>"));

		// a tap on a section link of the page: its script calls the bridge
		((NodeListScratchFragment.NodeScratchJavaScriptInterface) shadowOf(webView).getJavascriptInterface("AndroidFunction"))
				.gbGoToSection("videos");
		Intent next = shadowOf(root).getNextStartedActivity();
		assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("videos", next.getStringExtra("sectionId"));
	}
}
