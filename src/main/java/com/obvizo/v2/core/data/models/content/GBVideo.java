package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.util.Map;

/**
 * A video of a video section's feed: the address its player plays, where it comes from
 * ("Youtube", "vimeo", "dailymotion", "wmaker", or "" for a video file) and its id there.
 */
public class GBVideo extends GBItem {

	private final String subtype;
	private final String unformattedId;
	private final String playerUrl;

	public GBVideo(JsonNode json, String sectionId) {
		super(json, sectionId);
		subtype = Settings.getString(json, "subtype", "");
		unformattedId = Settings.getString(json, "videoid", "");
		playerUrl = Settings.getString(json, "playerurl", getUrl());
	}

	public String getSubtype() {
		return subtype;
	}

	/** The video's id at its provider (YouTube, Vimeo...). */
	public String getUnformattedId() {
		return unformattedId;
	}

	/**
	 * Adds [EMBEDHTML]: the video's picture (the page's image with the video's id, which fades in
	 * once fetched) under a play button; a tap plays the video (bridge "VideoInterface").
	 */
	@Override
	protected Map<String, String> getTags() {
		Map<String, String> tags = super.getTags();
		String url = playerUrl.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;");
		tags.put("[EMBEDHTML]", "<div class=\"video\" onclick=\"VideoInterface.openVideo('" + url + "', true)\">"
				+ "<img id=\"" + getId() + "\" src=\"\" /><span class=\"play\">&#9654;</span></div>");
		return tags;
	}
}
