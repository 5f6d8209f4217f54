package com.obvizo.v2.core.articles.detail.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.articles.detail.fragments.ArticleDetailBannerFragment;
import com.obvizo.v2.core.articles.detail.fragments.ArticleDetailClassicFragment;
import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The articles of a section, one page each in the section's detail template (banner, else
 * classic), opened on the selected one; swiping goes to the neighbouring articles.
 */
public class ArticleDetailActivity extends DetailSwipeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpPagerScreen();
	}

	@Override
	protected Fragment newFragment(int position) {
		GBArticle article = (GBArticle) mItems.get(position);
		if (Settings.getGbsettingsSectionDetailContenttemplate(mSectionId) == SettingsConstants.ContentTemplateType.BANNER) {
			return ArticleDetailBannerFragment.newInstance(mSectionId, article, getmArticleTextSize(), null, position);
		}
		return ArticleDetailClassicFragment.newInstance(mSectionId, article, getmArticleTextSize(), position);
	}

	/** A page scrolled to (x, y); the navbar stays as it is. */
	public void onScroll(float x, float y) {
	}
}
