package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;

/** A border from settings: its colour and its width in dp (0: none). */
public class GBSettingsBorder implements Serializable {

	private final int color;
	private final int size;

	public GBSettingsBorder() {
		this(null);
	}

	public GBSettingsBorder(JsonNode json) {
		color = Settings.getColor(json, "color", 0);
		size = Settings.getInt(json, "size", 0);
	}

	public int getColor() {
		return color;
	}

	public int getSize() {
		return size;
	}
}
