package com.obvizo.v2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CommonConstants {

	/** A date format of the feeds, in a fixed time zone. */
	public static class DateFormatter {

		private final String mPattern;
		private final String mTimeZone;

		public DateFormatter(String pattern, String timeZone) {
			mPattern = pattern;
			mTimeZone = timeZone;
		}

		/** A new format (formats are not thread-safe). */
		public DateFormat getDateFormat() {
			SimpleDateFormat format = new SimpleDateFormat(mPattern, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone(mTimeZone));
			return format;
		}
	}

	/** The dates of the feeds ("2030-06-14 18:30:00"), given in GMT+1. */
	public static final DateFormatter DATE_INPUT_FORMATTER_GMT1 = new DateFormatter("yyyy-MM-dd HH:mm:ss", "GMT+01:00");

	/** The app's own link scheme: DEEP_LINKING_CUSTOM_SCHEME + "#!section=<id>&item=<id>". */
	public static final String DEEP_LINKING_CUSTOM_SCHEME = "obvizo://app";
}
