/*
 * Adds an item's comment settings to what GBItem reads from the same feed JSON: whether comments
 * are on, the backend's list and post URLs, the comment count, and the Disqus page and thread id.
 */
package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/** An item that users may comment: on the backend's comment list, or on a Disqus thread. */
public class GBCommentableItem extends GBItem {

	public final boolean isCommentsEnabled;
	private final String commentsUrl;
	private final String commentsPostUrl;
	private final int nbComments;
	private final String disqusUrl;
	private final String disqusIdentifier;

	public GBCommentableItem(JsonNode json, String sectionId) {
		super(json, sectionId);
		// Comments stay off unless the feed says so.
		isCommentsEnabled = Settings.getBoolean(json, "commentsenabled", false);
		commentsUrl = Settings.getString(json, "commentsurl", "");
		commentsPostUrl = Settings.getString(json, "commentsposturl", "");
		nbComments = Settings.getInt(json, "nbcomments", 0);
		disqusUrl = Settings.getString(json, "disqusurl", "");
		// Falls back to the item's own id; getId() is already filled because the GBItem
		// constructor runs first.
		disqusIdentifier = Settings.getString(json, "disqusidentifier", getId());
	}

	public String getCommentsUrl() {
		return commentsUrl;
	}

	public String getCommentsPostUrl() {
		return commentsPostUrl;
	}

	public int getNbComments() {
		return nbComments;
	}

	public String getDisqusUrl() {
		return disqusUrl;
	}

	public String getDisqusIdentifier() {
		return disqusIdentifier;
	}
}
