package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/** An image that settings name ("imageurl": a file of the app's assets). */
public class GBSettingsImage implements Serializable {

	private final String mImageUrl;

	public GBSettingsImage(JsonNode jsonNode) {
		mImageUrl = Settings.getString(jsonNode, "imageurl", "");
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public boolean isValid() {
		return Utils.isStringValid(mImageUrl);
	}
}
