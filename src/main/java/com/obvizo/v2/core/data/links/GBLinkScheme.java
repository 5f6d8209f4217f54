package com.obvizo.v2.core.data.links;

import java.io.Serializable;

/** A link that opened a screen (its intent's "EXTRA_LINK_SCHEME"): its query parameters go on to the screen's page. */
public class GBLinkScheme implements Serializable {

	private final String mLink;

	public GBLinkScheme(String link) {
		mLink = link == null ? "" : link;
	}

	/** The link's parameters as they are written ("a=1&b=2"), "" when it has none. */
	public String getqFullparams() {
		int query = mLink.indexOf('?');
		if (query < 0) {
			return "";
		}
		int fragment = mLink.indexOf('#', query);
		return fragment < 0 ? mLink.substring(query + 1) : mLink.substring(query + 1, fragment);
	}
}
