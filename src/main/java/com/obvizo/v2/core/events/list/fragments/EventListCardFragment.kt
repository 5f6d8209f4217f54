/*
 * Shows one section's events as a paged card list, with a floating date bullet (mDateIndicator)
 * laid over the top of the list that follows the group of the topmost card while scrolling. Loaded
 * pages arrive in itemsRetrieved, which replaces or appends to mListItems, drops past events,
 * sorts unless the bullet shows hours, and hands a copy to the adapter before setting the bullet
 * from the first item's indicator. The filtered list also goes to the map listener. The scroll
 * listener, which is only added when the bullet is not in HOUR mode, calls
 * checkFirstRecyclerIndicatorAndUpdateDateIndicator, which passes the date back and forth between
 * the overlay and each cell's own date container. onCreateView must run first, since it looks up
 * the overlay views, builds the shared layout params and registers the navbar listener that moves
 * the overlay.
 */
package com.obvizo.v2.core.events.list.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.R
import com.obvizo.v2.core.common.fragments.AbsAutomaticLoadMoreListFragment
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.utils.ui.setPaddingBottom
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.cells.universal.decorations.UniversalMarginDecoration
import com.obvizo.v2.core.common.views.shadow.v2.BackgroundItemDecoration
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.core.events.list.adapters.EventListPagerAdapter
import com.obvizo.v2.core.events.list.adapters.EventsListCardAdapter
import com.obvizo.v2.core.events.list.indicator.EventListCardIndicator
import com.obvizo.v2.core.events.list.views.EventListCardCell
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import java.util.Calendar
import java.util.Collections
import java.util.Date
import kotlin.math.max

class EventListCardFragment : AbsAutomaticLoadMoreListFragment() {

    /**
     * The fragment's accumulated events across pages; the adapter only ever receives a copy of it,
     * but the GBEvent objects inside are shared.
     */
    private val mListItems = ArrayList<GBEvent>(0)
    /**
     * Set only through newInstance; when null, loaded events are not forwarded to the map.
     */
    private var mMapsListListener: EventListPagerAdapter.MapsListListener? = null
    /**
     * True unless the bullet display is HOUR; gates both the scroll listener and whether
     * itemsRetrieved shows the bullet.
     */
    private var mEnableBulletAnimation = false
    private var mDateIndicator: ConstraintLayout? = null
    /**
     * One params object shared by onCreateView, notifyNavbarBottomChange and updateDateIndicator;
     * after each change to topMargin it is assigned to mDateIndicator again so the new margin
     * takes effect.
     */
    private var dateIndicatorLayoutParams: RelativeLayout.LayoutParams? = null
    private var mBulletDisplay : SettingsConstants.BulletDisplayType? = null
    private var mDateDay: GBTextView? = null
    private var mDateMonth: GBTextView? = null
    private var mDateText: GBTextView? = null
    private var mDateEventIcon: ImageView? = null
    /**
     * The indicator whose group the overlay shows now; only its groupIndex is compared, to decide
     * whether the overlay text must be rewritten.
     */
    private var mCurrentShownDateIndicator: EventListCardIndicator? = null
    private var mMarginTop = 0
    /**
     * Set in onCreateView including mCellPadding, but notifyNavbarBottomChange stores it without
     * the padding and adds the padding where it is applied.
     */
    private var dateIndicatorMarginTop = 0
    private var dateIndicatorMarginStart  = 0
    private var mCellPadding = 0

