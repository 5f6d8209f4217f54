/*
 * Builds the home section's list. onCreateView makes a one-column RecyclerView under the collapsed
 * navbar, then creates a loader for each widget id in the section's settings, skipping types other
 * than HTML and SOCIAL, and asks each loader to build its items. Each loader reports back through
 * onWidgetItemsRefreshed, which rebuilds the whole row list from every loader's current items.
 * onScreenStateChanged keeps the bottom padding in line with the screen insets.
 */
package com.obvizo.v2.core.widgets.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.views.cells.universal.decorations.UniversalMarginDecoration;
import com.obvizo.v2.core.common.views.shadow.v2.BackgroundItemDecoration;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.custom.indicators.GBWidgetHtmlClassicIndicator;
import com.obvizo.v2.core.widgets.custom.loaders.WidgetLoaderHtml;
import com.obvizo.v2.core.widgets.indicators.WidgetHeaderIndicator;
import com.obvizo.v2.core.widgets.social.data.GBWidgetSocial;
import com.obvizo.v2.core.widgets.social.indicators.WSocialIndicator;
import com.obvizo.v2.core.widgets.social.loaders.WidgetLoaderSocial;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The home section: the widgets its settings name ("widgets"), in their order, in one list. Each
 * widget's loader builds its items; each item's indicator makes its cell, under the widget's header
 * when there is one.
 */
public class HomeWidgetsFragment extends SimpleNavbarFragment implements WidgetLoader.WidgetLoaderListener {

	/**
	 * Kept in the settings' order, which becomes the order of the widgets in the list.
	 */
	private final List<WidgetLoader> mLoaders = new ArrayList<>();
	private RecyclerView mRecyclerView;
	private WidgetsAdapter mAdapter;

	public static HomeWidgetsFragment newInstance(String sectionId) {
		HomeWidgetsFragment fragment = new HomeWidgetsFragment();
		fragment.createBundle(sectionId, -1);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mRecyclerView = new RecyclerView(requireContext());
		mRecyclerView.setClipToPadding(false);
		// Top padding of the collapsed navbar's height, with clip-to-padding off, starts the first
		// cell below the navbar while rows can still scroll under it.
		mRecyclerView.setPadding(0, NavbarUtils.getCollapsedNavbarHeight(mSectionId), 0, 0);
		mAdapter = new WidgetsAdapter(requireContext(), mSectionId);
		mRecyclerView.setLayoutManager(mAdapter.getLayoutManager(true));
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addItemDecoration(new UniversalMarginDecoration());
		mRecyclerView.addItemDecoration(new BackgroundItemDecoration());
		getContentView().addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// the new list's web views have no page yet
		GBWidgetHtmlClassicIndicator.resetLastWebviewLoaded();
		// Cleared first so that recreating the view doesn't add every loader a second time.
		mLoaders.clear();
		for (String widgetId : Settings.getGbsettingsSectionsWidgets(mSectionId)) {
			WidgetLoader loader = createLoader(requireContext(), widgetId);
			if (loader != null) {
				loader.setParentSectionWidgetId(mSectionId);
				mLoaders.add(loader);
			}
		}
		// Runs only after all loaders are collected and mAdapter exists. A loader that calls back
		// at once, as WidgetLoaderHtml does, then triggers a rebuild over the full loader list,
		// where the loaders not yet built add no rows.
		for (WidgetLoader loader : mLoaders) {
			loader.buildGBWidgetItems();
		}
		return view;
	}

	private WidgetLoader createLoader(Context context, String widgetId) {
		// A missing or unrecognised type reads as UNKNOWN, so the default case returns null and
		// the caller skips that widget.
		switch (WidgetsSettings.getGbsettingsWidgetsType(widgetId)) {
			case HTML:
				return new WidgetLoaderHtml(context, widgetId, this);
			case SOCIAL:
				return new WidgetLoaderSocial(context, widgetId, this);
			default:
				return null;
		}
	}

	/** The list again: every widget's header and items, in the widgets' order. */
	@Override
	public void onWidgetItemsRefreshed(WidgetLoader refreshedLoader) {
		// Rebuilt from scratch whichever loader refreshed. For example, an HTML widget then a
		// social one with a header gives the HTML row, then the header, then the social rows.
		List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
		for (WidgetLoader loader : mLoaders) {
			List<GBWidgetItem> items = loader.getWidgetItems();
			// A header needs items, the loader's allowHeader and the widget's headerEnabled
			// setting. Its item uses the loader's header type and the home section as parent.
			if (!items.isEmpty() && loader.allowHeader() && WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(loader.getWidgetId())) {
				indicators.add(new WidgetHeaderIndicator(new GBWidgetItem(loader.getWidgetId(), loader.getHeaderType(), mSectionId,
						new GBCellConfigItem.Builder().setId(loader.getWidgetId()).build())));
			}
			for (GBWidgetItem item : items) {
				// Social items are matched by class before the type test. Items that are neither
				// social nor of the HTML item type get no row.
				if (item instanceof GBWidgetSocial) {
					indicators.add(new WSocialIndicator((GBWidgetSocial) item));
				} else if (item.getType() == WidgetLoaderHtml.ITEM_TYPE) {
					indicators.add(new GBWidgetHtmlClassicIndicator(item));
				}
			}
		}
		// true clears the adapter's list first, so the rows are replaced, not appended.
		mAdapter.addGBListIndicators(indicators, true);
	}

	@Override
	protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
		// Only the bottom follows the inset; the top keeps the navbar padding set in onCreateView.
		mRecyclerView.setPadding(0, mRecyclerView.getPaddingTop(), 0, InsetsManager.INSTANCE.getInsetValue(mSectionId));
	}

	/** The home's list: its indicators come from the widgets' loaders. */
	private static class WidgetsAdapter extends GBBaseRecyclerAdapter<GBRecyclerViewIndicator> {

		WidgetsAdapter(Context context, String sectionId) {
			super(context, sectionId);
		}

		@Override
		public void addListData(List<GBRecyclerViewIndicator> listData, boolean cleanListBefore) {
			addGBListIndicators(listData, cleanListBefore);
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
