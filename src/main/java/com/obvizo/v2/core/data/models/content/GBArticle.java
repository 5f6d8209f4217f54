package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/** An article of an article section's feed. */
public class GBArticle extends GBItem {

	private final String isfeatured;

	public GBArticle(JsonNode json, String sectionId) {
		super(json, sectionId);
		isfeatured = Settings.getString(json, "isfeatured", "");
	}

	/** The id of the article's featured image (its banner), "" when it has none. */
	public String getIsfeatured() {
		return isfeatured;
	}
}
