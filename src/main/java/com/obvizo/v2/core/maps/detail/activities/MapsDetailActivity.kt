/*
 * Shows a swipeable set of map items in a ViewPager, one page per item, under a navbar, a
 * subclass-supplied toolbar, a section-themed background and an optional ad banner. onCreate reads
 * the section id and start index from the intent, treats the inherited item list as maps, builds
 * the layout and registers a page listener. Each page change goes through setCurrentSelection,
 * which updates the toolbar, ads, stats and accessibility for the page the pager currently shows.
 * refreshContent rebuilds the adapter and restores the stored index, and toolbar clicks act on the
 * item on the current page.
 */
package com.obvizo.v2.core.maps.detail.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.R
import com.obvizo.v2.core.comments.disqus.DisqusCommentsActivity
import com.obvizo.v2.core.comments.standard.activities.CommentListActivity
import com.obvizo.v2.core.common.activities.DetailSwipeActivity
import com.obvizo.v2.core.common.feedback.ImmersiveFeedbackManager
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.AccessibilityUtils
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBAdBannerContainerView
import com.obvizo.v2.core.common.views.dragview.VerticalDragLayout
import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar
import com.obvizo.v2.core.common.views.toolbars.CommonToolbarItem
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.models.content.GBMaps
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ContentTemplateType

/**
 * T is the toolbar type built by generateToolbar; the activity also listens for clicks on that
 * toolbar.
 */
abstract class MapsDetailActivity<T> : DetailSwipeActivity(), AbstractToolbar.CommonToolbarListener where T : AbstractToolbar {
    /**
     * Assigned in onCreate only after the layout is inflated; setCurrentSelection reads it, so
     * selection must not run before that point.
     */
    protected lateinit var mToolbar: T

    private val TAG = MapsDetailActivity::class.java.simpleName

