package com.obvizo.v2.core.events.detail.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.events.detail.fragments.EventDetailBannerFragment;
import com.obvizo.v2.core.events.detail.fragments.EventDetailClassicFragment;
import com.obvizo.v2.core.events.detail.fragments.EventDetailCoverFragment;
import com.obvizo.v2.data.Settings;

/**
 * The events of a section, one page each in the section's detail template (banner, cover, else
 * classic), opened on the selected one; swiping goes to the neighbouring events. No ads here.
 */
public class EventDetailActivity extends DetailSwipeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpPagerScreen();
	}

	@Override
	protected Fragment newFragment(int position) {
		GBEvent event = (GBEvent) mItems.get(position);
		switch (Settings.getGbsettingsSectionDetailContenttemplate(mSectionId)) {
			case BANNER:
				return EventDetailBannerFragment.newInstance(mSectionId, event, false, position);
			case COVER:
				return EventDetailCoverFragment.newInstance(mSectionId, event, false, position);
			default:
				return EventDetailClassicFragment.newInstance(mSectionId, event, false, position);
		}
	}

	/** A page scrolled to (x, y); the navbar stays as it is. */
	public void onScroll(float x, float y) {
	}
}
