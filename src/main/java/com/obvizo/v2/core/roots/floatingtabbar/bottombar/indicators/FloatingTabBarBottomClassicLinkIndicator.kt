/*
 * Renders one classic-link element of the floating tab bar's bottom bar as a recycler cell.
 * getViewCell creates the menu item view, initCell calls initUI on it, and refreshCell styles it
 * on every bind: title, rounded background outline, icon, background colour or image, title colour
 * and title visibility. The values come either from the element's own override fields or from the
 * shared parameters built by getUIParameters, chosen by objectData.isOverride. isSelectedItem
 * decides, at each step, which selected or normal variant applies. Holders are reused, so most
 * branches overwrite or clear images and visibility left by a previous bind.
 */
package com.obvizo.v2.core.roots.floatingtabbar.bottombar.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.roots.BrowsingSettings
import com.obvizo.v2.core.roots.BrowsingSettingsConstants
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.FloatingTabBarBottomMenuItemView
import com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements.FloatingTabBarBrowsingElementClassicLink
import com.obvizo.v2.core.roots.floatingtabbar.common.FloatingTabBarBaseElementUIParams
import com.obvizo.v2.core.roots.indicators.GBBaseBrowsingElementIndicator

/**
 * The generic arguments bind the base indicator to this cell view, the classic-link data and the
 * floating tab bar UI parameters; the class is open, so subclasses can override any of these
 * methods.
 */
