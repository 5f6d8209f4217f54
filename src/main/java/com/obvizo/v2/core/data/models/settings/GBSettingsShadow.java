/*
 * Reads a drop shadow from a settings node and turns it into the UI kit's shadow.
 */
package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShadow;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/** A drop shadow from settings: its colour, opacity (0 to 1, 0: none), blur radius and vertical offset in dp. */
public class GBSettingsShadow implements Serializable {

	private final int color;
	private final float opacity;
	private final int radius;
	private final int offsetY;

	public GBSettingsShadow() {
		this(null);
	}

	public GBSettingsShadow(JsonNode json) {
		color = Settings.getColor(json, "color", 0xFF000000);
		// Opacity is 0 both with no node and with no "opacity" key, since Jackson's asDouble(0)
		// returns the default.
		opacity = json == null ? 0f : (float) json.path("opacity").asDouble(0);
		radius = Settings.getInt(json, "radius", 0);
		offsetY = Settings.getInt(json, "offsety", 0);
	}

	public int getColor() {
		return color;
	}

	public float getOpacity() {
		return opacity;
	}

	public int getRadius() {
		return radius;
	}

	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * Only colour, opacity and radius go into GBUIShadow; the vertical offset is read through
	 * getOffsetY().
	 */
	public GBUIShadow toGBUIShadow() {
		return new GBUIShadow(color, opacity, radius);
	}
}
