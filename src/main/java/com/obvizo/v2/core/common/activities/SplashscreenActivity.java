package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;

/** The launcher: opens the root, or hands the deep link it was started with to the links manager. */
public class SplashscreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String link = getIntent().getDataString();
		if (link == null || !GBLinksManager.instance().processInternalLink(link, GBLinkContextBundle.createSectionContext(this, link, null))) {
			startActivity(new Intent(this, HomeRootActivity.class));
		}
		finish();
	}
}
