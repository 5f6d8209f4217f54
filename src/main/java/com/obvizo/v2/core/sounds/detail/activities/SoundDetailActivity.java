package com.obvizo.v2.core.sounds.detail.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.sounds.detail.fragments.SoundPodcastDetailFragment;

/** The sounds of a sound section, a podcast page each, opened on the selected one. */
public class SoundDetailActivity extends DetailSwipeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpPagerScreen();
	}

	@Override
	protected Fragment newFragment(int position) {
		return SoundPodcastDetailFragment.newInstance(mSectionId, (GBSound) mItems.get(position), getmArticleTextSize(), 0, position);
	}
}
