/*
 * Makes an article section's feed fragment for a section id and, when the list asks for its
 * adapter, picks the row adapter from the section's list template setting; the loading of further
 * pages is left to the base list fragment.
 */
package com.obvizo.v2.core.articles.list.fragments;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.core.articles.list.adapters.ArticleListCheckerboardAdapter;
import com.obvizo.v2.core.articles.list.adapters.ArticleListGridVisualCardAdapter;
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/** An article section's feed, in the list template of its settings (checkerboard by default). */
public class ArticleListFragment extends AbsAutomaticLoadMoreListFragment {

	public static ArticleListFragment newInstance(String sectionId) {
		ArticleListFragment fragment = new ArticleListFragment();
		fragment.createBundle(sectionId, -1);
		return fragment;
	}

	@Override
	protected GBBaseRecyclerAdapter<?> generateAdapter(Context context, String sectionId) {
		// Only GRIDVISUALCARD gives the grid of visual cards; any other value, null included,
		// falls through to the checkerboard rows.
		if (Settings.getGbsettingsSectionsTemplate(sectionId) == SettingsConstants.ListTemplateType.GRIDVISUALCARD) {
			return new ArticleListGridVisualCardAdapter(context, sectionId);
		}
		return new ArticleListCheckerboardAdapter(context, sectionId);
	}
}
