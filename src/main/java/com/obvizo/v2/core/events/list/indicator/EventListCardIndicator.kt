/*
 * Binds one event card in a recycler list from the payload in objectData._gbData, which is
 * expected to be an EventCardDataObject holding the event, optional group info and an animation
 * flag. initCell builds the cell UI and sizes it from the cell config, and refreshCell then fills
 * the views and shows or hides them for each position. The date header, all-day icon, thumbnail,
 * subtitle, hour text and buy button each depend on uiParameters and on fields of the event. The
 * background shape and cell padding are applied after the content, even when the payload is not an
 * EventCardDataObject.
 */
package com.obvizo.v2.core.events.list.indicator

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.R
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.core.common.utils.ui.setPaddingBottom
import com.obvizo.v2.core.common.utils.ui.setPaddingTop
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.events.list.views.EventListCardCell
import com.obvizo.v2.core.events.list.views.EventListCardCell.EventsListCellUIParameters
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.BulletDisplayType

class EventListCardIndicator(cellConfig: GBCellConfigItem) : UniversalIndicator<GBCellConfigItem, EventsListCellUIParameters, EventListCardCell>(cellConfig) {

    /**
     * Uses a non-null assertion, so reading this throws a NullPointerException when the payload is
     * missing or is not an EventCardDataObject.
     */
    val event: GBEvent
        get() {
            val listCardDataObject = objectData._gbData as? EventCardDataObject
            return listCardDataObject!!.gbEvent
        }

    /**
     * Null-safe counterpart to event: yields null when the payload is not an EventCardDataObject
     * or carries no group.
     */
    val groupInfo: GroupInfo?
        get() {
            val listCardDataObject = objectData._gbData as? EventCardDataObject
            return listCardDataObject?.groupInfo
        }

