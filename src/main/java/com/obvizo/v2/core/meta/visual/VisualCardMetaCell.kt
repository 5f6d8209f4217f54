package com.obvizo.v2.core.meta.visual

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.helpers.AbsUniversalUIParametersBaseHelper
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings
import java.util.Locale

/**
 * A visual card for any kind of item: a thumbnail, then top infos, a title and bottom infos, each
 * in the font and number of lines the mapping gives.
 */
class VisualCardMetaCell(context: Context) : UniversalCell<VisualCardMetaCell.VisualCardMetaCellUIParameters>(context) {

    val mImageView: ImageView
    val mPlayIcon: View
    val mPremium: GBTextView
    val mInfosTop: GBTextView
    val mTitle: GBTextView
    val mInfosBottom: GBTextView
    private var mUIParameters: VisualCardMetaCellUIParameters? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.visual_card_meta_cell, cellContent, true)
        mImageView = findViewById<ImageView>(R.id.visual_card_image)
        mPlayIcon = findViewById<View>(R.id.visual_card_play_icon)
        mPremium = findViewById<GBTextView>(R.id.visual_card_premium)
        mInfosTop = findViewById<GBTextView>(R.id.visual_card_infos_top)
        mTitle = findViewById<GBTextView>(R.id.visual_card_title)
        mInfosBottom = findViewById<GBTextView>(R.id.visual_card_infos_bottom)
    }

    /** Views are bound in init */
    override fun findViews() {}

    override fun getDeepestViewForClipping(): View? = mImageView

    override fun initUI(uiParameters: VisualCardMetaCellUIParameters) {
        super.initUI(uiParameters)
        mUIParameters = uiParameters
        val mapping = uiParameters.mapping
        mTitle.setGBSettingsFont(mapping.getTitleFont(uiParameters))
        mTitle.maxLines = uiParameters.titleMaxLines
        mInfosTop.setGBSettingsFont(mapping.getInfoTopFont(uiParameters))
        mInfosTop.maxLines = mapping.getInfosTopLines(uiParameters)
        mInfosBottom.setGBSettingsFont(mapping.getInfoBottomFont(uiParameters))
        mInfosBottom.maxLines = mapping.getInfosBottomLines(uiParameters)
        mImageView.visibility = if (uiParameters.hideThumb) View.GONE else View.VISIBLE
        mPlayIcon.visibility = if (uiParameters.showPlayIcon) View.VISIBLE else View.GONE
        val gravity = if (uiParameters.centerTexts) Gravity.CENTER_HORIZONTAL else Gravity.START
        listOf(mInfosTop, mTitle, mInfosBottom).forEach { it.gravity = gravity }
    }

    /** Shows the texts of an item (an empty one hides its line) and whether it is premium. */
    fun setTexts(infosTop: String, title: String, infosBottom: String, premium: Boolean) {
        val uiParameters = mUIParameters ?: return
        setLine(mInfosTop, if (uiParameters.uppercaseInfosTop) infosTop.uppercase(Locale.getDefault()) else infosTop, uiParameters.hideInfosTop)
        setLine(mTitle, title, uiParameters.hideTitle)
        setLine(mInfosBottom, infosBottom, uiParameters.hideInfosBottom)
        mPremium.visibility = if (premium && uiParameters.showPremiumSticker) View.VISIBLE else View.GONE
    }

    private fun setLine(line: GBTextView, text: String, hidden: Boolean) {
        line.text = text
        line.visibility = if (hidden || text.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // the thumbnail is as high as 3/4 of the card's width, or as wide for a square one
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val square = mUIParameters?.squareThumb == true
        val thumbHeight = if (square) width else width * 3 / 4
        if (width > 0 && mImageView.layoutParams.height != thumbHeight) {
            mImageView.layoutParams.height = thumbHeight
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /** Which fonts and how many lines each text of the card takes. */
    interface VisualCardMetaMapping {
        fun getTitleFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont = uiParameters.mTitleFont
        fun getInfoBottomFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont = uiParameters.mSubtitleFont
        fun getInfoTopFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont = uiParameters.mInfosFont
        fun getInfosBottomLines(uiParameters: VisualCardMetaCellUIParameters): Int = 2
        fun getInfosTopLines(uiParameters: VisualCardMetaCellUIParameters): Int = 1
    }

    /** The cards' look: the section's, the mapping's fonts and lines, and what the card shows. */
    class VisualCardMetaCellUIParameters(
        id: String,
        uiParamsHelper: AbsUniversalUIParametersBaseHelper,
        val mapping: VisualCardMetaMapping,
        val hideThumb: Boolean,
        val hideTitle: Boolean,
        val hideInfosTop: Boolean,
        val hideInfosBottom: Boolean,
        val squareThumb: Boolean,
        val showPlayIcon: Boolean,
        val centerTexts: Boolean,
        val uppercaseInfosTop: Boolean,
        val showPremiumSticker: Boolean
    ) : UniversalUIParameters(id, uiParamsHelper) {

        val mInfosFont: GBSettingsFont = Settings.getGbsettingsSectionsInfosfont(id)
        var titleMaxLines = 3

        /** The small card of a grid: a title of two lines at most. */
        fun setupSmall(): VisualCardMetaCellUIParameters {
            titleMaxLines = 2
            return this
        }
    }
}
