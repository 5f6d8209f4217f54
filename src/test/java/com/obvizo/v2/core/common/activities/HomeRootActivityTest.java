/*
 * Checks the launch path from the splash activity to the root activity and the root's floating tab
 * bar. The splash must finish at once and start the root, which the test then builds from that
 * forwarded intent, so deep-link data reaches it as in the app. The tests cover the default first
 * tab, switching sections by tapping a tab, and deep links that either select a section's tab or,
 * for the radio section, start its stream while the root stays on home.
 */
package com.obvizo.v2.core.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.music.GBSoundPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeRootActivityTest {

	/** Starts the launcher with the intent and follows it to the root it opens. */
	private static HomeRootActivity launch(Intent intent) {
		Activity splash = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
		// setup runs the splash through create, start and resume; by then it must already be
		// finishing.
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeRootActivity.class.getName(), next.getComponent().getClassName());
		HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class, next).setup().get();
		// Idling runs work the root posted during setup, such as showing the selected section.
		shadowOf(Looper.getMainLooper()).idle();
		return root;
	}

	private static View tab(HomeRootActivity root, int position) {
		RecyclerView tabBar = root.findViewById(R.id.home_root_tabbar);
		// Gives null for a tab that is not laid out; the tests only use positions from 0 to 5 of
		// the 7.
		return tabBar.getLayoutManager().findViewByPosition(position);
	}

	private static TextView title(View tab) {
		return tab.findViewById(R.id.floating_tab_bar_item_title);
	}

	@Test
	public void launcherOpensTheRootOnTheFirstTabWithATabPerRootElement() {
		HomeRootActivity root = launch(new Intent());

		RecyclerView tabBar = root.findViewById(R.id.home_root_tabbar);
		// One tab per root element of the stub backend's configuration, 7 in all.
		assertEquals(7, tabBar.getAdapter().getItemCount());
		assertEquals("home", root.getCurrentSectionId());
		assertTrue(root.getSupportFragmentManager().findFragmentByTag("home") != null);
		assertEquals("Home", title(tab(root, 0)).getText().toString());
		assertEquals("News", title(tab(root, 1)).getText().toString());
		// only the selected tab shows its title and background
		assertEquals(View.VISIBLE, title(tab(root, 0)).getVisibility());
		assertEquals(View.GONE, title(tab(root, 1)).getVisibility());
		View background = tab(root, 0).findViewById(R.id.floating_tab_bar_item_background);
		assertEquals(View.VISIBLE, background.getVisibility());
		// The background fills the whole tab. The width check below keeps two zero sizes before
		// layout from passing as equal.
		assertEquals(tab(root, 0).getWidth(), background.getWidth());
		assertEquals(tab(root, 0).getHeight(), background.getHeight());
		assertTrue(background.getWidth() > 0);
	}

	@Test
	public void tappingATabShowsItsSection() {
		HomeRootActivity root = launch(new Intent());

		tab(root, 5).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("about", root.getCurrentSectionId());
		assertTrue(root.getSupportFragmentManager().findFragmentByTag("about") != null);
		// The previous section's fragment is removed, not kept hidden under the new one.
		assertFalse(root.getSupportFragmentManager().findFragmentByTag("home") != null);
		assertEquals(View.VISIBLE, title(tab(root, 5)).getVisibility());
		assertEquals(View.GONE, title(tab(root, 0)).getVisibility());
	}

	@Test
	public void aDeepLinkToASectionOpensTheRootOnIt() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=agenda"));
		HomeRootActivity root = launch(link);

		assertEquals("agenda", root.getCurrentSectionId());
		// The agenda section is the tab at position 3, which now shows its title as the selected
		// tab.
		assertEquals(View.VISIBLE, title(tab(root, 3)).getVisibility());
	}

	@Test
	public void aDeepLinkToALiveSectionPlaysItsStreamAndOpensTheRoot() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=radio"));
		HomeRootActivity root = launch(link);

		// The radio link does not switch sections: the root stays on home while the sound manager
		// plays the stream ending in /radio.
		assertEquals("home", root.getCurrentSectionId());
		assertTrue(GBSoundPlayerManager.INSTANCE.getCurrentSoundPlaying().getUrl().endsWith("/radio"));
	}
}
