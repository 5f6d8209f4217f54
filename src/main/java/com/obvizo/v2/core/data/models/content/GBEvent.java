package com.obvizo.v2.core.data.models.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.Settings;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * An event of an event section's feed: its start ("date") and end ("enddate") in the feeds' date
 * format, whether it lasts all day, where it is and how to get a ticket. Events sort by start.
 */
public class GBEvent extends GBItem implements Comparable<GBEvent> {

	private final String endDate;
	private final boolean allDay;
	private final String address;
	private final String shopUrl;
	private final String latitude;
	private final String longitude;
	private final String eventUrl;
	private final String phoneNumber;
	private final String email;
	private final String xLargeThumbnail;

	public GBEvent(JsonNode json, String sectionId) {
		super(json, sectionId);
		endDate = Settings.getString(json, "enddate", null);
		allDay = Settings.getBoolean(json, "allday", false);
		address = Settings.getString(json, "address", "");
		shopUrl = Settings.getString(json, "shopurl", "");
		latitude = Settings.getString(json, "latitude", "");
		longitude = Settings.getString(json, "longitude", "");
		eventUrl = Settings.getString(json, "eventurl", "");
		phoneNumber = Settings.getString(json, "phonenumber", "");
		email = Settings.getString(json, "email", "");
		xLargeThumbnail = Settings.getString(json, "xlargethumbnail", getLargeThumbnail());
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEndDate() {
		return endDate;
	}

	/** The date the event sorts and groups by: its start. */
	public String getSortDate() {
		return getDate();
	}

	/** The date of the group (day) the event is listed under: its start. */
	public String getGroupDate() {
		return getDate();
	}

	public boolean isAllDay() {
		return allDay;
	}

	/** The date of the feeds' format as a Date, null when there is none or it can't be read. */
	public Date getDateObject(String date) {
		if (date == null || date.isEmpty()) {
			return null;
		}
		try {
			return CommonConstants.DATE_INPUT_FORMATTER_GMT1.getDateFormat().parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The start. */
	public Date getDateObject() {
		return getDateObject(getDate());
	}

	/** The day of the start, as shown ("Friday 14 June 2030"): events of one day have the same. */
	public String getWhenString() {
		Date start = getDateObject();
		return start == null ? "" : DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(start);
	}

	/** When the event takes place, as shown: its day(s), and its hours unless it lasts all day. */
	public String getDates() {
		Date start = getDateObject();
		if (start == null) {
			return "";
		}
		Date end = getDateObject(endDate);
		DateFormat day = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		DateFormat hour = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
		String dates = day.format(start) + (allDay ? "" : " " + hour.format(start));
		if (end != null) {
			boolean sameDay = day.format(start).equals(day.format(end));
			dates += " - " + (sameDay ? "" : day.format(end)) + (allDay ? "" : (sameDay ? "" : " ") + hour.format(end));
		}
		return dates;
	}

	public String getAddress() {
		return address;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	/** The phone number as a link for the dialer. */
	public String getPhoneNumberUrl() {
		return "tel:" + phoneNumber.replace(" ", "");
	}

	public String getEmail() {
		return email;
	}

	public String getXLargeThumbnailByDensity() {
		return xLargeThumbnail;
	}

	@Override
	protected Map<String, String> getTags() {
		Map<String, String> tags = super.getTags();
		tags.put("[DATES]", getDates());
		tags.put("[ADDRESS]", address);
		return tags;
	}

	@Override
	public int compareTo(GBEvent other) {
		Date mine = getDateObject(getSortDate());
		Date theirs = other.getDateObject(other.getSortDate());
		if (mine == null || theirs == null) {
			return mine == null ? (theirs == null ? 0 : 1) : -1;
		}
		return mine.compareTo(theirs);
	}
}
