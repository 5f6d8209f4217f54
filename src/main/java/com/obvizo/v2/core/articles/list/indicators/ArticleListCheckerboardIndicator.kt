/*
 * Binds one checkerboard row: initCell styles a new cell once and sizes it from the cell config,
 * then refreshCell fills it for each article it shows. The data must be an
 * ArticleListCheckerboardDataObject, which carries the article with its odd flag, so that rows can
 * alternate sides.
 */
package com.obvizo.v2.core.articles.list.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.articles.list.views.ArticleListCheckerboardCell
import com.obvizo.v2.core.articles.list.views.ArticleListCheckerboardCell.ArticleListCheckerboardCellUIParameters
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle

/** Binds one article row of the checkerboard list. */
class ArticleListCheckerboardIndicator(cellConfig: GBCellConfigItem) :
    UniversalIndicator<GBCellConfigItem, ArticleListCheckerboardCellUIParameters, ArticleListCheckerboardCell>(cellConfig) {

    override fun getViewCell(context: Context, parent: ViewGroup?): ArticleListCheckerboardCell = ArticleListCheckerboardCell(context)

    override fun initCell(holder: GBRecyclerViewHolder<ArticleListCheckerboardCell>?, uiParameters: ArticleListCheckerboardCellUIParameters) {
        super.initCell(holder, uiParameters)
        // A null holder or view skips the setup; the size is the config's fixed width and height,
        // not the parent's.
        holder?.view?.let { view ->
            view.initUI(uiParameters)
            view.layoutParams.apply {
                width = cellConfigItem.specificWidth
                height = cellConfigItem.specificHeight
            }
        }
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<ArticleListCheckerboardCell>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: ArticleListCheckerboardCellUIParameters, position: Int, columnPosition: Int) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)
        val view = viewHolder?.view ?: return
        // Data of any other type, a bare GBArticle included, leaves the cell as it was last bound.
        val data = objectData._gbData as? ArticleListCheckerboardDataObject ?: return
        val article = data.article
        view.setOdd(data.isOdd)
        // With thumbnails off, initUI has already hidden the image view, so no image is loaded for
        // it.
        if (uiParameters.mShowThumb) {
            DataManager.instance().loadItemImage(article.thumbnail, view.mImageView, uiParameters.mDefaultBitmap)
        }
        view.mTitle.text = article.title
        view.mSubtitle.text = article.subtitle
        // Only an empty subtitle hides the view; a blank one of spaces stays visible.
        view.mSubtitle.visibility = if (article.subtitle.isEmpty()) View.GONE else View.VISIBLE
        // Author and the date part before the first space, with blank parts dropped: author "Desk"
        // with date "2030-06-14 18:30:00" gives "Desk · 2030-06-14"; a blank author gives
        // "2030-06-14"; a date with no space is kept whole.
        view.mInfos.text = listOf(article.author, article.date.substringBefore(' ')).filter { it.isNotBlank() }.joinToString(" · ")
        view.mPremium.visibility = if (article.isAvailableForSubscription) View.VISIBLE else View.GONE
    }

    /** An article and whether its row is an odd one (second, fourth...). */
    class ArticleListCheckerboardDataObject(val article: GBArticle, val isOdd: Boolean)
}
