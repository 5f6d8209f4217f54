/*
 * Builds the item list for a social-links widget. It reads the configured link elements and the
 * header flag from WidgetsSettings for mWidgetId, clears mWidgetItems and adds at most one
 * GBWidgetSocial cell holding every link. The header flag decides whether that cell acts as the
 * first item. notifyDataRefreshed then reports the rebuilt list.
 */
package com.obvizo.v2.core.widgets.social.loaders

import android.content.Context

import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationVerticalConf
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetLoaderNavigation
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.social.data.GBWidgetSocial
import com.obvizo.v2.core.widgets.social.views.WSocialCell

/**
 * mWidgetId, mParentSectionWidgetId, mWidgetItems and notifyDataRefreshed are inherited, not
 * declared here.
 */
class WidgetLoaderSocial(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderNavigation(context, widgetId, listener) {

    override fun allowHeader(): Boolean {
        return true
    }

    // Header type id used by this widget
    override fun getHeaderType(): Int {
        return 119
    }

    override fun buildGBWidgetItems() {
        val links = WidgetsSettings.getGbsettingsWidgetsElements(mWidgetId)
        val headerVisible = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId)

        // A null parent section id reaches the UI helper as an empty string, while the builder
        // below still gets the raw nullable value.
        val parentSectionWidgetId = mParentSectionWidgetId ?: ""

        val commonUIParametersHelper = UniversalWidgetUIParametersHelper(
            mWidgetId,
            parentSectionWidgetId
        )

        val widgetUISettings = WSocialCell.WSocialUIParameters(mWidgetId, commonUIParametersHelper)

        // Throws if the settings return null links. An empty list leaves mWidgetItems empty, so
        // items built before are not shown any more.
        mWidgetItems.clear()
        if (links!!.isNotEmpty()) {

            mWidgetItems.add(

                // 91 is the social widget item type
                GBWidgetSocial.Builder(mWidgetId, 91)
                    .setGbLinkNavigationElements(links)
                    .setParentGroupSectionId(mParentSectionWidgetId)
                    .setShouldApplyMarginTop(!headerVisible)
                    .setIsFirstItem(!headerVisible)
                    .setIsLastItem(true)
                    .setShouldApplyMarginBottom(true)
                    .setShouldApplyPaddingTop(true)
                    .setShouldApplyPaddingBottom(true)
                    .setShouldApplyPaddingLeft(true)
                    .setShouldApplyPaddingRight(true)
                    .setUniversalIndicatorHelper(GBUniversalIndicatorHelper())
                    .setUniversalUIParameters(widgetUISettings)
                    .setDecorationConfig(CellDecorationVerticalConf())
                    .build()
            )
        }

        // Runs even when no cell was added, so listeners also see an emptied list.
        notifyDataRefreshed()
    }
}
