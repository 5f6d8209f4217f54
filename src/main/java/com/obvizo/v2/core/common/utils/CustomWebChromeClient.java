package com.obvizo.v2.core.common.utils;

import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/** The chrome client of the app's web views: pages may ask for the location, their console goes to the log. */
public class CustomWebChromeClient extends WebChromeClient {

	private static final String TAG = "WebConsole";

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, true, false);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		GBLog.d(TAG, consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message());
		return true;
	}
}
