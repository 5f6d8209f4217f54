package com.obvizo.v2.core.data.models.content;

import java.io.Serializable;

/** An image of an item: its id (the id of its <img> in the item's HTML), its URL and the URL of its large version. */
public class GBItemPhoto implements Serializable {

	private final String id;
	private final String url;
	private final String largeUrl;

	public GBItemPhoto(String id, String url, String largeUrl) {
		this.id = id;
		this.url = url;
		this.largeUrl = largeUrl;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getLargeUrl() {
		return largeUrl;
	}
}
