package com.obvizo.v2.core.data.models.settings;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/** A colour gradient from settings (top to bottom, from its start colour to its end colour), when enabled. */
public class GBSettingsGradient implements Serializable {

	private final boolean enabled;
	private final int startColor;
	private final int endColor;

	public GBSettingsGradient(JsonNode json) {
		JsonNode node = json == null || json.isMissingNode() ? null : json;
		enabled = Settings.getBoolean(node, "enabled", false);
		startColor = Settings.getColor(node, "startcolor", 0);
		endColor = Settings.getColor(node, "endcolor", startColor);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The gradient as a background with rounded corners of the radius (px). */
	public Drawable generateDrawable(float radius) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { startColor, endColor });
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
