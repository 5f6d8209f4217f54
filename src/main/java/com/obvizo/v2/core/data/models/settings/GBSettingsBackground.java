/*
 * Reads a background's colour and opacity from a settings node.
 */
package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/** A background from settings: its colour and opacity (0 to 1). */
public class GBSettingsBackground implements Serializable {

	private final int color;
	private final float opacity;

	public GBSettingsBackground(JsonNode json, int defaultColor) {
		color = Settings.getColor(json, "color", defaultColor);
		// Opacity is 1 with no node, and with no "opacity" key too, as Jackson's asDouble(1) then
		// returns 1.
		opacity = json == null ? 1f : (float) json.path("opacity").asDouble(1);
	}

	public int getColor() {
		return color;
	}

	public float getOpacity() {
		return opacity;
	}
}