    @JvmField
    protected var mMaps: List<GBMaps>? = null
    protected var mAdView: GBAdBannerContainerView? = null
        private set
    @JvmField
    protected var mSelectedIndex: Int = 0
    @JvmField
    protected var mContentTemplateType: ContentTemplateType = ContentTemplateType.UNKNOWN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        // Missing extras give an empty section id, which is then used for every settings lookup.
        mSectionId = if (extras != null) extras.getString("sectionIndex", "") else ""
        mSelectedIndex = extras?.getInt("selectedItem") ?: 0
        mViewModel.setSelectedItemIndex(mSelectedIndex)
        @Suppress("UNCHECKED_CAST")
        mMaps = mItems as List<GBMaps>
        // With no items the activity goes to the root screen and finishes, returning before
        // mToolbar and mPager are set.
        if (mItems.isEmpty()) {
            GBLinksManager.instance().navigateToRoot(this)
            finish()
            return
        }
        layoutInflater.inflate(R.layout.maps_detail_activity, mRootContainer, true)
        mNavbar = NavbarUtils.generateNavbar(this,mSectionId, -1,true, false, findViewById(R.id.navbar_container))
        mNavbar.removeClickOnNavbarLogo()
        addBackButtonToNavbar()
        mToolbar = generateToolbar(this)
        mNavbar.addToolbar(mToolbar, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId) , Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId))

        mDragLayout = findViewById<View>(R.id.main_content) as VerticalDragLayout

        if (this.isDragEnabled) {
            manageDragLayout()
        } else {
            mDragLayout.setIsDragEnabled(false)
        }

        val background = findViewById<ImageView>(R.id.main_background)
        background.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId)))
        // If gbsettingsSectionsBackgroundColor is 0, set default value
        val bgcolorfromsection = Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)
        // A stored colour of 0 counts as unset, so a section with colour 0 gets a white
        // background, while any non-zero value is used as stored.
        val backgroundcolor = if (Settings.getGbsettingsSectionsBackgroundcolor(mSectionId) == 0) Color.WHITE else  bgcolorfromsection
        background.background = UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsSectionsBackgroundcolorgradient(mSectionId), backgroundcolor)
        // Adapt the margins of bg pics in case of non transparent Navbar
        val bg_params: ConstraintLayout.LayoutParams = background.layoutParams as ConstraintLayout.LayoutParams
        // With an opaque navbar the background is pushed down by the collapsed navbar height so
        // the navbar does not cover its top, and the drag layout gets the same offset.
        if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
            bg_params.setMargins(0, NavbarUtils.getCollapsedNavbarHeight(mSectionId), 0, 0)
            // Set the offset to be large enough to account for the navbar height
            mDragLayout.setBackgroundTopMargin(NavbarUtils.getCollapsedNavbarHeight(mSectionId))
        }
        // Setting the params back is what makes the margin change take effect.
        background.layoutParams = bg_params

        mPager = findViewById<View>(R.id.viewpager) as ViewPager
        mPager.setAdapter(mPagerAdapter)
        // The listener is added only later, so the first selection is applied by the explicit call
        // below rather than by onPageSelected.
        mPager.setCurrentItem(mSelectedIndex)


        if (!mMaps!!.isEmpty()) {
            setCurrentSelection(mSelectedIndex)
        }

        // When the caller asks for it, each page change sets an OK result holding that position
        // under "selectedItem", so the caller receives the last page viewed.
        val pageNumberReturn = intent.extras!!.getBoolean("pageNumberReturn", false)
        // Updates the selection on page change and optionally returns the selected page
        val pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                setCurrentSelection(position)
                if (pageNumberReturn) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("selectedItem", position))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        mPager.addOnPageChangeListener(pageChangeListener)

        mContentTemplateType = Settings.getGbsettingsSectionDetailContenttemplate(mSectionId)
        // A section with no configured template falls back to the subclass default.
        if (mContentTemplateType == ContentTemplateType.UNKNOWN) {
            mContentTemplateType = contentTypeByDefault
        }

        mAdView = findViewById(R.id.ad_view)
        mAdView?.setInsetId(insetsId)

        // The banner is set up only when the first shown item is a full version and ads are not
        // disabled for the user; handleAdDisplay later re-evaluates this on every page change.
        if (!mMaps!!.isEmpty() && mMaps!![mPager.getCurrentItem()].isFullVersion && !GBApiUserHelper.isAdsDisabledForUser()) {
            if (mAdView != null) {
                mAdView?.initializeAdBanner(mSectionId)
            }
        }
    }

    override fun refreshContent() {
        @Suppress("UNCHECKED_CAST")
        mMaps = mItems as List<GBMaps>
        // A new adapter is created so the pager rebuilds its pages for the refreshed list instead
        // of keeping the old ones.
        mPagerAdapter = DetailSwipeActivity.PagerAdapter(supportFragmentManager)
        mPager.setAdapter(mPagerAdapter)
        mPager.setCurrentItem(mSelectedIndex)

        if(mMaps != null && !mMaps!!.isEmpty()) {
            setCurrentSelection(mPager.getCurrentItem())
        }
    }

    fun setCurrentSelection(position: Int) {
        mSelectedIndex = position
        // The item is taken from the pager's current page, not from position; the two match when
        // this runs from onPageSelected or after setCurrentItem.
        val item = mMaps!![mPager.getCurrentItem()]
        mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(item))
        mToolbar.setShareEnabled(Utils.isStringNonNull(item.url))
        // The comment button appears only when comments are enabled and the comments URL is valid,
        // and it also receives the item's comment count.
        mToolbar.showCommentButton(item.isCommentsEnabled && Utils.isStringValid(item.commentsUrl), item.nbComments)

        handleAdDisplay()

        StatsManager.getInstance().trackPageView("MapDetail", item.title)
        StatsManager.getInstance().checkListAndAddItemForStats(item, item.thumbnail, mSectionId)

        mNavbar.refreshNavbarState(0)

        AccessibilityUtils.announceAccessibilityEvent(this, item.title)
    }

    /**
     * Reports 0 pages while mMaps is still null, so the adapter builds nothing before onCreate
     * assigns the list.
     */
    override fun nbFragments(): Int {
        return mMaps?.size ?: 0
    }

    fun onScroll(oldY: Float, newY: Float) {
        // The new position is passed before the old one, converted from float to int by
        // truncation.
        mNavbar.notifyScrollChanged(newY.toInt(), oldY.toInt(), 0)
    }

    override fun onScreenStateChanged(newState: InsetsManager.OnScreenState) {
        super.onScreenStateChanged(newState)

        // The bottom inset for this screen's insetsId becomes the banner's bottom margin, so it
        // follows changes in the system bars.
        val newMargin = InsetsManager.getInsetValue(insetsId, false, true, false, true)

        if (mAdView != null) {
            mAdView?.setAdBottomMargin(newMargin)
        }
    }

    /**
     * Refreshes the ad banner, shown only for a full version item when ads are not disabled for the user.
     */
    fun handleAdDisplay() {
        if (mAdView != null) {

            // Recomputed on each page change, so swiping from a full-version item to another item
            // hides the banner.
            val showAd = mMaps!!.isNotEmpty() && mMaps!![mPager.getCurrentItem()].isFullVersion && !GBApiUserHelper.isAdsDisabledForUser()
            mAdView?.refreshAdBanner(mSectionId, showAd)
        }
    }

    abstract fun generateToolbar(context: Context) : T

    abstract val contentTypeByDefault : ContentTemplateType

    /**
     * Callback invoked when a toolbar button is clicked
     *
     * @param item
     * The clicked toolbar button
     */
    override fun notifyToolbarButtonClicked(item: CommonToolbarItem) {
        // Clicks are ignored when there are no items, since no current item can be looked up.
        if (mMaps != null && !mMaps!!.isEmpty()) {
            val mapItem = mMaps!![mPager.currentItem]
            when (item.type) {
                CommonToolbarItem.ItemType.SHARE -> IntentUtils.share(this, mapItem.title, mapItem.url, mapItem.id, mSectionId)
                CommonToolbarItem.ItemType.FAVORITE -> {
                    ImmersiveFeedbackManager.performFeedback(FeedbackConstants.FeedbackName.ACTIONTOOLBAR, item)

                    // isSelected still holds the state before the click: a selected star removes
                    // the favourite, an unselected one adds it and records the event.
                    if (item.isSelected)
                        DataManager.instance().deleteFavorite(mapItem)
                    else {
                        DataManager.instance().addFavorite(mapItem, mSectionId)
                        StatsManager.getInstance().trackItemFavorite(mapItem, mSectionId, mapItem.thumbnail)
                    }

                    // The button state is read back from DataManager, so it matches what was
                    // actually stored rather than simply flipping.
                    item.isSelected = DataManager.instance().isFavorite(mapItem)
                }
                CommonToolbarItem.ItemType.COMMENT -> if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) {
                    // Disqus uses the item's disqusUrl when it is valid and otherwise falls back
                    // to the item's url.
                    DisqusCommentsActivity.startActivity(this, mSectionId, Settings.getGbsettingsSectionsDisqusshortname(mSectionId), if (Utils.isStringValid(mapItem.disqusUrl)) mapItem.disqusUrl else mapItem.url, mapItem.title, mapItem.disqusIdentifier)
                } else {
                    // Without Disqus, the built-in comment list opens with the item's read and
                    // post URLs.
                    CommentListActivity.startActivity(this, mSectionId, mapItem.commentsUrl, mapItem.commentsPostUrl, mapItem.id, mapItem.title)
                }
                else -> {
                }
            }
        }
    }
}
