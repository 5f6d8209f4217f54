package com.obvizo.v2.core.common.fragments;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.data.links.GBLinkScheme;

/**
 * The base of a detail page whose content is a web view: the page loads its web view (loadWV)
 * once its view is made and started (so after its onStart has given the web view its client),
 * and again only when its view is made anew.
 */
public abstract class ContentWebViewBaseFragment extends Fragment {

	private boolean mWebViewLoaded;

	/** Loads the page's HTML into its web view. */
	protected abstract void loadWV();

	@Override
	public void onStart() {
		super.onStart();
		if (!mWebViewLoaded && getView() != null) {
			mWebViewLoaded = true;
			loadWV();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mWebViewLoaded = false;
	}

	/** The parameters of the link that opened the screen (its "EXTRA_LINK_SCHEME"), which the page is given; "" for none. */
	protected String getPageParams() {
		Intent intent = getActivity() == null ? null : getActivity().getIntent();
		Object linkScheme = intent == null || intent.getExtras() == null ? null : intent.getExtras().get("EXTRA_LINK_SCHEME");
		return linkScheme instanceof GBLinkScheme ? ((GBLinkScheme) linkScheme).getqFullparams() : "";
	}
}
