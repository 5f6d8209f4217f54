package com.obvizo.v2.core.common.music.utils;

import java.util.Objects;

/** What a stream says it plays (its StreamTitle, split into artist and title), with what the music search adds. */
public class IceCastMetadata {

	private final String streamTitle;
	private final String artist;
	private final String title;
	private String coverartUrl;
	private int duration;
	private String purchaseUrl;

	public IceCastMetadata(String streamTitle, String separator) {
		this.streamTitle = streamTitle;
		int split = separator == null || separator.isEmpty() ? -1 : streamTitle.indexOf(separator);
		this.artist = split < 0 ? "" : streamTitle.substring(0, split).trim();
		this.title = split < 0 ? streamTitle.trim() : streamTitle.substring(split + separator.length()).trim();
	}

	public String getStreamTitle() {
		return streamTitle;
	}

	public String getArtist() {
		return artist;
	}

	public String getTitle() {
		return title;
	}

	public String getCoverartUrl() {
		return coverartUrl;
	}

	public void setCoverartUrl(String coverartUrl) {
		this.coverartUrl = coverartUrl;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getPurchaseUrl() {
		return purchaseUrl;
	}

	public void setPurchaseUrl(String purchaseUrl) {
		this.purchaseUrl = purchaseUrl;
	}

	/** The same stream title: what the search adds to it does not count. */
	@Override
	public boolean equals(Object o) {
		return o instanceof IceCastMetadata && streamTitle.equals(((IceCastMetadata) o).streamTitle);
	}

	@Override
	public int hashCode() {
		return Objects.hash(streamTitle);
	}
}
