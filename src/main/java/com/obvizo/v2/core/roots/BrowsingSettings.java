package com.obvizo.v2.core.roots;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/** The root's settings (gbsettings.root): its browsing elements (tabs) and their order, per browsing mode. */
public class BrowsingSettings {

	public enum GBBrowsingModeType {
		BROWSING_MODE_FLOATINGTABBAR("floatingtabbar");

		final String key;

		GBBrowsingModeType(String key) {
			this.key = key;
		}
	}

	public static JsonNode getGBSettingsRootBrowsingNode(GBBrowsingModeType mode) {
		return Settings.getGbsettingsNode("root").path(mode.key);
	}

	/** The element ids in their order, or null when the mode has no order. */
	public static List<String> getGBSettingsRootBrowsingElementsorderNode(GBBrowsingModeType mode) {
		JsonNode order = getGBSettingsRootBrowsingNode(mode).path("elementsorder");
		if (!order.isArray()) {
			return null;
		}
		List<String> ids = new ArrayList<>();
		for (JsonNode id : order) {
			ids.add(id.asText());
		}
		return ids;
	}

	public static JsonNode getGBSettingsRootBrowsingElementNode(GBBrowsingModeType mode, String elementId) {
		return getGBSettingsRootBrowsingNode(mode).path("elements").path(elementId);
	}
}
