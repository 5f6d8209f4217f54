package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

/**
 * JavaScript interface "VideoHTML5": a page's HTML5 video, when played, opens in the phone's video player
 * instead, until the interface is reset (its screen is gone).
 */
public class HTML5VideoInterface {

	private static final String TAG = "HTML5VideoInterface";

	private Activity mActivity;
	private final String mSectionId;

	public HTML5VideoInterface(Activity activity, String sectionId) {
		mActivity = activity;
		mSectionId = sectionId;
	}

	@JavascriptInterface
	public void viewVideo(String url) {
		Activity activity = mActivity;
		if (activity == null || !Utils.isStringValid(url)) {
			return;
		}
		activity.runOnUiThread(() -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				GBLog.w(TAG, "no player for the video of section " + mSectionId + ": " + url);
			}
		});
	}

	/** The page's videos open nothing any more. */
	public void reset() {
		mActivity = null;
	}
}