    companion object {
        private val TAG: String = EventListCardFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(pSectionId: String?, pSubsectionIndex: Int, listener: EventListPagerAdapter.MapsListListener? ) = EventListCardFragment().apply {
            createBundle(pSectionId, pSubsectionIndex)
            this.mMapsListListener = listener
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The list layout is inflated into the base class's contentView and attached right away,
        // so the overlay lookups below can find it through view.
        inflater.inflate(R.layout.events_list_fragment, contentView, true)

        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true)
        mBulletDisplay = Settings.getGbsettingsSectionsBulletDisplay(mSectionId)

        // In HOUR mode there is no sticky date: no scroll listener, and itemsRetrieved hides the
        // bullet.
        mEnableBulletAnimation = mBulletDisplay != SettingsConstants.BulletDisplayType.HOUR

        if (mEnableBulletAnimation) {
            mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // A positive dy means the content moved up, that is the user is scrolling down
                    // through the list.
                    checkFirstRecyclerIndicatorAndUpdateDateIndicator(dy > 0)
                }
            })
        }

        val layoutDirection = if(Settings.getGbsettingsSectionsIsrtl(mSectionId)) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        mCellPadding = Settings.getGbsettingsSectionsListCellPadding(mSectionId).getPx()

        contentView.layoutDirection = layoutDirection

        mDateIndicator = view?.findViewById(R.id.event_date_indicator)
        mDateDay = mDateIndicator?.findViewById(R.id.event_date_day)
        mDateMonth = mDateIndicator?.findViewById(R.id.event_date_month)
        mDateText = mDateIndicator?.findViewById(R.id.event_date_today_bullet)
        mDateEventIcon = mDateIndicator?.findViewById(R.id.event_date_all_day_icon)
        val font: GBSettingsFont = Settings.getGbsettingsSectionsDatebulletMainfont(mSectionId)
        val secondaryFont: GBSettingsFont = Settings.getGbsettingsSectionsDatebulletSecondaryFont(mSectionId)
        val iconColor: Int = Settings.getGbsettingsSectionsDatebulletIconcolor(mSectionId)
        mDateDay?.setGBSettingsFont(font.resetLineHeight().resetLetterSpacing())
        mDateMonth?.setGBSettingsFont(secondaryFont.resetLineHeight().resetLetterSpacing())
        mDateText?.setGBSettingsFont(secondaryFont.resetLineHeight().resetLetterSpacing())
        mDateEventIcon?.setColorFilter(iconColor)
        // For example, a section top margin of 16 px and a cell padding of 8 px place the bullet
        // 24 px from the top, aligned with the padded first cell.
        dateIndicatorMarginTop = mMarginTop + mCellPadding
        dateIndicatorMarginStart = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true) + mCellPadding

        dateIndicatorLayoutParams = RelativeLayout.LayoutParams(
            resources.getDimensionPixelSize(R.dimen.event_date_indicator_width),
            resources.getDimensionPixelSize(R.dimen.event_date_indicator_height),
        )
        dateIndicatorLayoutParams?.topMargin = dateIndicatorMarginTop
        dateIndicatorLayoutParams?.marginStart = dateIndicatorMarginStart

        val shape = Settings.getGbsettingsSectionsDatebulletShape(mSectionId)
        val colorBackground = Settings.getGbsettingsSectionsDatebulletBackgroundColor(mSectionId)

        // ROUND uses Float.MAX_VALUE so any size gives fully rounded ends; the activity-based
        // radius is only computed while attached, otherwise corners stay square.
        val radius: Float = when {
            shape.type === GBUIShape.ShapeType.ROUND -> Float.MAX_VALUE
            activity != null -> GBUiUtils.getRadiusForShape(requireActivity(), GBUISettingsHelper.buildGBUIShape(shape))
            else -> 0f
        }

        val gbSettingsGradient = Settings.getGbsettingsSectionsDatebulletBackgroundColorgradient(mSectionId)
        if (gbSettingsGradient.isEnabled) {
            mDateIndicator?.background = gbSettingsGradient.generateDrawable(radius)
        } else {
            // radius.toInt() turns Float.MAX_VALUE into Int.MAX_VALUE, so the round case still
            // gets a maximal corner radius here.
            mDateIndicator?.background = UiUtils.createRectangleBackground(colorBackground, radius.toInt())
        }
        mDateIndicator?.layoutParams = dateIndicatorLayoutParams
        // Clips the bullet's children to the rounded background outline.
        mDateIndicator?.clipToOutline = true

        // The fifth lambda parameter is the navbar's new bottom, so the bullet is moved each time
        // the navbar is laid out again.
        mNavbar.addOnLayoutChangeListener { _, _, _, _, bottom, _ , _, _, _ ->
            notifyNavbarBottomChange(bottom)
        }

        return view
    }

    private fun notifyNavbarBottomChange(navBarBottom: Int){
        // Moves the bullet up by the part of the navbar that is hidden. For example, paddingTop
        // 100, margin 16 and navbar height 56: bottom 56 gives 116, bottom 20 gives 80, and a
        // negative bottom is clamped to 0, giving 60.
        dateIndicatorMarginTop = mRecyclerView.paddingTop + mMarginTop - (NavbarUtils.getNavbarHeight(mSectionId) - max(navBarBottom, 0))
        dateIndicatorLayoutParams?.topMargin = dateIndicatorMarginTop + mCellPadding
        mDateIndicator?.layoutParams = dateIndicatorLayoutParams
    }

    override fun itemsNotRetrieved() {
        super.itemsNotRetrieved()
        // The bullet is hidden only when nothing is left to show; a failed load-more keeps the
        // current bullet.
        if (recyclerAdapter.gbItemsCount == 0) {
            toggleDateIndicator(false)
        }
    }

    override fun generateAdapter(context: Context, sectionId: String): GBBaseRecyclerAdapter<*> {
        return EventsListCardAdapter(context, sectionId)
    }

    /**
     * Must run with the adapter already created, since it reads recyclerAdapter's count and first
     * indicator right after pushing data.
     */
    override fun itemsRetrieved(container: IDataManager.ItemsContainer) {
        hideProgressBar()
        var isLoadMore = false

        // Refresh and plain load replace the list, while load-more appends. isLoadMore is set on
        // the load-more path, which skips resetting the bullet so the date already shown stays.
        if (mSwipeLayout.isRefreshing) {
            mSwipeLayout.isRefreshing = false
            mListItems.clear()
        } else if (mSwipeLayout.isLoadingMore || container.isLoadMore) {
            mSwipeLayout.isLoadingMore = false
            isLoadMore = true
        } else {
            mListItems.clear()
        }

        // A null nextPage disables load-more, so this is the last page.
        mNextPage = container.nextPage
        mSwipeLayout.setLoadMoreEnabled(mNextPage != null)

        // The incoming items are cast to GBEvent and appended after any earlier pages.
        mListItems.addAll(container.items as List<GBEvent>)
        // Runs over the whole list, earlier pages included, so events that went past after an
        // earlier load are dropped too.
        removeOldEvents()

        if (Settings.getGbsettingsSectionsBulletDisplay(mSectionId) != SettingsConstants.BulletDisplayType.HOUR)
            // Sorted with GBEvent's own natural ordering; in HOUR mode the order received is kept.
            Collections.sort(mListItems)

        // A new ArrayList is passed, so later changes to mListItems do not alter the adapter's
        // list.
        onUpdateAdapterData(ArrayList(mListItems))

        val eventListCardIndicator: EventListCardIndicator?
        if (recyclerAdapter.gbItemsCount == 0 || !mEnableBulletAnimation) {
            mDateIndicator?.let { toggleDateIndicator(false) }
        } else {
            if (!isLoadMore) {
                eventListCardIndicator = recyclerAdapter.getGBRecycleViewIndicator(0) as EventListCardIndicator?
                initDateIndicator(eventListCardIndicator)
            }
        }

        // The map gets mListItems itself, after filtering and sorting, together with this
        // fragment's subsection index.
        mMapsListListener?.refreshMapPlaces(
            mListItems, mSubsectionIndex
        )
    }

    // Drops the events that started before today and have no end date or ended before today
    private fun removeOldEvents() {
        // todaysDate is set to midnight of the current day in the default time zone.
        val currentDate: Date = Date() // get the current date
        val todaysDate = Calendar.getInstance()
        todaysDate.time = currentDate
        todaysDate[Calendar.HOUR_OF_DAY] = 0
        todaysDate[Calendar.MINUTE] = 0
        todaysDate[Calendar.SECOND] = 0
        todaysDate[Calendar.MILLISECOND] = 0

        // Walks from the end so removeAt never shifts items that have not been checked yet.
        var i = mListItems.size - 1
        while (i >= 0) {
            val event: GBEvent = mListItems[i]
            // For all-day events the hour "00:" in the date string becomes "12:", so "00:30"
            // reads as "12:30"; an event already changed (from an earlier page) stays as it is.
            // The change stays on the event and is what the adapter and map later see.
            if (event.isAllDay) {
                event.date = Regex(" 00:").replaceFirst(event.date, " 12:")
            }
            // getDateObject may return null for the end date, which counts as having no end.
            val endDate: Date? = event.getDateObject(event.endDate)
            val startDate = event.getDateObject(event.date)
            // before is strict, so with today at 00:00 an event starting at 00:00 today stays; one
            // that started yesterday and ends today at 10:00 stays; one that started yesterday
            // without an end is removed.
            if (startDate.before(todaysDate.time) && (endDate == null || endDate.before(todaysDate.time))) {
                mListItems.removeAt(i)
            }
            i--
        }
    }

    /**
     * Returns the live list, not a copy, so callers see and share later changes.
     */
    fun getListItems(): ArrayList<GBEvent> = mListItems

    private fun setCurrentShownDate(eventListCardIndicator: EventListCardIndicator) {
        mCurrentShownDateIndicator = eventListCardIndicator
    }

    override fun getRecyclerItemDecoration(): Array<RecyclerView.ItemDecoration> = arrayOf(
        UniversalMarginDecoration(),
        BackgroundItemDecoration()
    )

    /**
     * Hands the date between the overlay and the cells' own date containers for the two cards at
     * the overlay's height, then shows or hides the overlay.
     */
    private fun checkFirstRecyclerIndicatorAndUpdateDateIndicator(scrollDown: Boolean) {
        val dateIndicator = mDateIndicator ?: return
        var visibleChildCount: Int = mRecyclerView.childCount
        val firstVisiblePosition = (recyclerAdapter.getLayoutManager(false) as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastVisiblePosition = (recyclerAdapter.getLayoutManager(false) as LinearLayoutManager).findLastVisibleItemPosition()

        // With fewer than two items there is no handover between groups.
        if (recyclerAdapter.gbItemsCount <= 1) return

        // First holder reaching below the date indicator, and the one right after it
        var firstViewHolder: GBRecyclerViewHolder<*>? = null
        var secondViewHolder: GBRecyclerViewHolder<*>? = null
        // The first child whose bottom is lower than the overlay's y minus the padding becomes the
        // first holder, and the next child the second. For example, with y 120 and padding 8, a
        // child whose bottom is 100 is skipped, one whose bottom is 150 is taken, and the child
        // after it is second.
        for (childIndex in 0 until visibleChildCount) {
            val child = mRecyclerView.getChildAt(childIndex)
            val childViewHolder = mRecyclerView.findContainingViewHolder(child) as GBRecyclerViewHolder<*>?
            if (firstViewHolder == null && child.bottom > dateIndicator.y - mCellPadding) {
                firstViewHolder = childViewHolder
            } else if (firstViewHolder != null) {
                secondViewHolder = childViewHolder
                break
            }
        }
        // The handover logic needs both cards; when only one qualifies, only the final check below
        // runs.
        if (secondViewHolder != null) {

            val firstAppearingRVI = firstViewHolder?.currentRecyclerViewIndicator as EventListCardIndicator
            val secondAppearingRVI = secondViewHolder.currentRecyclerViewIndicator as EventListCardIndicator


            val firstAppearingCell = firstViewHolder.itemView as EventListCardCell
            val secondAppearingCell = secondViewHolder.itemView as EventListCardCell

            if (scrollDown) {

                // Scrolling down, only a second card from a group other than the one shown
                // matters.
                if (mCurrentShownDateIndicator?.groupInfo?.groupIndex != secondAppearingRVI.groupInfo?.groupIndex) {

                    if (secondAppearingRVI.groupInfo?.isFirstInTheGroup == true) {
                        // As the next group's first card comes within a padding of the overlay's
                        // bottom, the first card shows its date parked at its bottom and the
                        // overlay is hidden, so the date appears pushed up by the incoming card.
                        if (secondViewHolder.itemView.top <= dateIndicator.bottom + mCellPadding) {
                            firstAppearingCell.toggleMoveDateContainerToBottom(true)
                            firstAppearingCell.toggleDateContainer(true)
                            Utils.setDateIndicatorsText(
                                Utils.getDateIndicatorsValues(
                                    firstAppearingRVI.event,
                                    mBulletDisplay
                                ), firstAppearingCell.mDateContainer
                            )
                            toggleDateIndicator(false)
                        }
                        // Once the next group's card reaches the overlay's top, the overlay
                        // switches to that card's group.
                        if (secondViewHolder.itemView.top <= dateIndicator.top) {
                            updateDateIndicator(secondViewHolder, true)
                            firstAppearingCell.toggleDateContainer(true)
                            Utils.setDateIndicatorsText(
                                Utils.getDateIndicatorsValues(
                                    firstAppearingRVI.event,
                                    mBulletDisplay
                                ), firstAppearingCell.mDateContainer
                            )
                        }
                    }
                }
            }

            if (!scrollDown) {
                // Scrolling up, once the first cell's bottom comes down to two paddings above the
                // bullet, a group start there gets its date parked at its bottom. The second cell's
                // date is hidden.
                if (firstViewHolder.itemView.bottom >= dateIndicator.top - 2 * mCellPadding) {

                    if (secondAppearingRVI.groupInfo?.groupIndex != firstAppearingRVI.groupInfo?.groupIndex) {

                        if (firstAppearingRVI.groupInfo?.isFirstInTheGroup == true) {
                            firstAppearingCell.toggleMoveDateContainerToBottom(true)
                            firstAppearingCell.toggleDateContainer(true)
                            Utils.setDateIndicatorsText(
                                Utils.getDateIndicatorsValues(
                                    firstAppearingRVI.event,
                                    mBulletDisplay
                                ), firstAppearingCell.mDateContainer
                            )
                            secondAppearingCell.toggleDateContainer(false)
                        }
                    }
                }

                // Scrolling up, when a group's first card moves back below the overlay's top it
                // shows its own date at the top of the cell, and the overlay is hidden.
                if (secondViewHolder.itemView.top + mCellPadding >= dateIndicator.top) {
                    if (secondAppearingRVI.groupInfo?.isFirstInTheGroup == true) {
                        toggleDateIndicator(false)
                        Utils.setDateIndicatorsText(
                            Utils.getDateIndicatorsValues(
                                secondAppearingRVI.event,
                                mBulletDisplay
                            ), secondAppearingCell.mDateContainer
                        )
                        secondAppearingCell.toggleMoveDateContainerToBottom(false)
                        secondAppearingCell.toggleDateContainer(true)
                    }
                }

                // When the first card reaches down past the overlay's bottom plus a padding, the
                // overlay takes over that card's group and the cell's date is hidden.
                if (firstViewHolder.itemView.bottom >= dateIndicator.bottom + mCellPadding) {
                    updateDateIndicator(firstViewHolder, true)
                    firstAppearingCell.toggleDateContainer(false)
                }

                // Two cards of one group share the overlay's date, so neither cell shows its own.
                if (firstAppearingRVI.groupInfo?.groupIndex == secondAppearingRVI.groupInfo?.groupIndex) {
                    firstAppearingCell.toggleDateContainer(false)
                    secondAppearingCell.toggleDateContainer(false)
                    updateDateIndicator(firstViewHolder, true)
                }
            }
        }


        // Scrolling down, each group start below the first visible position whose group the
        // overlay is not showing gets its date at the top of its cell.
        if (scrollDown && firstVisiblePosition <= lastVisiblePosition) {
            for (adapterPos in firstVisiblePosition..lastVisiblePosition) {
                val viewHolder = mRecyclerView.findViewHolderForAdapterPosition(adapterPos) as GBRecyclerViewHolder<*>?
                val recyclerIndicator = viewHolder?.currentRecyclerViewIndicator as EventListCardIndicator
                if (recyclerIndicator.groupInfo?.isFirstInTheGroup == true && adapterPos > firstVisiblePosition) {
                    if (mCurrentShownDateIndicator?.groupInfo?.groupIndex != recyclerIndicator.groupInfo?.groupIndex) {
                        val itemCell = viewHolder?.itemView as EventListCardCell
                        Utils.setDateIndicatorsText(
                            Utils.getDateIndicatorsValues(recyclerIndicator.event, mBulletDisplay),
                            itemCell.mDateContainer
                        )
                        itemCell.toggleDateContainer(true)
                        itemCell.toggleMoveDateContainerToBottom(false)
                    }
                }
            }
        }
        // If the first card belongs to the group shown on the overlay and its date container has
        // moved above the overlay's top, the overlay shows again and the cell's copy is hidden.
        val currentAppearingRVI = firstViewHolder?.currentRecyclerViewIndicator as EventListCardIndicator
        val currentAppearingCell = firstViewHolder.itemView as EventListCardCell
        if (currentAppearingRVI.groupInfo?.groupIndex == mCurrentShownDateIndicator?.groupInfo?.groupIndex) {
            val containerDate = currentAppearingCell.mDateContainer
            if (containerDate.top < dateIndicator.top) {
                toggleDateIndicator(true)
                currentAppearingCell.toggleDateContainer(false)
            }
        }
    }

    /**
     * Rewrites the text and margin only when the group changes, then always applies the
     * visibility.
     */
    private fun updateDateIndicator(eventViewHolder: GBRecyclerViewHolder<*>, show: Boolean) {
        if (show) {
            val eventListCardIndicator = eventViewHolder.currentRecyclerViewIndicator as EventListCardIndicator
            if (mCurrentShownDateIndicator?.groupInfo?.groupIndex != eventListCardIndicator.groupInfo?.groupIndex) {
                setCurrentShownDate(eventListCardIndicator)
                Utils.setDateIndicatorsText(
                    Utils.getDateIndicatorsValues(
                        eventListCardIndicator.event,
                        mBulletDisplay
                    ),
                    mDateIndicator
                )
                (eventViewHolder.itemView as EventListCardCell).toggleDateContainer(false)
                // Re-applies the top margin, which may have changed through
                // notifyNavbarBottomChange.
                dateIndicatorLayoutParams?.topMargin = dateIndicatorMarginTop + mCellPadding
                mDateIndicator?.layoutParams = dateIndicatorLayoutParams
            }
        }

        toggleDateIndicator(show)
    }


    /**
     * Sets the overlay from the first item's indicator; without one the overlay is hidden.
     */
    private fun initDateIndicator(firstEventListCardIndicator: EventListCardIndicator?) {
        if (firstEventListCardIndicator != null) {
            setCurrentShownDate(firstEventListCardIndicator)
            Utils.setDateIndicatorsText(
                Utils.getDateIndicatorsValues(firstEventListCardIndicator.event, mBulletDisplay),
                mDateIndicator
            )
            toggleDateIndicator(true)
        } else {
            toggleDateIndicator(false)
        }
    }

    private fun toggleDateIndicator(toggle: Boolean) {
        // GONE also removes the bullet from layout, not just from view.
        mDateIndicator?.visibility = if(toggle) View.VISIBLE else View.GONE
    }

    override fun onChangedBottomInset() {
        val inset = InsetsManager.getInsetValue(mSectionId)
        mSwipeLayout.setmBottomInset(inset)

        // With the map enabled, the list gets the extra bottom padding from
        // list_with_floating_button_additional_bottom_padding on top of the inset; for example, an
        // inset of 48 and a dimension of 72 give a padding of 120.
        val paddingInset = if (Settings.getGbsettingsSectionsMapenabled(mSectionId, false)) inset + resources.getDimensionPixelOffset(
                    (R.dimen.list_with_floating_button_additional_bottom_padding)) else inset

        mRecyclerView.setPaddingBottom(paddingInset)
    }

}
