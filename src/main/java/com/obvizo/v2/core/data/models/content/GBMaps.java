package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/** A place of a map section's feed: its address and where its marker stands. */
public class GBMaps extends GBCommentableItem {

	private final String address;
	private final double latitude;
	private final double longitude;

	public GBMaps(JsonNode json, String sectionId) {
		super(json, sectionId);
		address = Settings.getString(json, "address", "");
		latitude = json.path("latitude").asDouble();
		longitude = json.path("longitude").asDouble();
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
