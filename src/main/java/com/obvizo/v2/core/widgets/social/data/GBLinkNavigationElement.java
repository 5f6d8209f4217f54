package com.obvizo.v2.core.widgets.social.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/** A link of a navigation widget: its title and the link it opens (a site, mail, phone, an app link). */
public class GBLinkNavigationElement {

	private final String mTitle;
	private final String mUrl;

	public GBLinkNavigationElement(JsonNode json) {
		mTitle = Settings.getString(json, "title", "");
		mUrl = Settings.getString(json, "url", "");
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}
}
