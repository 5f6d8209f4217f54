/*
 * Draws one event row as a card: a date badge, a title, an optional location subtitle and info
 * line, an action button, an optional thumbnail and a divider. The constructor inflates the card
 * layout into the cell content and binds every subview once, so the fields are final and
 * `findViews` has nothing left to do. `initUI` then styles those views from an
 * `EventsListCellUIParameters`, which reads all its settings for one id when it is built. After
 * that, callers use the public toggles to adjust each row: divider, all-day icon, badge
 * visibility, badge position and the action-button listener.
 */
package com.obvizo.v2.core.events.list.views

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.R
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters
import com.obvizo.v2.core.common.cell_parameters.helpers.AbsUniversalUIParametersBaseHelper
import com.obvizo.v2.core.common.utils.ui.GutterType
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getDynamicGutter
import com.obvizo.v2.core.common.utils.ui.setPaddingBottom
import com.obvizo.v2.core.common.utils.ui.setStartMargin
import com.obvizo.v2.core.common.utils.ui.setTopMargin
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ItemTitleView
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.GBIcon
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * A universal cell whose parameters type is the nested class below, so `initUI` receives the
 * bullet, font and button settings declared there.
 */
class EventListCardCell: UniversalCell<EventListCardCell.EventsListCellUIParameters> {
    val mDateContainer: ViewGroup
    val mItemTitleView: ItemTitleView
    val mSubTitleContainer: GBLinearLayout
    val mSubTitleIcon: ImageView
    val mSubtitle: GBTextView
    val mInfos: GBTextView
    val mBuyButton: GBButtonIcon
    val mImageView: GBImageView
    val mCustomDivider: ImageView
    val mAllDayIcon: AppCompatImageView
    val mDateDay: GBTextView
    val mDateMonth: GBTextView
    val mTimeText: GBTextView
    val mCellDataContainer: LinearLayout

    /**
     * The layout is attached straight into `getCellContent()` (attachToRoot true), so each
     * `findViewById` after it finds the inflated views.
     */
    constructor(context: Context): super(context) {
        LayoutInflater.from(context).inflate(R.layout.event_list_card_cell, getCellContent(), true)

        mDateContainer = findViewById(R.id.event_date_indicator)
        mItemTitleView = findViewById(R.id.event_title)
        mSubTitleContainer = findViewById(R.id.event_subtitle_container)
        mSubTitleIcon = findViewById(R.id.event_subtitle_icon)
        mSubtitle = findViewById(R.id.event_subtitle)
        mInfos = findViewById(R.id.event_infos)
        mBuyButton = findViewById(R.id.event_action_button)
        mImageView = findViewById(R.id.event_image)
        mCustomDivider = findViewById(R.id.custom_cell_divider)

        // These four are looked up inside the date badge rather than the whole cell, so their ids
        // only need to be unique within the badge.
        mAllDayIcon = mDateContainer.findViewById(R.id.event_date_all_day_icon)
        mDateDay = mDateContainer.findViewById(R.id.event_date_day)
        mDateMonth = mDateContainer.findViewById(R.id.event_date_month)
        mTimeText = mDateContainer.findViewById(R.id.event_date_today_bullet)
        mCellDataContainer = findViewById(R.id.event_cell_data_container)
    }

    /** Views are bound in the constructor */
    override fun findViews() {}
    /**
     * The thumbnail is reported as the deepest view for clipping and the cell itself as the
     * highest.
     */
    override fun getDeepestViewForClipping(): View? {
        return mImageView
    }

    override fun getHighestViewForClipping(): View? {
        return this
    }

