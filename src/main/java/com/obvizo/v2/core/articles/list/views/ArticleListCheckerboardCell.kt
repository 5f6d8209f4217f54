/*
 * Builds a checkerboard row from a layout inflated into the cell's content, holding the views the
 * indicator fills. initUI applies the fonts and hides the thumbnail or infos line by the UI
 * parameters, and setOdd moves the thumbnail to one side or the other of the row as rows
 * alternate.
 */
package com.obvizo.v2.core.articles.list.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.helpers.AbsUniversalUIParametersBaseHelper
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell

/**
 * A checkerboard row: the article's thumbnail on one half, its texts on the other; odd rows put
 * the thumbnail on the other side.
 */
class ArticleListCheckerboardCell(context: Context) : UniversalCell<ArticleListCheckerboardCell.ArticleListCheckerboardCellUIParameters>(context) {

    val mRow: LinearLayout
    val mImageView: ImageView
    val mTexts: View
    val mPremium: GBTextView
    val mTitle: GBTextView
    val mSubtitle: GBTextView
    val mInfos: GBTextView

    init {
        // Attached at once, so the findViewById calls below find the inflated views.
        LayoutInflater.from(context).inflate(R.layout.article_list_checkerboard_cell, cellContent, true)
        mRow = findViewById<LinearLayout>(R.id.article_cell_row)
        mImageView = findViewById<ImageView>(R.id.article_cell_image)
        mTexts = findViewById<View>(R.id.article_cell_texts)
        mPremium = findViewById<GBTextView>(R.id.article_cell_premium)
        mTitle = findViewById<GBTextView>(R.id.article_cell_title)
        mSubtitle = findViewById<GBTextView>(R.id.article_cell_subtitle)
        mInfos = findViewById<GBTextView>(R.id.article_cell_infos)
    }

    /** Views are bound in init */
    override fun findViews() {}

    /**
     * The thumbnail is the view handed back for clipping.
     */
    override fun getDeepestViewForClipping(): View? = mImageView

    override fun initUI(uiParameters: ArticleListCheckerboardCellUIParameters) {
        super.initUI(uiParameters)
        mTitle.setGBSettingsFont(uiParameters.mTitleFont)
        mSubtitle.setGBSettingsFont(uiParameters.mSubtitleFont)
        // The infos line takes the subtitle's font, as the parameters give no font of their own
        // for it.
        mInfos.setGBSettingsFont(uiParameters.mSubtitleFont)
        mImageView.visibility = if (uiParameters.mShowThumb) View.VISIBLE else View.GONE
        mInfos.visibility = if (uiParameters.mShowInfos) View.VISIBLE else View.GONE
    }

    /** Odd rows show the thumbnail after the texts. */
    fun setOdd(isOdd: Boolean) {
        // Moves the image only when its side is wrong. Row [image, texts] with isOdd true: its
        // index 0 is not 1, which differs from true, so it is removed and put back at 1, giving
        // [texts, image]; the same call again finds index 1 and changes nothing, so a recycled row
        // is reordered only when its parity changes.
        if ((mRow.indexOfChild(mImageView) == 1) != isOdd) {
            mRow.removeView(mImageView)
            mRow.addView(mImageView, if (isOdd) 1 else 0)
        }
    }

    class ArticleListCheckerboardCellUIParameters(id: String, uiParamsHelper: AbsUniversalUIParametersBaseHelper) :
        UniversalUIParameters(id, uiParamsHelper)
}
