package com.obvizo.v2.core.videos.detail.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.data.models.content.GBVideo;
import com.obvizo.v2.core.videos.detail.fragments.VideoDetailBannerFragment;
import com.obvizo.v2.core.videos.detail.fragments.VideoDetailClassicFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The videos of a section, one page each in the section's detail template (banner, else
 * classic), opened on the selected one; swiping goes to the neighbouring videos.
 */
public class VideoDetailActivity extends DetailSwipeActivity {

	/** The request of the video player that the pages start (its result goes back to the page shown). */
	private static final int REQUEST_VIDEO_PLAYER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpPagerScreen();
	}

	@Override
	protected Fragment newFragment(int position) {
		GBVideo video = (GBVideo) mItems.get(position);
		if (Settings.getGbsettingsSectionDetailContenttemplate(mSectionId) == SettingsConstants.ContentTemplateType.BANNER) {
			return VideoDetailBannerFragment.newInstance(mSectionId, video, getmArticleTextSize(), null, position);
		}
		return VideoDetailClassicFragment.newInstance(mSectionId, video, getmArticleTextSize(), null, position);
	}

	/** The pages start the player on this activity: its result goes to the page shown, which waits for it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIDEO_PLAYER && mPager != null) {
			mPagerAdapter.getItem(mPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
		}
	}

	/** A page scrolled to (x, y); the navbar stays as it is. */
	public void onScroll(float x, float y) {
	}
}
