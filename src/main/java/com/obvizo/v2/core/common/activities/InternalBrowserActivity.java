/*
 * Shows one URL from the intent in a full-screen PluginWebView set up for the section named in the
 * intent. URLs starting with "http" load in the view itself; any other URL goes to the view's
 * interpretUrl.
 */
package com.obvizo.v2.core.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.html.utils.PluginParams;

/** The app's own browser: a web page on its own screen; its web links stay in it, others open where they go. */
public class InternalBrowserActivity extends AppCompatActivity {

	public static final String EXTRA_URL = "url";
	public static final String EXTRA_SECTION_ID = "sectionId";

	/**
	 * Both extras are read back in onCreate: the section id goes to the plugin settings and the
	 * URL to loadUrl.
	 */
	public static Intent createIntent(Context context, String url, String sectionId) {
		return new Intent(context, InternalBrowserActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_SECTION_ID, sectionId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PluginWebView webView = new PluginWebView(this);
		// A missing section extra reaches the plugin settings as null; the value is passed through
		// unchanged.
		webView.init(new PluginWebView.PluginSettings(getIntent().getStringExtra(EXTRA_SECTION_ID), -1, new PluginParams()));
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient() {
			@Override
			protected String[] getJavascriptInterfaceNames() {
				return new String[]{PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME()};
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the web view load the URL itself, so "http" and "https"
				// links stay here. Any other scheme goes to interpretUrl, and its result decides
				// whether this load is cancelled.
				return !url.startsWith("http") && webView.interpretUrl(url);
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
