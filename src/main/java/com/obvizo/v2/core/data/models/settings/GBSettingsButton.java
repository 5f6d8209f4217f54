/*
 * Reads a button's look from a settings node, passing each part's own node to GBSettingsFont and
 * GBSettingsShape.
 */
package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/** A button's look from settings: its background colour, text font and shape. */
public class GBSettingsButton implements Serializable {

	private final int backgroundColor;
	private final GBSettingsFont font;
	private final GBSettingsShape shape;

	public GBSettingsButton(JsonNode json) {
		// A Jackson missing node counts as no node, so the readers below each see one absent case.
		JsonNode node = json == null || json.isMissingNode() ? null : json;
		// Fallback colour when settings give none.
		backgroundColor = Settings.getColor(node, "backgroundcolor", 0xFF3F51B5);
		font = new GBSettingsFont(node == null ? null : node.get("font"));
		JsonNode shapeNode = node == null ? null : node.get("shape");
		// Shape falls back to ROUNDED.
		shape = new GBSettingsShape(shapeNode, GBUIShape.ShapeType.ROUNDED);
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public GBSettingsFont getFont() {
		return font;
	}

	public GBSettingsShape getShape() {
		return shape;
	}
}
