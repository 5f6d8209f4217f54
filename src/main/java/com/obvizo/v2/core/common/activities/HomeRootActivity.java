/*
 * Hosts the root screen: a horizontal floating tab bar built from the browsing settings, above a
 * container that holds one section's fragment. switchMenuEntry ties them together: it marks the
 * tab, publishes the bottom space the section must leave free to InsetsManager under the section
 * id, and swaps in the section's fragment. Both a tab tap and a new intent with a "sectionId"
 * extra go through it.
 */
package com.obvizo.v2.core.common.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.roots.BrowsingSettings;
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.FloatingTabBarBrowsingElementClassicLink;
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.indicators.FloatingTabBarBottomClassicLinkIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The root: the selected section above the floating bottom tab bar (gbsettings.root). It opens on
 * the section of its "sectionId" extra, else on the first tab's.
 */
public class HomeRootActivity extends RootActivity {

	public static final String EXTRA_SECTION_ID = "sectionId";

	private FloatingTabBarAdapter mTabBarAdapter;
	private String mCurrentSectionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_root_activity);
		RecyclerView tabBar = findViewById(R.id.home_root_tabbar);
		mTabBarAdapter = new FloatingTabBarAdapter(this);
		mTabBarAdapter.addListData(FloatingTabBarBrowsingElementClassicLink.fromSettings(
				BrowsingSettings.GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR), true);
		tabBar.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		tabBar.setAdapter(mTabBarAdapter);

		String sectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
		// With no extra and no tabs, no section is shown at all.
		if (sectionId == null && mTabBarAdapter.getGBItemsCount() > 0) {
			sectionId = mTabBarAdapter.getElement(0).getSectionId();
		}
		if (sectionId != null) {
			switchMenuEntry(sectionId);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String sectionId = intent.getStringExtra(EXTRA_SECTION_ID);
		if (sectionId != null) {
			switchMenuEntry(sectionId);
		}
	}

	@Override
	public void switchMenuEntry(String sectionId) {
		// Tapping the tab already shown, or getting an intent for it, does nothing, so its
		// fragment is not made again.
		if (sectionId.equals(mCurrentSectionId)) {
			return;
		}
		mCurrentSectionId = sectionId;
		mTabBarAdapter.select(sectionId);
		// the section's content stays clear of the floating tab bar
		int tabBarSpace = getResources().getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_height)
				+ 2 * getResources().getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_margin);
		// Set before the fragment is made, so that a section observing its insets gets the value
		// on its first observe, as LiveData hands new observers the latest value. With a bar
		// height of 56 px and a margin of 8 px, the bottom inset is 56 + 2 × 8 = 72 px.
		InsetsManager.INSTANCE.setScreenState(sectionId, new InsetsManager.OnScreenState(0, 0, 0, tabBarSpace));
		// The fragment is tagged with its section id, and it replaces whatever the container held.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.home_root_section_container, NavigationAndDetailsFactory.createSectionFragment(sectionId), sectionId)
				.commit();
	}

	public String getCurrentSectionId() {
		return mCurrentSectionId;
	}

	/** The tabs: a tap on one shows its section. */
	private static class FloatingTabBarAdapter extends GBBaseRecyclerAdapter<FloatingTabBarBrowsingElementClassicLink> {

		/**
		 * One indicator per tab, in the order of the list; positions here are the adapter's
		 * positions.
		 */
		private final List<FloatingTabBarBottomClassicLinkIndicator> mTabs = new ArrayList<>();

		FloatingTabBarAdapter(Context context) {
			super(context, null);
		}

		@Override
		public void addListData(List<FloatingTabBarBrowsingElementClassicLink> listData, boolean cleanListBefore) {
			// When asked, old tabs are dropped first; otherwise new ones go after them.
			if (cleanListBefore) {
				mTabs.clear();
			}
			for (FloatingTabBarBrowsingElementClassicLink element : listData) {
				mTabs.add(new FloatingTabBarBottomClassicLinkIndicator(element));
			}
			addGBListIndicators(new ArrayList<GBRecyclerViewIndicator>(mTabs), true);
		}

		FloatingTabBarBrowsingElementClassicLink getElement(int position) {
			return mTabs.get(position).getObjectData();
		}

		/**
		 * Exactly the tabs whose section id matches are marked, and all tabs are bound again.
		 */
		void select(String sectionId) {
			for (FloatingTabBarBottomClassicLinkIndicator tab : mTabs) {
				tab.setSelected(tab.getObjectData().getSectionId().equals(sectionId));
			}
			notifyDataSetChanged();
		}

		@Override
		public void onBindViewHolder(@NonNull GBRecyclerViewHolder<?> holder, int position) {
			super.onBindViewHolder(holder, position);
			String sectionId = getElement(position).getSectionId();
			// The adapter's context is cast to RootActivity, so it must be made with an activity
			// of that type, as this one is.
			holder.itemView.setOnClickListener((View v) -> ((RootActivity) mContext).switchMenuEntry(sectionId));
		}

		@Override
		public GBRecyclerLayoutManagerType getLayoutManagerType() {
			return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
		}

		@Override
		public int getGBColumnsCount() {
			return 1;
		}
	}
}
