package com.obvizo.v2.core.data.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;

import java.util.UUID;

/** The app's usage figures: the id of this installation, which pages may name ([UDID]). */
public class StatsManager {

	private static final String PREFERENCES = "GB_STATS";
	private static final String KEY_DEVICE_UDID = "deviceUdid";
	private static StatsManager sInstance;

	public static synchronized StatsManager getInstance() {
		if (sInstance == null) {
			sInstance = new StatsManager();
		}
		return sInstance;
	}

	/** A random id made on first use and kept with the app's data. */
	public synchronized String getDeviceUdid() {
		SharedPreferences preferences = GBApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String udid = preferences.getString(KEY_DEVICE_UDID, null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_DEVICE_UDID, udid).apply();
		}
		return udid;
	}
}
