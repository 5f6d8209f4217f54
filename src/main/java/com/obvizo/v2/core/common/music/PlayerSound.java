package com.obvizo.v2.core.common.music;

/**
 * A sound the player can play: a podcast item of a section, or a LIVE section's stream. Its media
 * id is its section's id (the notification links back with it); the item id is its own.
 */
public class PlayerSound {

	private final String mSectionId;
	private final String mItemId;
	private final String mPlaylistId;
	private final String mUrl;
	private final String mTitle;
	private final String mSubtitle;
	private final String mThumbnailUrl;
	private final boolean mIsLive;
	private long mDurationMillis;

	public PlayerSound(String sectionId, String itemId, String playlistId, String url, String title,
					   String subtitle, String thumbnailUrl, boolean isLive) {
		mSectionId = sectionId;
		mItemId = itemId;
		mPlaylistId = playlistId;
		mUrl = url;
		mTitle = title;
		mSubtitle = subtitle;
		mThumbnailUrl = thumbnailUrl;
		mIsLive = isLive;
	}

	public String getSectionId() {
		return mSectionId;
	}

	public String getItemId() {
		return mItemId;
	}

	public String getPlaylistId() {
		return mPlaylistId;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public boolean isLive() {
		return mIsLive;
	}

	public long getDurationMillis() {
		return mDurationMillis;
	}

	public void setDurationMillis(long durationMillis) {
		mDurationMillis = durationMillis;
	}
}
