package com.obvizo.v2.core.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The page's bridge "AnchorsInterface": a tap on a link to an anchor of the page ("#name") asks to
 * scroll to the anchor's position (see PluginWebView.handleAnchors); the listener, on the main
 * thread, scrolls the view that holds the web view.
 */
public class AnchorsJavascriptInterface {

	public interface Listener {
		void scrollTo(int y);
	}

	private final Listener mListener;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public AnchorsJavascriptInterface(Listener listener) {
		mListener = listener;
	}

	@JavascriptInterface
	public void scrollToAnchor(int y) {
		mMainHandler.post(() -> mListener.scrollTo(y));
	}
}