    /**
     * Each branch below sets visibility both ways, so a recycled cell never keeps state from the
     * event it showed before.
     */
    override fun refreshCell(viewHolder: GBRecyclerViewHolder<EventListCardCell>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: EventsListCellUIParameters, position: Int, columnPosition: Int) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)
        viewHolder?.view?.let { view ->

            (objectData._gbData as? EventCardDataObject)?.let { listCardDataObject ->
               if(listCardDataObject.groupInfo?.isFirstInTheGroup == true) {
                   // The date header appears only on the first card of a group; a null groupInfo
                   // hides it.
                   view.toggleDateContainer(true)
                   // The date text is derived from the event and the bullet display mode, then
                   // written into the views inside mDateContainer.
                   Utils.setDateIndicatorsText(Utils.getDateIndicatorsValues(listCardDataObject.gbEvent, uiParameters.mBulletDisplay), view.mDateContainer)
               } else {
                   view.toggleDateContainer(false)
               }

                // The all-day icon is shown only in HOUR bullet mode, and it is tinted with
                // mDateColor through the settings icon lookup.
                if (listCardDataObject.gbEvent.isAllDay && uiParameters.mBulletDisplay == BulletDisplayType.HOUR) {
                    val allDayIcon = GBIcon("all_day", uiParameters.mDateColor)
                    view.mAllDayIcon.setImageBitmap(DataManager.instance().getSettingsIcon(allDayIcon))
                    view.showAllDayIcon()
                } else {
                    view.hideAllDayIcon()
                }

                if (uiParameters.mShowThumb) {
                    // Loads the extra-large density thumbnail, with mDefaultBitmap passed as the
                    // fallback image.
                    DataManager.instance().loadItemImage(listCardDataObject.gbEvent.xLargeThumbnailByDensity, view.mImageView, uiParameters.mDefaultBitmap, false, true, false)
                    view.mImageView.visibility = View.VISIBLE
                } else view.mImageView.visibility = View.GONE

                //Title
                if (!listCardDataObject.gbEvent.isAvailableForSubscription) view.mItemTitleView.configurePremiumItem(listCardDataObject.gbEvent.title) else view.mItemTitleView.configurePremiumItem(uiParameters.mTitleFont.size, listCardDataObject.gbEvent.title)

                view.mTimeText.includeFontPadding = false
                // The address subtitle needs both the infos flag and a valid address string.
                if (uiParameters.mShowInfos && Utils.isStringValid(listCardDataObject.gbEvent.address)) {
                    view.mSubtitle.setText(listCardDataObject.gbEvent.address)
                    view.mSubTitleContainer.visibility = View.VISIBLE
                } else view.mSubTitleContainer.visibility = View.GONE

                // The hour text follows the same rule as the address, using the formatted hour for
                // the current bullet mode.
                if (uiParameters.mShowInfos && Utils.isStringValid(Utils.getEventFormattedHour(listCardDataObject.gbEvent, uiParameters.mBulletDisplay))) {
                    view.mInfos.text = Utils.getEventFormattedHour(listCardDataObject.gbEvent, uiParameters.mBulletDisplay)
                    view.mInfos.visibility = View.VISIBLE
                } else view.mInfos.visibility = View.GONE

                // The buy button needs a valid shop URL and the buy-button setting enabled for
                // this section's mId.
                if (Utils.isStringValid(listCardDataObject.gbEvent.shopUrl) && Settings.getGbsettingsSectionsBuyButtonEnabled(uiParameters.mId)) {
                    view.mBuyButton.setText(Languages.getBuyTicket())
                    view.mBuyButton.visibility = View.VISIBLE
                } else view.mBuyButton.visibility = View.GONE

                // Hides the divider only on the last item: with 5 items, position 4 hides it. A
                // null adapter always shows it.
                view.showDivider(!(adapter != null && position == adapter.getGBItemsCount() - 1))

                // Runs after the group check on purpose: at position 0 with bullet animation
                // enabled, the date container is hidden even if the card is first in its group.
                if (position == 0 && listCardDataObject.enableBulletAnimation) view.toggleDateContainer(false)

                // processLink needs an Activity, so the buy-button listener is attached only when
                // the view's context is one.
                if (view.context is Activity) {
                    view.setOnActionButtonClickListener(View.OnClickListener {
                        GBLinksManager.instance().processLink(
                            view.context as Activity,
                            listCardDataObject.gbEvent.shopUrl,
                            uiParameters.mId,
                            false
                        )
                    })
                }

                // In HOUR mode with a date background of 0 or equal to the content background, the
                // date column is top-aligned and its top padding removed.
                if (uiParameters.mBulletDisplay == BulletDisplayType.HOUR && (uiParameters.mDateBackgroundColor == 0 || uiParameters.mDateBackgroundColor == uiParameters.mContentBackground.color)) {
                    (view.mDateContainer as LinearLayout).apply {
                        verticalGravity = Gravity.TOP
                        setPadding(paddingLeft, 0, paddingRight, paddingBottom)
                    }

                    // Only timed events get the today bullet top-aligned without font padding.
                    if (!listCardDataObject.gbEvent.isAllDay) {
                        (view.mDateContainer.findViewById<View>(R.id.event_date_today_bullet) as GBTextView)
                            .apply {
                                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                                includeFontPadding = false
                            }
                    }
                }
            }

            // Apply the background shape
            view.manageContentShape(
                uiParameters.mRootShape,
                GBBackgroundShapeInfo(objectData.isFirstItem, objectData.isFirstItem, objectData.isLastItem, objectData.isLastItem)
            )

            // Apply the padding dynamically
            if (uiParameters.contentPadding == 0) setPaddingTop(view.cellContent, if (position == 0) 0 else getDynamicGutter(Settings.gbsettingsGutter))
            // Bottom padding is always reset. The line above sets the top gutter only when
            // contentPadding is 0, and position 0 gets none.
            setPaddingBottom(view.cellContent, 0)
        }
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): EventListCardCell {
        return EventListCardCell(context)
    }

    /**
     * Runs before refreshCell; it applies the UI parameters once and then fixes the cell size.
     */
    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<EventListCardCell>?, uiParameters: EventsListCellUIParameters) {
        super.initCell(gbRecyclerViewHolder, uiParameters)
        gbRecyclerViewHolder?.view?.let { view ->
            view.initUI(uiParameters)
            view.layoutParams.apply {
                // Width and height come straight from the cell config, so they can be exact pixel
                // sizes or layout constants such as MATCH_PARENT.
                width = cellConfigItem.specificWidth
                height = cellConfigItem.specificHeight
            }
        }
    }

    /**
     * Payload read by refreshCell and by the event and groupInfo getters; enableBulletAnimation
     * only matters at position 0.
     */
    class EventCardDataObject(val gbEvent: GBEvent, val groupInfo: GroupInfo?, val enableBulletAnimation: Boolean)

    /**
     * Only isFirstInTheGroup is read while binding, to decide whether the date header shows.
     */
    class GroupInfo(val groupIndex: Int, val isFirstInTheGroup: Boolean)
}
