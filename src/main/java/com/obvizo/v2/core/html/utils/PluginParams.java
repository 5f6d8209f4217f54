package com.obvizo.v2.core.html.utils;

/** What a page in a PluginWebView may ask of the app through the plugin bridge. */
public class PluginParams {

	private boolean mAllMethodsAccess;

	/** True: the page may use every method of the bridge, not only read its context. */
	public void setAllMethodsAccess(boolean allMethodsAccess) {
		mAllMethodsAccess = allMethodsAccess;
	}

	public boolean isAllMethodsAccess() {
		return mAllMethodsAccess;
	}
}
