package com.obvizo.v2.core.roots;

public class BrowsingSettingsConstants {

	/** When a tab shows its title. */
	public enum ShowTitleType { ALWAYS, NEVER, SELECTED }

	/** Where a browsing element stands. */
	public enum BrowsingElementLocation { BOTTOM }
}
