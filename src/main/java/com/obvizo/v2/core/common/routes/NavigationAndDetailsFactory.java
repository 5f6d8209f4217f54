package com.obvizo.v2.core.common.routes;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.nodes.fragments.NodeListScratchFragment;
import com.obvizo.v2.data.Settings;

/** Makes a section's screen from its type and template in settings, and the intents of detail screens. */
public class NavigationAndDetailsFactory {

	public static Fragment createSectionFragment(String sectionId) {
		switch (Settings.getGbsettingsSectionsType(sectionId)) {
			case SCRATCH:
				return NodeListScratchFragment.newInstance(sectionId);
			default:
				return new Fragment();
		}
	}
}