open class FloatingTabBarBottomClassicLinkIndicator(
    objectData: FloatingTabBarBrowsingElementClassicLink,
    gbBrowsingModeType: BrowsingSettings.GBBrowsingModeType
) : GBBaseBrowsingElementIndicator<FloatingTabBarBottomMenuItemView, FloatingTabBarBrowsingElementClassicLink, FloatingTabBarBaseElementUIParams>(objectData, gbBrowsingModeType) {

    /**
     * Used when no mode is given; it always passes the floating tab bar mode to the primary
     * constructor.
     */
    constructor(objectData: FloatingTabBarBrowsingElementClassicLink): this(objectData, BrowsingSettings.GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR)

    override fun getViewCell(context: Context, parent: ViewGroup): FloatingTabBarBottomMenuItemView {
        return FloatingTabBarBottomMenuItemView(context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<FloatingTabBarBottomMenuItemView>?, uiParameters: FloatingTabBarBaseElementUIParams?) {
        // Does nothing when the holder or its view is null.
        gbRecyclerViewHolder?.view?.initUI()
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<FloatingTabBarBottomMenuItemView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: FloatingTabBarBaseElementUIParams?, position: Int, columnPosition: Int) {
        // The base refresh runs first, and everything below then overwrites the view properties it
        // sets.
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)

        viewHolder?.view?.viewTextTitle?.text = objectData.titleText
        viewHolder?.view?.viewTextTitle?.disableLineHeightManagement = true
        viewHolder?.view?.viewImageBackground?.let {
            it.clipToOutline = true

            // The radius is half the bar height, so a 56 px bar gives a 28 px radius and fully
            // rounded ends.
            val shape = GBUIShape(GBUIShape.ShapeType.CUSTOM, it.resources.getDimensionPixelSize(R.dimen.browsing_floatingtabbar_bottom_height) / 2)
            // The !! throws if no element order exists for floating tab bar mode, even when this
            // indicator was built with another mode.
            val orderedElementList = BrowsingSettings.getGBSettingsRootBrowsingElementsorderNode(BrowsingSettings.GBBrowsingModeType.BROWSING_MODE_FLOATINGTABBAR)!!
            val currentElementPosition = orderedElementList.indexOf(objectData.elementId)
            // Corner rounding depends on the element's position when the bar has fewer than three elements
            val isNotSecondOfPair = orderedElementList.size >= 3 || currentElementPosition != 1 || orderedElementList.size == 1
            // For a two-element bar, index 0 gives isNotFirstOfPair false and index 1 gives
            // isNotSecondOfPair false. A one-element bar, a bar of three or more, or an id missing
            // from the list (index -1) leaves both flags true.
            val isNotFirstOfPair = orderedElementList.size >= 3 || currentElementPosition != 0 || orderedElementList.size == 1
            // The two computed flags go in the first and third positions, and true is always
            // passed for the second and fourth.
            it.outlineProvider = GBUiUtils.createShapeOutlineProvider(
                    it.context,
                    shape,
                    isNotSecondOfPair, true, isNotFirstOfPair, true)
        }

        // Override elements take font, colours and textures from their own data instead of
        // uiParameters, and always show the background view.
        if(objectData.isOverride) {
            viewHolder?.view?.viewImageBackground?.visibility = View.VISIBLE
            viewHolder?.view?.viewTextTitle?.setGBSettingsFont(objectData.overridableTitlefont)

            if(isSelectedItem()) {
                val overridableIconSelectedTexture = objectData.overridableIconSelectedTexture
                // The texture bitmap is used only when it is valid. Otherwise the element icon is
                // tinted with the selected override colour.
                if (overridableIconSelectedTexture != null && overridableIconSelectedTexture.isValid)
                    viewHolder?.view?.viewImageIcon?.setImageBitmap(DataManager.instance().getSettingsBitmap(objectData.overridableIconSelectedTexture?.image?.getImageUrl()))
                else viewHolder?.view?.viewImageIcon?.setImageBitmap(UiUtils.generateSettingsImageBitmap(objectData.icon?.image, objectData.overridableIconSelectedColor))
                viewHolder?.view?.viewImageBackground?.setBackgroundColor(objectData.overridableSelectedBackgroundColor)
                // A missing or invalid selected background image clears the bitmap, so only the
                // background colour shows.
                if (objectData.overridableSelectedBackgroundImage != null) {
                    val overridableSelectedBackgroundImage = objectData.overridableSelectedBackgroundImage
                    if (overridableSelectedBackgroundImage != null && overridableSelectedBackgroundImage.isValid)
                        viewHolder?.view?.viewImageBackground?.setImageBitmap(DataManager.instance().getSettingsBitmap(objectData.overridableSelectedBackgroundImage?.getImageUrl()))
                    else viewHolder?.view?.viewImageBackground?.setImageBitmap(null)
                } else viewHolder?.view?.viewImageBackground?.setImageBitmap(null)
            } else {
                val overridableIconNormalTexture = objectData.overridableIconNormalTexture
                if (overridableIconNormalTexture != null && overridableIconNormalTexture.isValid)
                    viewHolder?.view?.viewImageIcon?.setImageBitmap(DataManager.instance().getSettingsBitmap(objectData.overridableIconNormalTexture?.image?.getImageUrl()))
                else viewHolder?.view?.viewImageIcon?.setImageBitmap(UiUtils.generateSettingsImageBitmap(objectData.icon?.image, objectData.overridableIconNormalColor))
                viewHolder?.view?.viewImageBackground?.setBackgroundColor(objectData.overridableBackgroundColor)
                // Unselected override cells always clear the background image, so only the colour
                // shows.
                viewHolder?.view?.viewImageBackground?.setImageBitmap(null)
            }
        } else {
            // If uiParameters is null, the icon tint falls back to 0.
            viewHolder?.view?.viewImageIcon?.setImageBitmap(UiUtils.generateSettingsImageBitmap(objectData.icon?.image, if(isSelectedItem()) (uiParameters?.overridableIconSelectedColor ?: 0) else (uiParameters?.overridableIconNormalColor ?: 0)))

            viewHolder?.view?.viewTextTitle?.setGBSettingsFont(uiParameters?.overridableTitleFont)
            viewHolder?.view?.viewImageBackground?.let {
                // The background appears only when the cell is selected and parameters exist. In
                // every other case it is stripped and hidden.
                if(isSelectedItem() && uiParameters != null) {
                    it.visibility = View.VISIBLE
                    it.setBackgroundColor(uiParameters.overridableSelectedBackgroundColor)
                    if(uiParameters.overridableSelectedBackgroundImage != null)
                        it.setImageBitmap(DataManager.instance().getSettingsBitmap(uiParameters.overridableSelectedBackgroundImage!!.getImageUrl()))
                    // A reused holder may still hold another element's image.
                    else it.setImageBitmap(null)
                }
                else {
                    it.background = null
                    it.visibility = View.GONE
                }
            }
        }

        // The title colour follows selection in both the override and the shared-parameter paths.
        if(isSelectedItem()) viewHolder?.view?.viewTextTitle?.setSelectedColor()
        else viewHolder?.view?.viewTextTitle?.setNormalColor()

        uiParameters?.let {
            // When uiParameters is null, or the type is none of these three, the title keeps the
            // visibility it already had.
            when(it.showTitleType) {
                BrowsingSettingsConstants.ShowTitleType.ALWAYS -> {
                    viewHolder?.view?.viewTextTitle?.visibility = View.VISIBLE
                }

                BrowsingSettingsConstants.ShowTitleType.NEVER -> {
                    viewHolder?.view?.viewTextTitle?.visibility = View.GONE
                }

                BrowsingSettingsConstants.ShowTitleType.SELECTED -> {
                    if(isSelectedItem()) viewHolder?.view?.viewTextTitle?.visibility = View.VISIBLE
                    else viewHolder?.view?.viewTextTitle?.visibility = View.GONE
                }

                else -> Unit
            }
        }
    }

    override fun getUIParameters(gbBrowsingModeType: BrowsingSettings.GBBrowsingModeType): FloatingTabBarBaseElementUIParams {
        // Parameters are rebuilt on each call from the requested mode and this element's location.
        return FloatingTabBarBaseElementUIParams().generateParameters(gbBrowsingModeType, objectData.browsingElementLocation)
    }
}
