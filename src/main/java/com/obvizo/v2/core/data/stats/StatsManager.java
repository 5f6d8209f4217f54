package com.obvizo.v2.core.data.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.models.content.GBItem;

import java.util.ArrayList;
import java.util.List;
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

	// -- page views and favourites: recorded here, for the statistics service the app reports to

	private final List<String> mEvents = new ArrayList<>();

	public synchronized void trackPageView(String pageName, String title) {
		record("view " + pageName + ": " + title);
	}

	public synchronized void trackItemFavorite(GBItem item, String sectionId, String imageUrl) {
		record("favorite " + sectionId + "/" + item.getId());
	}

	/** Counts the item as seen, once. */
	public synchronized void checkListAndAddItemForStats(GBItem item, String imageUrl, String sectionId) {
		String event = "item " + sectionId + "/" + item.getId();
		if (!mEvents.contains(event)) {
			record(event);
		}
	}

	private void record(String event) {
		mEvents.add(event);
		GBLog.d("StatsManager", event);
	}

	/** What was recorded, oldest first. */
	public synchronized List<String> getEvents() {
		return new ArrayList<>(mEvents);
	}
}
