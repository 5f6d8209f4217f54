/*
 * Lays out articles as small visual cards in a two-column grid. addListData builds one shared
 * UI-parameter object with a font and line-count mapping for the card. It then creates one cell
 * config per article, and that cell's first-row, last-row and column flags decide where outer
 * margins, padding and dividers go. Clicking a card opens the article detail screen at its index
 * in a copied list. When exactly one article is given, an empty placeholder cell fills the second
 * column before the batch reaches addGBListIndicators.
 */
package com.obvizo.v2.core.articles.list.adapters

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.articles.list.indicators.ArticleVisualCardsIndicator
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalSectionUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalGhostIndicatorHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationGridConf
import com.obvizo.v2.core.common.views.cells.universal.models.UniversalSeparatorInfo
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import kotlin.math.ceil

class ArticleListGridVisualCardAdapter(context: Context, sectionId: String) : GBBaseRecyclerAdapter<GBArticle>(context, sectionId) {

    override fun addListData(listData: List<GBArticle>?, cleanListBefore: Boolean) {
        val indicators = mutableListOf<GBRecyclerViewIndicator>()

        // The mapping gives titles the title font, the bottom info block the subtitle font with a
        // line count of 3, and the top info block the infos font with a line count of 2.
        // setupSmall is applied before all cells share the object.
        val uiparams = VisualCardMetaCell.VisualCardMetaCellUIParameters(
            mSectionId,
            UniversalSectionUIParametersHelper(mSectionId),
            object : VisualCardMetaCell.VisualCardMetaMapping {

                override fun getTitleFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont {
                    return uiParameters.mTitleFont
                }

                override fun getInfoBottomFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont {
                    return uiParameters.mSubtitleFont
                }

                override fun getInfoTopFont(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): GBSettingsFont {
                    return uiParameters.mInfosFont
                }

                override fun getInfosBottomLines(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): Int {
                    return 3
                }

                override fun getInfosTopLines(uiParameters: VisualCardMetaCell.VisualCardMetaCellUIParameters): Int {
                    return 2
                }

            },
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            true
        ).setupSmall()

        // This snapshot is what every click listener passes to the detail screen; it is null when
        // listData is null, in which case no cells are built.
        val list = listData?.let { ArrayList(it) }

        listData?.forEachIndexed { index, it ->
            val isLastRow = index >= ((ceil(listData.size.toDouble() / gbColumnsCount) - 1) * gbColumnsCount)

            val cellConfig = GBCellConfigItem.Builder()
                .setGBData(it)
                .setId(it.id)
                .setSpanWidth(0.5f)
                .setSpecificHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setIsFirstItem(index == 0)
                .setIsLastItem(index == listData.size - 1)
                .setIsFirstColumn(index % gbColumnsCount == 0)
                .setIsLastColumn((index % gbColumnsCount == 1))
                .setShouldApplyMarginTop(index < gbColumnsCount)
                .setShouldApplyMarginBottom(isLastRow)
                .setShouldApplyPaddingTop(index < gbColumnsCount)
                .setShouldApplyPaddingBottom(isLastRow)
                .setShouldApplyPaddingLeft(index % gbColumnsCount == 0)
                .setShouldApplyPaddingRight((index % gbColumnsCount == 1))
                .setClickListener {
                    // mContext must be an Activity for the cast on the next lines to succeed.
                    val intent = NavigationAndDetailsFactory.createArticleDetailIntent(mSectionId, list, index, mContext)
                    mContext.startActivity(intent)
                    NavigationAnimationUtils.overrideForwardAnimation(mContext as Activity, mSectionId)
                }
                .setUniversalIndicatorHelper(GBUniversalIndicatorHelper())
                .setUniversalUIParameters(uiparams)
                .setDecorationConfig(CellDecorationGridConf())
                .setSeparatorInfo(

                    if (uiparams.mDividerColor != 0 && !isLastRow) {
                        UniversalSeparatorInfo(
                            uiparams.mDividerColor,
                            0,
                            0,
                            -(uiparams.rootSpacing / 2),
                            uiparams.contentPadding + if (index % gbColumnsCount == 0) uiparams.rootPadding.paddingLeft else 0,
                            uiparams.contentPadding + if (index % gbColumnsCount == 1) uiparams.rootPadding.paddingRight else 0
                        )
                    } else {
                        null
                    }

                )
                .build()

            indicators.add(
                ArticleVisualCardsIndicator(
                    cellConfig
                )
            )
        }

        // When exactly one article is given, a data-less cell without a click listener is appended
        // in the right column, with a ghost indicator helper and right-side padding. Empty lists
        // and larger odd counts such as 3 get no such cell.
        if (indicators.size == 1) {
            val cellConfig = GBCellConfigItem.Builder()
                .setSpanWidth(0.5f)
                .setSpecificHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setIsFirstItem(false)
                .setIsLastItem(true)
                .setIsFirstColumn(false)
                .setIsLastColumn(true)
                .setShouldApplyMarginTop(true)
                .setShouldApplyMarginBottom(true)
                .setShouldApplyPaddingTop(true)
                .setShouldApplyPaddingBottom(true)
                .setShouldApplyPaddingLeft(false)
                .setShouldApplyPaddingRight(true)
                .setUniversalIndicatorHelper(
                    GBUniversalIndicatorHelper(
                        false,
                        false,
                        GBUniversalGhostIndicatorHelper()
                    )
                )
                .setUniversalUIParameters(uiparams)
                .setDecorationConfig(CellDecorationGridConf())
                .build()

            indicators.add(ArticleVisualCardsIndicator(cellConfig))
        }

        addGBListIndicators(indicators, cleanListBefore)
    }

    /**
     * The grid layout manager pairs with the two-column count below, matching the 0.5 span width
     * of each cell.
     */
    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType = GBRecyclerLayoutManagerType.GRID_LAYOUT

    override fun getGBColumnsCount(): Int = 2
}
