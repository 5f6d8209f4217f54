/*
 * Shows one section's photos as swipeable pages with a navbar, a toolbar for share, favorite and
 * comment actions, an optional ad banner and a vertical drag layout. onCreate reads the section id
 * and starting index from the intent, leaves at once when there are no photos, then builds the
 * navbar, toolbar, drag layout, pager and banner, in that order. Every page change goes through
 * setCurrentSelection, which refreshes the toolbar buttons and the "[CURRENT]/[TOTAL]" title for
 * the photo now shown and records stats. The inherited pager adapter builds its pages through
 * newFragment and nbFragments, so mPhotos must be set before the pager is given the adapter.
 * Toolbar clicks always act on the photo at the pager's current item.
 */
package com.obvizo.v2.core.photos.detail.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.R;
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity;
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity;
import com.obvizo.v2.core.common.activities.DetailSwipeActivity;
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager;
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBAdBannerContainerView;
import com.obvizo.v2.core.common.views.dragview.VerticalDragLayout;
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar;
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.content.GBPhoto;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.photos.detail.fragments.PhotoDetailFragment;
import com.obvizo.v2.core.photos.detail.views.PhotoDetailToolbarUp;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.data.Settings;

import java.util.List;

public class PhotoDetailActivity extends DetailSwipeActivity implements AbstractToolbar.CommonToolbarListener, ViewPager.OnPageChangeListener {
    static final String TAG = PhotoDetailActivity.class.getSimpleName();

    protected GBAdBannerContainerView mAdView;

    private PhotoDetailToolbarUp mTb;
    private List<GBPhoto> mPhotos;
    private ImageView background;

    private int mSelectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GBLog.i(TAG, "onCreate");

        // Get Intent parameters
        final Bundle bundle = getIntent().getExtras();
        // The section id comes from the "sectionIndex" extra and the starting page from
        // "selectedItem"; a missing "selectedItem" gives 0.
        mSectionId = bundle.getString("sectionIndex");
        mSelectedIndex = bundle.getInt("selectedItem");

        // VM
        mViewModel.setSelectedItemIndex(mSelectedIndex);

        // Check items
        mPhotos = (List) mItems;
        // With no photos there is no page to show, so the user goes back to the root screen and
        // this activity finishes before inflating its layout.
        if (mPhotos.isEmpty()) {
            GBLinksManager.instance().navigateToRoot(this);
            finish();
            return;
        }

        getLayoutInflater().inflate(R.layout.photo_detail_activity, this.mRootContainer, true);

        // Initialize Navbar
        mNavbar = NavbarUtils.generateNavbar(this, mSectionId, -1, true, false,
                findViewById(R.id.navbar_container));
        mNavbar.removeClickOnNavbarLogo();
        addBackButtonToNavbar();

        // The navbar must exist at this point because refreshPageTitle writes into it.
        refreshPageTitle(mSelectedIndex);

        // Initialize Toolbar up
        mTb = new PhotoDetailToolbarUp(this);
        mTb.initUI(this, mSectionId, this);
        mNavbar.addToolbar(mTb, true, false);

        mDragLayout = findViewById(R.id.main_content);

        // Initialize the vertical dragview layout
        if (isDragEnabled()) {
            manageDragLayout();
        } else {
            mDragLayout.setIsDragEnabled(false);
        }

        background = findViewById(R.id.main_background);
        setBackgroundColor();

