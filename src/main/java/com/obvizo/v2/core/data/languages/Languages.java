/*
 * Gives user-facing texts through named getters; each one passes its string resource id to text(),
 * which looks it up through the application context.
 */
package com.obvizo.v2.core.data.languages;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;

/** The app's texts shown to users, from its string resources. */
public class Languages {

	/**
	 * Looks the text up again on each call and keeps nothing, so it follows the locale of the
	 * application context's resources at that moment.
	 */
	private static String text(int resId) {
		return GBApplication.getAppContext().getString(resId);
	}

	public static String getPullToRefreshLoading() {
		return text(R.string.pull_to_refresh_loading);
	}

	public static String getAccessibilitySoundPauseButton() {
		return text(R.string.accessibility_sound_pause_button);
	}

	public static String getAccessibilitySoundPlayButton() {
		return text(R.string.accessibility_sound_play_button);
	}

	public static String getBuyTicket() {
		return text(R.string.buy_ticket);
	}

	public static String getPluginAlertSMSTitle() {
		return text(R.string.plugin_alert_sms_title);
	}
}
