package com.obvizo.v2.core.common.utils.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** The answer to a request: its status and, for a success, the body to read. */
public class HttpResult {

	private final HttpURLConnection connection;
	private final int statusCode;

	HttpResult(HttpURLConnection connection, int statusCode) {
		this.connection = connection;
		this.statusCode = statusCode;
	}

	public boolean is2XX() {
		return statusCode >= 200 && statusCode < 300;
	}

	public InputStream getDownloadStream() throws IOException {
		return connection.getInputStream();
	}

	public String getHeaderField(String name) {
		return connection == null ? null : connection.getHeaderField(name);
	}
}