        if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
            // When the navbar has a background, the drag layout's background starts below the
            // collapsed navbar rather than behind it.
            mDragLayout.setBackgroundTopMargin(NavbarUtils.getCollapsedNavbarHeight(mSectionId));
        }

        // Initialize the view pager
        mPager = findViewById(R.id.viewpager);

        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(this);
        mPagerAdapter.notifyDataSetChanged();
        // ViewPager only reports onPageSelected when the item actually changes from its current
        // value of 0. Index 0 therefore never triggers it, so the selection is refreshed by hand
        // for that case.
        mPager.setCurrentItem(mSelectedIndex);
        if (mSelectedIndex == 0) {
            setCurrentSelection(0);
        }

        // For comments
        if (!mPhotos.isEmpty()) {
            mTb.showCommentButton(mPhotos.get(mPager.getCurrentItem()).isCommentsEnabled && Utils.isStringValid(mPhotos.get(mPager.getCurrentItem()).getCommentsUrl()), mPhotos.get(mPager.getCurrentItem()).getNbComments());
        }

        //Initialize Adview
        mAdView = findViewById(R.id.ad_view);

        // The banner is initialized only when ads are on for the user, but its top margin below is
        // set in both cases.
        if (!GBApiUserHelper.INSTANCE.isAdsDisabledForUser())
            mAdView.initializeAdBanner(mSectionId);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mAdView.getLayoutParams();
        layoutParams.topMargin = NavbarUtils.getCollapsedNavbarHeight(mSectionId);
        mAdView.setLayoutParams(layoutParams);

        // Initial scroll state of the drag layout
        mDragLayout.setScrollState(VerticalDragLayout.ViewScrollState.ON_BOTTOM);
        // The drag layout starts ON_BOTTOM. Any later emission sets the value emitted.
        mViewModel.getViewScrollState().observe(this, viewScrollState -> {
            if (mDragLayout != null) {
                mDragLayout.setScrollState(viewScrollState);
            }
        });
    }

    private void refreshPageTitle(int currentPosition) {
        // The position is zero-based and the token is one-based: with the token "[CURRENT] /
        // [TOTAL]", position 2 and 10 photos, the title reads "3 / 10".
        String pageTitle = Settings.getGbsettingsSectionDetailNavbartitletoken(mSectionId)
                .replace("[CURRENT]", String.valueOf(currentPosition + 1))
                .replace("[TOTAL]", String.valueOf(mPhotos.size()));

        mNavbar.setTitle(pageTitle, true);
    }

    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem tbi) {
        GBPhoto p = mPhotos.get(mPager.getCurrentItem());

        switch (tbi.getType()) {
            case SHARE:
                IntentUtils.share(this, p.getTitle(), p.getUrl(), p.getId(), mSectionId);
                break;
            case FAVORITE:
                ImmersiveFeedbackManager.INSTANCE.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, tbi);

                // The button's selected state stands for the stored state before the click, so a
                // selected button removes the favorite and an unselected one adds it and records
                // the favorite in stats.
                if (tbi.isSelected()) {
                    // Remove from favorite
                    DataManager.instance().deleteFavorite(p);
                } else {
                    // Add to favorite
                    DataManager.instance().addFavorite(p, mSectionId);
                    StatsManager.getInstance().trackItemFavorite(p, mSectionId, p.getUrlPhoto());
                }
                // Refresh the favorite button
                tbi.setSelected(DataManager.instance().isFavorite(p));
                break;
            case COMMENT:
                // Disqus uses the photo's Disqus URL when it is valid and falls back to the photo
                // URL; otherwise the standard comment list opens with the photo's comment URLs.
                if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) {
                    DisqusCommentsActivity.startActivity(this, mSectionId
                            , Settings.getGbsettingsSectionsDisqusshortname(mSectionId)
                            , (Utils.isStringValid(p.getDisqusUrl()) ? p.getDisqusUrl() : p.getUrl())
                            , p.getTitle()
                            , p.getDisqusIdentifier());
                } else {
                    CommentListActivity.startActivity(this, mSectionId, p.getCommentsUrl(), p.getCommentsPostUrl(), p.getId(), p.getTitle());
                }
                break;
        }
    }

    @Override
    protected void refreshContent() {
        // Rebuilds the adapter so every page is created again, then returns to the saved index
        // without tracking, so a reload is not counted as a new page view.
        mPagerAdapter = new DetailSwipeActivity.PagerAdapter(super.getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        setCurrentSelection(mSelectedIndex, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        // The index is stored so refreshContent can restore this page later.
        mSelectedIndex = pos;
        setCurrentSelection(pos);
        // The banner is refreshed only when it exists and ads are on for the user.
        if (mAdView != null && !GBApiUserHelper.INSTANCE.isAdsDisabledForUser()) {
            mAdView.refreshAdBanner();
        }
    }

    private void setCurrentSelection(int pos) {
        setCurrentSelection(pos, true);
    }

    private void setCurrentSelection(int pos, boolean tracking) {
        if (mPhotos != null && !mPhotos.isEmpty()) {
            // The photo is read from the pager's current item while the title uses pos; callers
            // pass the selected index, so the two agree.
            GBPhoto p = mPhotos.get(mPager.getCurrentItem());

            // Refresh the favorite button
            mTb.setFavoriteSelected(DataManager.instance().isFavorite(p));

            // Refresh share and comment buttons
            mTb.setShareEnabled(Utils.isStringNonNull(p.getUrl()));
            mTb.showCommentButton(p.isCommentsEnabled && Utils.isStringValid(p.getCommentsUrl()), p.getNbComments());

            // Refresh the page title
            refreshPageTitle(pos);

            // Tracking
            if (tracking) {
                StatsManager.getInstance().trackPageView("PhotoDetail", p.getTitle());
                StatsManager.getInstance().checkListAndAddItemForStats(p, p.getUrlPhoto(), mSectionId);
            }
        }
    }

    // For the swipe transition, we need the right and left fragments to be refreshed
    public void refreshUI() {
        // Refresh the previous fragment
        if (mPager.getCurrentItem() != 0)
            ((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem() - 1)).refreshUI();
        // Refresh the next fragment
        if (mPager.getCurrentItem() != (mPagerAdapter.getCount() - 1))
            ((PhotoDetailFragment) mPagerAdapter.getItem(mPager.getCurrentItem() + 1)).refreshUI();
    }

    @Override
    protected Fragment newFragment(int pos) {
        // Each page shows the photo at the same position in mPhotos.
        return PhotoDetailFragment.newInstance(mSectionId, mPhotos.get(pos));
    }

    @Override
    protected int nbFragments() {
        // The pager has one page per photo.
        return mPhotos.size();
    }

    public CommonNavbar getDetailPhotoNavbar() {
        return mNavbar;
    }

    public void setBackgroundColor() {
        // Clearing the drawable leaves only the section's detail background colour, with black
        // passed as the fallback.
        background.setImageDrawable(null);
        background.setBackgroundColor(Settings.getGbsettingsSectionDetailBackgroundcolor(mSectionId, Color.BLACK));
    }

    // Animation to show or hide the ad banner
    public void animAdBanner(Animation anim) {
        // The animation runs only while the banner is visible; a hidden or gone banner is left
        // unchanged.
        if (this.mAdView.getVisibility() == View.VISIBLE)
            this.mAdView.startAnimation(anim);
    }
}
