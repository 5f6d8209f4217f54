package com.obvizo.v2.core.data.languages;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;

/** The app's texts in the phone's language (string resources). */
public class Languages {

	public static String getPluginAlertSMSTitle() {
		return GBApplication.getAppContext().getString(R.string.plugin_alert_sms_title);
	}
}
