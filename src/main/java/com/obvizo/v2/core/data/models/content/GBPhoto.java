package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/** A photo of a photo section's feed: its picture (large, else the thumbnail) and caption. */
public class GBPhoto extends GBCommentableItem {

	private final String urlPhoto;

	public GBPhoto(JsonNode json, String sectionId) {
		super(json, sectionId);
		urlPhoto = Settings.getString(json, "urlphoto", getLargeThumbnail());
	}

	public String getUrlPhoto() {
		return urlPhoto;
	}
}
