/*
 * Carries where a link was met, in final fields; its two factory methods are the only way to build
 * one.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;

/** Where a link was met: the context that opens it, the link, the section it was met in, and in what. */
public class GBLinkContextBundle {

	public enum ContextType { WEBVIEW, SECTION }

	private final Context mContext;
	private final String mUrl;
	private final String mSectionId;
	private final ContextType mContextType;

	/**
	 * Private, so the recorded ContextType always matches the factory that was called.
	 */
	private GBLinkContextBundle(Context context, String url, String sectionId, ContextType contextType) {
		mContext = context;
		mUrl = url;
		mSectionId = sectionId;
		mContextType = contextType;
	}

	/**
	 * Both factories take the same arguments and differ only in the ContextType they record:
	 * WEBVIEW here, SECTION below.
	 */
	public static GBLinkContextBundle createWebviewContext(Context context, String url, String sectionId) {
		return new GBLinkContextBundle(context, url, sectionId, ContextType.WEBVIEW);
	}

	public static GBLinkContextBundle createSectionContext(Context context, String url, String sectionId) {
		return new GBLinkContextBundle(context, url, sectionId, ContextType.SECTION);
	}

	public Context getContext() {
		return mContext;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getSectionId() {
		return mSectionId;
	}

	public ContextType getContextType() {
		return mContextType;
	}
}