    /**
     * The parent's `initUI` runs first, and then this method styles the subviews. It uses
     * `contentSpacing` for most gaps and the global gutter for the data container's bottom
     * padding.
     */
    override fun initUI(uiParameters: EventsListCellUIParameters) {
        super.initUI(uiParameters)

        // A ROUND bullet uses `Float.MAX_VALUE` as its radius, which rounds the corners as far as
        // the badge size allows. Any other shape asks `GBUiUtils` for the radius of the built
        // shape.
        val radius = if (uiParameters.mBulletShape.type == GBUIShape.ShapeType.ROUND) {
                Float.MAX_VALUE
            } else {
                GBUiUtils.getRadiusForShape(context, GBUISettingsHelper.buildGBUIShape(uiParameters.mBulletShape))
            }

        val gradient = uiParameters.mBulletBackgroundColorGradient
        if (gradient.isEnabled) {
            mDateContainer.background = gradient.generateDrawable(radius)
        } else {
            // Converting `Float.MAX_VALUE` with `toInt()` saturates in Kotlin. For a round bullet,
            // the solid background therefore gets `Int.MAX_VALUE` as its corner radius.
            mDateContainer.background = UiUtils.createRectangleBackground(uiParameters.mBulletBackgroundColor, radius.toInt())
        }
        // Clips the badge's children to the outline of the rounded background set just above, so
        // square content does not poke past the corners.
        mDateContainer.clipToOutline = true

        // Each badge font goes through `resetLineHeight` and `resetLetterSpacing` before it is
        // applied. The time text shares the secondary font with the month.
        mDateDay.setGBSettingsFont(uiParameters.mBulletMainFont.resetLineHeight().resetLetterSpacing())
        mDateMonth.setGBSettingsFont(uiParameters.mBulletSecondaryFont.resetLineHeight().resetLetterSpacing())
        mTimeText.setGBSettingsFont(uiParameters.mBulletSecondaryFont.resetLineHeight().resetLetterSpacing())
        mAllDayIcon.setColorFilter(uiParameters.mBulletIconColor)

        // The thumbnail is made visible only in this branch, and the title's top margin below is
        // added only in the same case, to space the title from the image.
        if (uiParameters.mShowThumb) {
            mImageView.visibility = View.VISIBLE
        }

        val gutterSizes = uiParameters.contentSpacing

        mItemTitleView.let {
            if (uiParameters.mShowThumb) {
                it.setTopMargin(gutterSizes.getDynamicGutter())
            }
            it.initUI(uiParameters.mId)
            it.titleView.setGBSettingsFont(uiParameters.mTitleFont)
            it.titleView.maxLines = 3
            it.titleView.ellipsize = TextUtils.TruncateAt.END
        }
        // Infos and subtitle are shown or hidden together. When shown, each gets a half gutter
        // above it.
        if (uiParameters.mShowInfos) {
            mInfos.setTopMargin(gutterSizes.getDynamicGutter(GutterType.HALF))
            mInfos.setGBSettingsFont(uiParameters.mInfosFont)
            mInfos.visibility = View.VISIBLE

            mSubTitleContainer.setTopMargin(gutterSizes.getDynamicGutter(GutterType.HALF))
            mSubtitle.setGBSettingsFont(uiParameters.mSubtitleFont)
            // The subtitle icon is the settings icon with key "location", tinted with the subtitle
            // font's color so icon and text match.
            mSubTitleIcon.setImageBitmap(DataManager.instance().getSettingsIcon(GBIcon().apply {
                iconKey = "location"
                color = uiParameters.mSubtitleFont.color
            }))
            mSubtitle.visibility = View.VISIBLE
            mSubTitleContainer.visibility = View.VISIBLE
        } else {
            mInfos.visibility = View.GONE
            mSubTitleContainer.visibility = View.GONE
        }

        // The action button takes the level-1 style built from the section's buy-button settings.
        GBButtonGlobalStyleHelper.startHelperButton(mBuyButton)
                .styleButtonWithLevel(1, uiParameters.mBuyButtonSettings)

        mBuyButton.setTopMargin(gutterSizes.getDynamicGutter())

        mSubTitleContainer.setIsRtl(uiParameters.mIsRtl)

        // In RTL, the title, subtitle and info text are right-aligned. The subtitle container
        // receives the RTL flag separately, just above.
        if (uiParameters.mIsRtl) {
            mItemTitleView.titleView.gravity = Gravity.RIGHT
            mSubtitle.gravity = Gravity.RIGHT
            mInfos.gravity = Gravity.RIGHT
        }

        // The divider drawable comes from the divider type and color. It is indented by the same
        // dynamic gutter used for the data container's start margin.
        val divider = UiUtils.getListSeparator(context, uiParameters.mDividerType, uiParameters.mDividerColor)
        mCustomDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        mCustomDivider.setImageDrawable(divider)
        mCustomDivider.setStartMargin(gutterSizes.getDynamicGutter())

        // Bottom padding uses the global gutter from `Settings`, not this cell's `contentSpacing`.
        // Start margin uses `contentSpacing`.
        mCellDataContainer.setPaddingBottom(Settings.getGbsettingsGutter().getDynamicGutter())
        mCellDataContainer.setStartMargin(gutterSizes.getDynamicGutter())
    }

    /**
     * Thumbnail shape and shadow are converted from settings models to UI-kit models and handed to
     * the image view.
     */
    override fun manageThumbnailShape(shape: GBSettingsShape, shapeInfo: GBBackgroundShapeInfo) {
        mImageView.manageShape(shape.toGBUIShape(), shapeInfo.toGBUIShapeInfo())
    }

