/*
 * Binds one article card of the grid: initCell styles a new cell once and gives it the config's
 * fixed size, and refreshCell loads the thumbnail and sets the card's texts for each article
 * shown.
 */
package com.obvizo.v2.core.articles.list.indicators

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell.VisualCardMetaCellUIParameters

/** Binds one article card of the grid; a card without an article is a ghost. */
class ArticleVisualCardsIndicator(cellConfig: GBCellConfigItem) :
    UniversalIndicator<GBCellConfigItem, VisualCardMetaCellUIParameters, VisualCardMetaCell>(cellConfig) {

    override fun getViewCell(context: Context, parent: ViewGroup?): VisualCardMetaCell = VisualCardMetaCell(context)

    override fun initCell(holder: GBRecyclerViewHolder<VisualCardMetaCell>?, uiParameters: VisualCardMetaCellUIParameters) {
        super.initCell(holder, uiParameters)
        holder?.view?.let { view ->
            view.initUI(uiParameters)
            view.layoutParams.apply {
                width = cellConfigItem.specificWidth
                height = cellConfigItem.specificHeight
            }
        }
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<VisualCardMetaCell>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: VisualCardMetaCellUIParameters, position: Int, columnPosition: Int) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)
        val view = viewHolder?.view ?: return
        // Data that is not a GBArticle ends the refresh here, so a ghost card keeps only what
        // initCell set.
        val article = objectData._gbData as? GBArticle ?: return
        if (!uiParameters.hideThumb) {
            DataManager.instance().loadItemImage(article.thumbnail, view.mImageView, uiParameters.mDefaultBitmap)
        }
        // The date is cut at its first space, so "2030-06-14 18:30:00" shows as "2030-06-14"; the
        // last argument marks the card as premium.
        view.setTexts(article.date.substringBefore(' '), article.title, article.subtitle, article.isAvailableForSubscription)
    }
}
