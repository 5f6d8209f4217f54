package com.obvizo.v2.core.common.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvizo.v2.core.data.links.GBLinksManager;

/**
 * The client of the app's web views. The JavaScript interfaces a client names are the app's bridges of
 * its page: they are taken away when the web view goes on to a page of another site than the app's
 * (its backend) and the first page it showed.
 */
public abstract class CustomWebViewClient extends WebViewClient {

	private String mFirstPageHost;

	/** The names of the JavaScript interfaces the web view's pages are given. */
	protected abstract String[] getJavascriptInterfaceNames();

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		String host = url == null || !url.startsWith("http") ? null : Uri.parse(url).getHost();
		if (host == null) {
			return;
		}
		if (mFirstPageHost == null) {
			mFirstPageHost = host;
		}
		if (!host.equals(mFirstPageHost) && !host.equals(Uri.parse(GBLinksManager.getAppBaseURL()).getHost())) {
			for (String name : getJavascriptInterfaceNames()) {
				view.removeJavascriptInterface(name);
			}
		}
	}
}
