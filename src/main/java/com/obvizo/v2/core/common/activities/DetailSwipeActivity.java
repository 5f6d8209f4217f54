package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.dragview.VerticalDragLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The base of the detail screens that page through the items of a section: started with the
 * extras "sectionIndex" (the section id) and "selectedItem" (the index of the item to show first),
 * it takes the section's items from the cache (mItems) before its subclass's onCreate goes on.
 * The subclass inflates its layout into mRootContainer, sets mNavbar, mDragLayout and mPager,
 * and makes the pages (newFragment, nbFragments) that mPagerAdapter shows.
 */
public abstract class DetailSwipeActivity extends AppCompatActivity {

	public static final String EXTRA_SECTION_ID = "sectionIndex";
	public static final String EXTRA_SELECTED_ITEM = "selectedItem";

	/** The activity of each fragment manager, so that a PagerAdapter made with the manager alone finds its pages. */
	private static final Map<FragmentManager, WeakReference<DetailSwipeActivity>> sActivities = new WeakHashMap<>();

	protected String mSectionId;
	protected DetailsViewModel mViewModel;
	protected List<? extends GBItem> mItems;
	protected ViewGroup mRootContainer;
	protected CommonNavbar mNavbar;
	protected VerticalDragLayout mDragLayout;
	protected ViewPager mPager;
	protected PagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivities.put(getSupportFragmentManager(), new WeakReference<>(this));
		mRootContainer = new FrameLayout(this);
		setContentView(mRootContainer);
		mViewModel = new ViewModelProvider(this).get(DetailsViewModel.class);
		String sectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
		mItems = DataManager.instance().getItemsFromCache(sectionId);
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		// the page shown is the one whose scroll state counts for the drag layout
		if (mPager != null) {
			mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					mViewModel.setSelectedItemIndex(position);
				}
			});
		}
		InsetsManager.INSTANCE.getScreenState(getInsetsId()).observe(this, this::onScreenStateChanged);
	}

	/** Back on the screen: when the section's items were loaded anew meanwhile, the pages show them. */
	@Override
	protected void onRestart() {
		super.onRestart();
		List<? extends GBItem> items = DataManager.instance().getItemsFromCache(getIntent().getStringExtra(EXTRA_SECTION_ID));
		if (mPager != null && !items.isEmpty() && !items.equals(mItems)) {
			mItems = items;
			refreshContent();
		}
	}

	@Override
	protected void onDestroy() {
		sActivities.remove(getSupportFragmentManager());
		super.onDestroy();
	}

	/** The id of the space the pages leave free at the screen's edges (InsetsManager). */
	public String getInsetsId() {
		return mSectionId + "details";
	}

	/** The space to leave free at the screen's edges has changed. */
	protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
	}

	/**
	 * The usual screen of a subclass: the section and selected item of the intent; without
	 * items, back to the root (false). Else the navbar with its back arrow, the drag layout and the
	 * pager on the selected item.
	 */
	protected boolean setUpPagerScreen() {
		mSectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
		int selectedIndex = getIntent().getIntExtra(EXTRA_SELECTED_ITEM, 0);
		mViewModel.setSelectedItemIndex(selectedIndex);
		if (mItems.isEmpty()) {
			GBLinksManager.instance().navigateToRoot(this);
			finish();
			return false;
		}
		getLayoutInflater().inflate(R.layout.article_detail_activity, mRootContainer, true);
		mNavbar = NavbarUtils.generateNavbar(this, mSectionId, -1, true, false, findViewById(R.id.navbar_container));
		addBackButtonToNavbar();

		mDragLayout = findViewById(R.id.main_content);
		if (isDragEnabled()) {
			manageDragLayout();
		} else {
			mDragLayout.setIsDragEnabled(false);
		}

		mPager = findViewById(R.id.viewpager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(selectedIndex);
		return true;
	}

	/** The text size (px) of the pages: the section's detail text font's, 16 when it gives none. */
	public int getmArticleTextSize() {
		int textSize = Settings.getGbsettingsSectionDetailTextfont(mSectionId).getSize();
		return textSize > 0 ? textSize : 16;
	}

	/** A back arrow at the start of the navbar, which closes the screen. */
	protected void addBackButtonToNavbar() {
		TextView back = new TextView(this);
		back.setId(R.id.navbar_back_button);
		back.setText("\u2190");
		back.setTextSize(24);
		back.setTextColor(Settings.getGbsettingsSectionsNavbarTitlefont(mSectionId).getColor());
		back.setGravity(Gravity.CENTER);
		back.setContentDescription(getString(R.string.navbar_back));
		back.setOnClickListener(v -> onBackPressed());
		int size = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		mNavbar.addView(back, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
	}

	/** Whether the user may drag the page down (or up) to close the screen. */
	protected boolean isDragEnabled() {
		return !Settings.getGbsettingsSectionDetailDisabledrag(mSectionId);
	}

	/** The drag layout closes the screen when dragged far enough, and starts a drag only where the page can't scroll further. */
	protected void manageDragLayout() {
		mDragLayout.setIsDragEnabled(true);
		mDragLayout.setOnDragListener(new VerticalDragLayout.OnDragListener() {
			@Override
			public void onDrag(VerticalDragLayout.DragType dragType) {
				mViewModel.setDragType(dragType);
			}

			@Override
			public void onDragDismiss() {
				finish();
			}
		});
		mViewModel.getViewScrollState().observe(this, scrollState -> mDragLayout.setScrollState(scrollState));
	}

	/** Shows the section's items again (after they changed): new pages, on the same position. */
	protected void refreshContent() {
		int position = mPager.getCurrentItem();
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(position);
	}

	/** The page of the item at the position. */
	protected abstract Fragment newFragment(int position);

	/** The number of pages: one per item of the section, unless the subclass pages through other things. */
	protected int nbFragments() {
		return mItems.size();
	}

	/**
	 * The pages of a DetailSwipeActivity: its newFragment and nbFragments, found through the
	 * fragment manager it is made with. getItem gives the page in place when there is one.
	 */
	public static class PagerAdapter extends FragmentStatePagerAdapter {

		private final WeakReference<DetailSwipeActivity> mActivity;
		private final SparseArray<Fragment> mPages = new SparseArray<>();

		public PagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			WeakReference<DetailSwipeActivity> activity = sActivities.get(fragmentManager);
			mActivity = activity == null ? new WeakReference<>(null) : activity;
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			Fragment page = mPages.get(position);
			return page != null ? page : mActivity.get().newFragment(position);
		}

		@Override
		public int getCount() {
			DetailSwipeActivity activity = mActivity.get();
			return activity == null ? 0 : activity.nbFragments();
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			Fragment page = (Fragment) super.instantiateItem(container, position);
			mPages.put(position, page);
			return page;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			mPages.remove(position);
			super.destroyItem(container, position, object);
		}
	}
}
