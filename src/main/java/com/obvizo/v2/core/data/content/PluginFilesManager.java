package com.obvizo.v2.core.data.content;

/** Where the files of a section's or widget's HTML pages (plugins) are: on the backend, under plugins/<id>. */
public class PluginFilesManager {

	private static PluginFilesManager sInstance;

	public static synchronized PluginFilesManager getInstance() {
		if (sInstance == null) {
			sInstance = new PluginFilesManager();
		}
		return sInstance;
	}

	/** The address that relative links of the section's or widget's page are resolved against. */
	public String getPluginsBaseUrl(String sectionOrWidgetId) {
		return DataManager.instance().getItemsAbsoluteUrl("plugins/" + sectionOrWidgetId);
	}
}