    override fun manageThumbnailShadow(shadow: GBSettingsShadow, shape: GBSettingsShape) {
        mImageView.manageShadow(shadow.toGBUIShadow(), shape.toGBUIShape())
    }

    fun showDivider(show: Boolean) {
        mCustomDivider.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Hides day, month and time and shows the icon instead.
     */
    fun showAllDayIcon() {
        mDateDay.visibility = View.GONE
        mDateMonth.visibility = View.GONE
        mTimeText.visibility = View.GONE
        mAllDayIcon.visibility = View.VISIBLE
    }

    /**
     * Only hides the icon. Day, month and time stay hidden after `showAllDayIcon`, so a caller
     * reusing the cell must make them visible again itself.
     */
    fun hideAllDayIcon() {
        mAllDayIcon.visibility = View.GONE
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space, so the title column does not shift
     * between rows with and without a badge.
     */
    fun toggleDateContainer(show: Boolean) {
        mDateContainer.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Has an effect only when the badge's direct parent is a ConstraintLayout; otherwise the safe
     * cast yields null and nothing changes.
     */
    fun toggleMoveDateContainerToBottom(moveToBottom: Boolean) {
        (mDateContainer.parent as? ConstraintLayout)?.let {
            val constraintSet = ConstraintSet()
            // Cloning copies the parent's current constraints, so only the badge's vertical anchor
            // is edited and everything else is reapplied unchanged.
            constraintSet.clone(it)

            val viewId = mDateContainer.id
            // The opposite edge is cleared before connecting the new one, so the badge is pinned
            // to exactly one parent edge (top or bottom) rather than centred between both.
            if (moveToBottom) {
                constraintSet.clear(viewId, ConstraintSet.TOP)
                constraintSet.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            } else {
                constraintSet.clear(viewId, ConstraintSet.BOTTOM)
                constraintSet.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            }

            constraintSet.applyTo(it)
        }
    }

    /**
     * The listener is set on the same button styled in `initUI`; setting it again replaces the
     * previous one.
     */
    fun setOnActionButtonClickListener(listener: View.OnClickListener) {
        mBuyButton.setOnClickListener(listener)
    }

    /**
     * Per-section display settings for the event card. Every field is read from `Settings` with
     * the same id once, in the constructor, after the parent's constructor has run with that id
     * and helper.
     */
    class EventsListCellUIParameters: UniversalUIParameters {
        val mBuyButtonSettings: GBSettingsButton
        val mBulletDisplay: SettingsConstants.BulletDisplayType
        val mInfosFont: GBSettingsFont
        val mDateBackgroundColor: Int
        val mDateColor: Int
        val mBulletMainFont: GBSettingsFont
        val mBulletSecondaryFont: GBSettingsFont
        val mBulletIconColor: Int
        /**
         * Its `type` decides in `initUI` between a fully rounded badge and a radius computed from
         * the shape.
         */
        val mBulletShape: GBSettingsShape
        val mBulletBackgroundColor: Int
        /**
         * When this gradient is enabled, it replaces `mBulletBackgroundColor` as the badge
         * background.
         */
        val mBulletBackgroundColorGradient: GBSettingsGradient

        constructor(id: String, uiParamsHelper: AbsUniversalUIParametersBaseHelper): super(id, uiParamsHelper) {
            mBuyButtonSettings = Settings.getGbsettingsSectionsBuyButton(id)
            mBulletDisplay = Settings.getGbsettingsSectionsBulletDisplay(id)
            mInfosFont = Settings.getGbsettingsSectionsInfosfont(id)
            mDateBackgroundColor = Settings.getGbsettingsSectionsDatebackgroundcolor(id)
            mDateColor = Settings.getGbsettingsSectionsDateColor(id)
            mBulletMainFont = Settings.getGbsettingsSectionsDatebulletMainfont(id)
            mBulletSecondaryFont = Settings.getGbsettingsSectionsDatebulletSecondaryFont(id)
            mBulletIconColor = Settings.getGbsettingsSectionsDatebulletIconcolor(id)
            mBulletShape = Settings.getGbsettingsSectionsDatebulletShape(id)
            mBulletBackgroundColor = Settings.getGbsettingsSectionsDatebulletBackgroundColor(id)
            mBulletBackgroundColorGradient = Settings.getGbsettingsSectionsDatebulletBackgroundColorgradient(id)
        }
    }
}
