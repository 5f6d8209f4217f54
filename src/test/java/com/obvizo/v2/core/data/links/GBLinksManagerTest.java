/*
 * Checks the shared link manager's two entry points on a fully set-up root activity.
 * processInternalLink accepts an app-scheme link that names a known section and switches the root
 * to it. It returns false for an unknown section or an ordinary web address and leaves the section
 * unchanged. processLink hands other links to an outside app through a VIEW intent that carries
 * the link as data, and it refuses an empty link without starting anything.
 */
package com.obvizo.v2.core.data.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GBLinksManagerTest {

	private final HomeRootActivity root = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
	private final GBLinksManager links = GBLinksManager.instance();

	@Test
	public void anAppLinkToASectionSwitchesTheRootAndOthersAreNotInternal() {
		String link = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=magazine";
		assertTrue(links.processInternalLink(link, GBLinkContextBundle.createWebviewContext(root, link, "home")));
		// Idling the main looper lets any posted work of the switch run before the current section
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("magazine", root.getCurrentSectionId());

		String unknown = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=nowhere";
		assertFalse(links.processInternalLink(unknown, GBLinkContextBundle.createWebviewContext(root, unknown, "home")));
		assertFalse(links.processInternalLink("https://example.org/", GBLinkContextBundle.createWebviewContext(root, "https://example.org/", "home")));
		// The rejected links leave the section set by the first link.
		assertEquals("magazine", root.getCurrentSectionId());
	}

	@Test
	public void otherLinksGoToTheAppThatOpensThem() {
		assertTrue(links.processLink(root, "mailto:team@example.org", "home", false));
		Intent mail = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:team@example.org", mail.getDataString());

		assertTrue(links.processLink(root, "https://example.org/page", "home", false));
		assertEquals("https://example.org/page", shadowOf(root).getNextStartedActivity().getDataString());

		// An empty link returns false and starts no activity, so getNextStartedActivity finds
		// nothing.
		assertFalse(links.processLink(root, "", "home", false));
		assertNull(shadowOf(root).getNextStartedActivity());
	}
}
