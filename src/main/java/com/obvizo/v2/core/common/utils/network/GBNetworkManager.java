/*
 * Opens HTTP GET connections with 15-second connect and read timeouts, adds the given headers and
 * returns the status code with the connection, so the caller can read the body. Each connection
 * stays in a concurrent map keyed by its URL until disconnectHTTPConnection removes and closes it.
 * A second request to the same URL replaces the earlier entry. The single instance is created
 * lazily under a lock.
 */
package com.obvizo.v2.core.common.utils.network;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** HTTP GETs; each open connection is kept by its URL until it is disconnected. */
public class GBNetworkManager {

	private static final int TIMEOUT_MILLIS = 15000;
	private static GBNetworkManager sInstance;

	private final Map<String, HttpURLConnection> mConnections = new ConcurrentHashMap<>();

	public static synchronized GBNetworkManager instance() {
		if (sInstance == null) {
			sInstance = new GBNetworkManager();
		}
		return sInstance;
	}

	/** A failed connection gives a result with status 0, which is no 2XX. */
	public HttpResult get(String url, Map<String, String> headers) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// Stored before getResponseCode, so a connection whose response fails can still be
			// reached by disconnectHTTPConnection.
			mConnections.put(url, connection);
			return new HttpResult(connection, connection.getResponseCode());
		} catch (IOException e) {
			GBLog.e("GBNetworkManager", "request failed: " + url + " " + e);
			// The connection is still null when the URL is malformed or opening fails, so the
			// result then holds no connection.
			return new HttpResult(connection, 0);
		}
	}

	public void disconnectHTTPConnection(String url) {
		HttpURLConnection connection = url == null ? null : mConnections.remove(url);
		if (connection != null) {
			connection.disconnect();
		}
	}
}
