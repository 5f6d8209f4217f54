/*
 * Turns a list of articles into full-width checkerboard rows for a single-column linear list.
 * addListData first builds one UI-parameter object from the section's settings, and every row
 * shares it. It then wraps each article in a cell config and an indicator and hands the whole
 * batch to addGBListIndicators in list order. Clicking a row opens the article detail screen at
 * that row's position in a copy of the list.
 */
package com.obvizo.v2.core.articles.list.adapters

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.articles.list.indicators.ArticleListCheckerboardIndicator
import com.obvizo.v2.core.articles.list.views.ArticleListCheckerboardCell
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalSectionUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationVerticalConf
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.data.Settings

class ArticleListCheckerboardAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<GBArticle>(context, sectionId) {

    /**
     * A null listData yields no indicators, but addGBListIndicators is still called with the empty
     * batch and the given cleanListBefore flag.
     */
    override fun addListData(listData: List<GBArticle>?, cleanListBefore: Boolean) {
        val indicators = mutableListOf<GBRecyclerViewIndicator>()

        val uiParameters =
            ArticleListCheckerboardCell.ArticleListCheckerboardCellUIParameters(
                mSectionId,
                UniversalSectionUIParametersHelper(
                    mSectionId
                )
            )

        // Root and thumbnail take the section's shape, shadow and border settings, while the
        // content layer gets fresh default shape, shadow and border objects on each call.
        uiParameters.mRootShape = Settings.getGbsettingsSectionsListShapeWithLegacyFallback(mSectionId)
        uiParameters.mContentShape = GBSettingsShape()

        uiParameters.mThumbnailShape = Settings.getGbsettingsSectionsThumbShapeWithLegacyFallback(mSectionId)

        uiParameters.mRootShadow = Settings.getGbsettingsSectionsListShadowWithLegacyFallback(mSectionId)
        uiParameters.mContentShadow = GBSettingsShadow()

        uiParameters.mThumbnailShadow = Settings.getGbsettingsSectionsThumbShadowWithLegacyFallback(mSectionId)

        uiParameters.rootBorder = Settings.getGbsettingsSectionsListCellBorder(mSectionId)
        uiParameters.contentBorder = GBSettingsBorder()

        uiParameters.mDefaultBitmap = DataManager.instance().getSettingsBitmap(
            Settings.getGbsettingsSectionsDefaultthumbImageUrl(
                mSectionId
            )
        )
        // When getSettingsBitmap returns null for the section's default thumbnail URL, a bitmap
        // filled with mDefaultThumbColor is generated instead, so cells without an image still get
        // a placeholder.
        if (uiParameters.mDefaultBitmap == null)
            uiParameters.mDefaultBitmap = UiUtils.generateColorBitmap(uiParameters.mDefaultThumbColor)

        uiParameters.contentSpacing = Settings.getGbsettingsSectionsListCellSpacing(mSectionId, Settings.getGbsettingsGutter())

        // The click listeners capture this copy, so the detail screen gets the list as it was when
        // the rows were built even if the caller later changes listData; it is null when listData
        // is null.
        val list = listData?.let { ArrayList(it) }

        // The second data argument alternates row by row: false at even indexes and true at odd
        // ones (0 false, 1 true, 2 false). Row height is half the screen width minus the
        // horizontal margins, for example (1080 - (40 + 40)) / 2 = 500 px. Top margin is applied
        // only to index 0 and bottom margin only to the last index.
        listData?.forEachIndexed { index, it ->

            val cellConfig = GBCellConfigItem.Builder()
                .setGBData(
                    ArticleListCheckerboardIndicator.ArticleListCheckerboardDataObject(
                        it,
                        index % 2 != 0
                    )
                )
                .setId(it.id)
                .setSpecificWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setSpecificHeight((UiUtils.getScreenWidth(mContext) - (uiParameters.mMarginLeft + uiParameters.mMarginRight)) / 2)
                .setIsFirstItem(index == 0)
                .setIsLastItem(index == listData.size - 1)
                .setShouldApplyMarginTop(index == 0)
                .setShouldApplyMarginBottom(index == listData.size - 1)
                .setClickListener {
                    // The cast requires mContext to be an Activity; any other Context makes the
                    // click throw ClassCastException. The forward transition is overridden only
                    // after startActivity.
                    val intent = NavigationAndDetailsFactory.createArticleDetailIntent(mSectionId, list, index, mContext)
                    mContext.startActivity(intent)
                    NavigationAnimationUtils.overrideForwardAnimation(mContext as Activity, mSectionId)
                }
                .setUniversalIndicatorHelper(GBUniversalIndicatorHelper())
                .setUniversalUIParameters(uiParameters)
                .setDecorationConfig(CellDecorationVerticalConf())
                .setSeparatorInfo(null)
                .build()

            indicators.add(
                ArticleListCheckerboardIndicator(
                    cellConfig
                )
            )
        }

        addGBListIndicators(indicators, cleanListBefore)
    }

    /**
     * A linear layout with one column, so each article fills a whole row at the computed height.
     */
    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType = GBRecyclerLayoutManagerType.LINEAR_LAYOUT

    override fun getGBColumnsCount(): Int = 1
}
