package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/** A settings image used as a texture (an icon, a background). */
public class GBSettingsTexture implements Serializable {

	private final GBSettingsImage mImage;

	public GBSettingsTexture(JsonNode jsonNode) {
		mImage = jsonNode == null || jsonNode.isMissingNode() ? null : new GBSettingsImage(jsonNode.path("image"));
	}

	public GBSettingsImage getImage() {
		return mImage;
	}

	public boolean isValid() {
		return mImage != null && mImage.isValid();
	}
}
