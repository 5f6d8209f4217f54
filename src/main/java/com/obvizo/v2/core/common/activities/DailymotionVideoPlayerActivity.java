/*
 * Opens a video page URL, passed as the "url" extra, in a web view that fills the activity, with
 * JavaScript on.
 */
package com.obvizo.v2.core.common.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.R;

/** Plays a Dailymotion video on its page, in a full-screen web view of the app. */
public class DailymotionVideoPlayerActivity extends AppCompatActivity {

	private static final String EXTRA_URL = "url";

	public static void startActivity(Activity activity, String url) {
		activity.startActivity(new Intent(activity, DailymotionVideoPlayerActivity.class).putExtra(EXTRA_URL, url));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setId(R.id.video_player_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Media may start without a tap, so the video can begin playing when the page starts it.
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		// With a WebViewClient set, links the page follows load inside this web view instead of
		// leaving the app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}
}
