package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An item of a section's feed (article, event, video, sound, photo, map): what every kind has. A
 * kind reads its own fields from the same JSON object in its constructor and adds its tags to
 * {@link #getTags()}.
 */
public class GBItem implements Serializable {

	private final String id;
	private final String sectionId;
	private final String type;
	private final String title;
	private final String subtitle;
	private final String content;
	protected String date;
	private final String author;
	private final String url;
	private final String thumbnail;
	private final String largeThumbnail;
	private final boolean availableForSubscription;
	private final boolean fullVersion;
	private final List<GBItemPhoto> images = new ArrayList<>();

	public GBItem(JsonNode json, String sectionId) {
		this.sectionId = sectionId;
		id = Settings.getString(json, "id", "");
		type = Settings.getString(json, "type", "");
		title = Settings.getString(json, "title", "");
		subtitle = Settings.getString(json, "subtitle", "");
		content = Settings.getString(json, "content", "");
		date = Settings.getString(json, "date", "");
		author = Settings.getString(json, "author", "");
		url = Settings.getString(json, "url", "");
		thumbnail = Settings.getString(json, "thumbnail", "");
		largeThumbnail = Settings.getString(json, "largethumbnail", thumbnail);
		availableForSubscription = Settings.getBoolean(json, "premium", false);
		// the backend tells whether its user may read a premium item in full; without a word, not
		fullVersion = Settings.getBoolean(json, "fullversion", !availableForSubscription);
		if (json != null) {
			for (JsonNode image : json.path("images")) {
				images.add(new GBItemPhoto(Settings.getString(image, "id", ""), Settings.getString(image, "url", ""),
						Settings.getString(image, "largeurl", "")));
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getSectionId() {
		return sectionId;
	}

	/** The kind named in the feed ("article", "event"...), "" when the section's type says it. */
	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getAuthor() {
		return author;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getLargeThumbnail() {
		return largeThumbnail;
	}

	/** The item's images (those its content shows by their id), in order; empty when it has none. */
	public List<GBItemPhoto> getImages() {
		return images;
	}

	/** A premium item, for subscribers. */
	public boolean isAvailableForSubscription() {
		return availableForSubscription;
	}

	/** Whether the whole item may be shown to the user (false: a premium item the user hasn't paid for). */
	public boolean isFullVersion() {
		return fullVersion;
	}

	/** The values of the tags a detail template may hold ([TITLE]...), by tag. */
	protected Map<String, String> getTags() {
		Map<String, String> tags = new LinkedHashMap<>();
		tags.put("[TITLE]", title);
		tags.put("[SUBTITLE]", subtitle);
		tags.put("[CONTENT]", content);
		tags.put("[DATE]", date);
		tags.put("[AUTHOR]", author);
		tags.put("[URL]", url);
		tags.put("[THUMBNAIL]", thumbnail);
		return tags;
	}

	/** The template with each of the item's tags replaced by its value. */
	public String replaceTagsInString(String template) {
		if (template == null) {
			return null;
		}
		String result = template;
		for (Map.Entry<String, String> tag : getTags().entrySet()) {
			result = result.replace(tag.getKey(), tag.getValue());
		}
		return result;
	}
}
