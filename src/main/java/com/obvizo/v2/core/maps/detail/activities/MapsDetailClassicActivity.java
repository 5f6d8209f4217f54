/*
 * Supplies the classic-template parts that MapsDetailActivity asks for: a MapsDetailToolbar bound
 * to the section and to this activity, CLASSIC as the default content template, and, for each
 * pager position, a MapsDetailFragment built from the mMaps entry at that index.
 */
package com.obvizo.v2.core.maps.detail.activities;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.maps.detail.fragments.MapsDetailFragment;
import com.obvizo.v2.core.maps.detail.views.MapsDetailToolbar;
import com.obvizo.v2.data.SettingsConstants;

/** The places of a map section, a page each with its map, opened on the selected one. */
public class MapsDetailClassicActivity extends MapsDetailActivity<MapsDetailToolbar> {

	@Override
	public MapsDetailToolbar generateToolbar(Context context) {
		MapsDetailToolbar toolbar = new MapsDetailToolbar(context);
		toolbar.initUI(context, mSectionId, this);
		return toolbar;
	}

	@Override
	public SettingsConstants.ContentTemplateType getContentTypeByDefault() {
		return SettingsConstants.ContentTemplateType.CLASSIC;
	}

	@Override
	protected Fragment newFragment(int position) {
		return MapsDetailFragment.newInstance(mSectionId, mMaps.get(position));
	}
}
