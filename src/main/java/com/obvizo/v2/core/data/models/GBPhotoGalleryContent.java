package com.obvizo.v2.core.data.models;

import java.io.Serializable;

/** An image of a detail page's gallery: the URL shown in the page and the URL of its large version. */
public class GBPhotoGalleryContent implements Serializable {

	private final String url;
	private final String largeUrl;

	public GBPhotoGalleryContent(String url, String largeUrl) {
		this.url = url;
		this.largeUrl = largeUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getLargeUrl() {
		return largeUrl;
	}
}
