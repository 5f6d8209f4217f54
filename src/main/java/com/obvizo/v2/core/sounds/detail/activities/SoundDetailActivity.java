package com.obvizo.v2.core.sounds.detail.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.sounds.detail.fragments.SoundPodcastDetailFragment;
import com.obvizo.v2.data.Settings;

/** The sounds of a sound section, a podcast page each, opened on the selected one. */
public class SoundDetailActivity extends DetailSwipeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
		if (mItems.isEmpty()) {
			GBLinksManager.instance().navigateToRoot(this);
			finish();
			return;
		}
		getLayoutInflater().inflate(R.layout.article_detail_activity, mRootContainer, true);
		mNavbar = NavbarUtils.generateNavbar(this, mSectionId, -1, false, false, findViewById(R.id.navbar_container));
		addBackButtonToNavbar();
		mDragLayout = findViewById(R.id.main_content);
		mDragLayout.setIsDragEnabled(isDragEnabled());
		if (isDragEnabled()) {
			manageDragLayout();
		}
		int selected = getIntent().getIntExtra(EXTRA_SELECTED_ITEM, 0);
		mViewModel.setSelectedItemIndex(selected);
		mPager = findViewById(R.id.viewpager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(selected);
	}

	@Override
	protected Fragment newFragment(int position) {
		int textSize = Settings.getGbsettingsSectionDetailTextfont(mSectionId).getSize();
		return SoundPodcastDetailFragment.newInstance(mSectionId, (GBSound) mItems.get(position), textSize, 0, position);
	}

	@Override
	protected int nbFragments() {
		return mItems.size();
	}
}
