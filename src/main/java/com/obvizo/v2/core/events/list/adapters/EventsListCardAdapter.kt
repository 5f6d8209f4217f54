/*
 * Shows a section's events as a single-column linear list of cards, grouped under date bullets.
 * addListData builds one shared UI-parameter object, runs initEventsGroups to divide the events
 * into groups, then wraps each event with its GroupInfo into an indicator and passes them all to
 * the base adapter. The group maps are instance state that initEventsGroups rebuilds, so it has to
 * run before the indicators read them. Tapping a card opens the event detail screen with the whole
 * list and the card's position.
 */
package com.obvizo.v2.core.events.list.adapters

import android.app.Activity
import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalSectionUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationVerticalConf
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBEvent
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.events.list.indicator.EventListCardIndicator
import com.obvizo.v2.core.events.list.views.EventListCardCell
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet

class EventsListCardAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<GBEvent>(context, sectionId) {
    /**
     * Maps each event id to its group index and whether it opens that group; reset only when the
     * list is non-empty.
     */
    private var mEventsGroupInfo: HashMap<String, EventListCardIndicator.GroupInfo>? = null
    /**
     * Positions in the incoming list of each group's first event; only written in
     * initEventsGroups.
     */
    private var mEventsWithDateIndexes: MutableSet<Int>? = null
    /**
     * When true, events that are still running are copied into the groups of the days that follow
     * their start.
     */
    private var mRepeatEvents = false
    override fun addListData(listData: List<GBEvent>?, cleanListBefore: Boolean) {
        val gbListIndicators = ArrayList<GBRecyclerViewIndicator>()
        // This single instance is shared by every cell built in this call; content shape, shadow
        // and border use plain defaults, while the thumbnail and root border come from the section
        // settings.
        val cellUIParams: UniversalUIParameters = EventListCardCell.EventsListCellUIParameters(mSectionId, UniversalSectionUIParametersHelper(mSectionId))
        cellUIParams.setMContentShape(GBSettingsShape())
        cellUIParams.setMThumbnailShape(Settings.getGbsettingsSectionsThumbShapeWithLegacyFallback(mSectionId))
        cellUIParams.setMContentShadow(GBSettingsShadow())
        cellUIParams.setMThumbnailShadow(Settings.getGbsettingsSectionsThumbShadowWithLegacyFallback(mSectionId))
        cellUIParams.setRootBorder(Settings.getGbsettingsSectionsListCellBorder(mSectionId))
        cellUIParams.setContentBorder(GBSettingsBorder())
        cellUIParams.setMDefaultBitmap(DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId)))
        // If no default thumbnail image is available, a bitmap filled with the default thumb
        // colour is used instead.
        if (cellUIParams.getMDefaultBitmap() == null) {
            cellUIParams.setMDefaultBitmap(UiUtils.generateColorBitmap(cellUIParams.getMDefaultThumbColor()))
        }
        cellUIParams.setContentSpacing(Settings.getGbsettingsSectionsListCellSpacing(mSectionId, Settings.getGbsettingsGutter()))
        if (listData != null) {
            // This copy is what the detail screen receives, so positions match listData one for
            // one.
            val listDataWithoutGroups = ArrayList(listData)
            initEventsGroups(listData)
            // Day splitting is turned off only for the HOUR bullet display.
            val shouldSplitByDay = Settings.getGbsettingsSectionsBulletDisplay(mSectionId) != SettingsConstants.BulletDisplayType.HOUR
            for (i in listData.indices) {
                gbListIndicators.add(EventListCardIndicator(GBCellConfigItem.Builder()
                        .setGBData(EventListCardIndicator.EventCardDataObject(listData[i], mEventsGroupInfo?.get(listData[i].getId()),
                                shouldSplitByDay))
                        .setId(listData[i].getId())
                        .setSpecificWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setSpecificHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setIsFirstItem(i == 0)
                        .setIsLastItem(i == listData.size - 1)
                        .setShouldApplyMarginTop(i == 0)
                        .setShouldApplyMarginBottom(i == listData.size - 1)
                        .setClickListener(View.OnClickListener {
                            // i is captured per loop pass, so each card opens the detail screen at
                            // its own position.
                            val intent = NavigationAndDetailsFactory.createEventDetailIntent(mSectionId, listDataWithoutGroups, i, mContext)
                            mContext.startActivity(intent)
                            // mContext must be an Activity, or this cast throws
                            // ClassCastException.
                            NavigationAnimationUtils.overrideForwardAnimation((mContext as Activity), mSectionId)
                        })
                        .setUniversalIndicatorHelper(GBUniversalIndicatorHelper())
                        .setUniversalUIParameters(cellUIParams)
                        .setDecorationConfig(CellDecorationVerticalConf())
                        .setSeparatorInfo(null)
                        .build()))
            }
        }
        addGBListIndicators(gbListIndicators, cleanListBefore)
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    override fun getLayoutManagerType(): GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType? {
        return GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    /**
     * Walks the events in order and groups only neighbours, so events on the same day that are not
     * next to each other end up in separate groups. Each group's end date goes into groupsEndDate
     * at the same position.
     */
    private fun initEventsGroups(eventsList: List<GBEvent>) {
        val eventsGroups: MutableList<List<GBEvent?>> = ArrayList()
        val groupsEndDate: MutableList<String?> = ArrayList()
        // Returning here leaves both maps as the previous call left them.
        if (eventsList.isEmpty()) return
        val currentDate = Date()
        var currentGroup: MutableList<GBEvent?> = ArrayList()
        var groupEventsToBeRepeated :List<GBEvent?> = ArrayList()

        for (event in eventsList) {
            if (currentGroup.isEmpty()) {
                currentGroup.add(event)
                continue
            }
            val previous = currentGroup[currentGroup.size - 1]
            val eventDate = event.getDateObject(event.getSortDate())
            // By default, an event dated before now or today joins the previous group, as does one
            // whose when-string matches the previous event's, ignoring case. A future event with a
            // different when-string starts a new group.
            var isInTheSameGroup = eventDate!!.before(currentDate) || DateUtils.isToday(eventDate.time)
                    || previous!!.getWhenString().equals(event.getWhenString(), ignoreCase = true)

            // START_DATE replaces the default rule with a same-calendar-day check against the
            // previous event.
            if (Settings.getGbsettingsSectionsBulletDisplay(mSectionId) == SettingsConstants.BulletDisplayType.START_DATE) {
                isInTheSameGroup = org.apache.commons.lang3.time.DateUtils.isSameDay(event.getDateObject(), previous!!.getDateObject())
            }
            // HOUR puts every event in a group of its own.
            if (Settings.getGbsettingsSectionsBulletDisplay(mSectionId) == SettingsConstants.BulletDisplayType.HOUR) {
                isInTheSameGroup = false
            }
            if (!isInTheSameGroup) {
                if (!mRepeatEvents) {
                    // A copy is stored because currentGroup is cleared below, and the previous
                    // event's groupDate is recorded as the end date.
                    eventsGroups.add(ArrayList(currentGroup))
                    groupsEndDate.add(previous!!.groupDate)
                } else {
                    //Add events to repeat from previous date
                    currentGroup.addAll(0, groupEventsToBeRepeated)

                    eventsGroups.add(ArrayList(currentGroup))
                    groupsEndDate.add(previous!!.groupDate)
                    // The closed group's end date is parsed back to a Date, and the group is then
                    // filtered down to the timed events that end on a later day.
                    val endDate = event.getDateObject(groupsEndDate[groupsEndDate.size - 1])
                    groupEventsToBeRepeated = getEventsToRepeat(currentGroup, endDate!!)
                    // Moves to the next day.
                    endDate.time = endDate.time + DateUtils.DAY_IN_MILLIS
                    val eventStartDate = event.getDateObject(event.getSortDate())
                    // Adds one group of carried events for each day between the closed group and
                    // this event's start day, stopping early once nothing is left to carry.
                    // Example: a timed event ending two days later produces one or two extra day
                    // groups, depending on where the next event starts.
                    while (!groupEventsToBeRepeated.isEmpty() && !org.apache.commons.lang3.time.DateUtils.isSameDay(eventStartDate, endDate)) {
                        eventsGroups.add(groupEventsToBeRepeated)
                        groupsEndDate.add(CommonConstants.DATE_INPUT_FORMATTER_GMT1.getDateFormat().format(endDate))
                        endDate.time = endDate.time + DateUtils.DAY_IN_MILLIS
                        groupEventsToBeRepeated = getEventsToRepeat(groupEventsToBeRepeated, endDate)
                    }
                }
                // The groups stored above are copies because currentGroup is cleared and reused
                // here. Storing it directly would empty those groups.
                currentGroup.clear()
            }
            // The event either joins the open group or starts the fresh, empty one.
            currentGroup.add(event)
            }

        // The last group is not closed inside the loop, so it is flushed here; its end date comes
        // from the last event's sortDate rather than its groupDate.
        if (!currentGroup.isEmpty()) {
            if (mRepeatEvents && !groupEventsToBeRepeated.isEmpty()) {
                currentGroup.addAll(0, groupEventsToBeRepeated)
            }
            eventsGroups.add(currentGroup)
            groupsEndDate.add(currentGroup[currentGroup.size - 1]!!.sortDate)
        }

        //Init eventsWithDateIndexes
        mEventsWithDateIndexes = HashSet()
        // indexOf returns the first matching position, so a group that opens with a carried event
        // points to that event's original position.
        for (eventsGroup in eventsGroups) {
            mEventsWithDateIndexes!!.add(eventsList.indexOf(eventsGroup[0]))
        }

        //Init event item group info map by id
        mEventsGroupInfo = HashMap()
        // Entries are keyed by id, so an event carried into several groups keeps the GroupInfo of
        // the last group it appears in.
        for (i in eventsGroups.indices) {
            val eventsGroup = eventsGroups[i]
            for (j in eventsGroup.indices) {
                val groupInfo = EventListCardIndicator.GroupInfo(i, j == 0)
                mEventsGroupInfo!!.put(eventsGroup[j]!!.id, groupInfo)
            }
        }
    }

    /**
     * Keeps the order of the input and returns a new list each time.
     */
    private fun getEventsToRepeat(events: List<GBEvent?>, refDate: Date): ArrayList<GBEvent?> {
        val repeated :ArrayList<GBEvent?> = ArrayList<GBEvent?>()
        for (event in events) {
            if (weHaveToRepeatThisEvent(event!!, refDate)) repeated.add(event)
        }
        return repeated
    }

    /**
     * All-day events are never carried. A timed event is carried only if it ends after refDate on
     * a different calendar day: ending that evening gives false, ending the next morning gives
     * true.
     */
    private fun weHaveToRepeatThisEvent(event: GBEvent, refDate: Date): Boolean {
        if (event.isAllDay) {
            return false
        }
        val eventEndDate: Date = event.getDateObject(event.endDate)!!
        return if (eventEndDate.after(refDate) && !org.apache.commons.lang3.time.DateUtils.isSameDay(eventEndDate, refDate)) true else false
    }
}
