package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/** A sound (podcast episode) of a sound section's feed: its audio file and its big cover. */
public class GBSound extends GBItem {

	private final String soundUrl;
	private final String xxLargeThumbnail;

	public GBSound(JsonNode json, String sectionId) {
		super(json, sectionId);
		soundUrl = Settings.getString(json, "soundurl", "");
		xxLargeThumbnail = Settings.getString(json, "xxlargethumbnail", getLargeThumbnail());
	}

	/** The address of the audio file. */
	public String getSoundUrl() {
		return soundUrl;
	}

	/** The biggest cover the feed gives (one size for every screen density here). */
	public String getXXLargeThumbnailByDensity() {
		return xxLargeThumbnail;
	}

	/** Adds [DATETXT4]: the date written out in full ("December 15, 2026"). */
	@Override
	protected Map<String, String> getTags() {
		Map<String, String> tags = super.getTags();
		String date = getDate();
		try {
			date = DateFormat.getDateInstance(DateFormat.LONG).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(getDate()));
		} catch (ParseException e) {
			// a date in another form is shown as it is
		}
		tags.put("[DATETXT4]", date);
		return tags;
	}
}
