/*
 * Holds the tab look shared across the bar for one browsing mode. generateParameters fills every
 * field from the mode's settings node and returns this, so the call can chain after the
 * constructor. Until it runs, the fields keep their defaults: colours of 0, a null font and image,
 * and titles always shown.
 */
package com.obvizo.v2.core.roots.floatingtabbar.common

import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.core.roots.BrowsingSettings
import com.obvizo.v2.core.roots.BrowsingSettingsConstants
import com.obvizo.v2.data.Settings
import java.util.Locale

/** The look that the tabs of a tab bar share (gbsettings.root.<mode>). */
class FloatingTabBarBaseElementUIParams {

    var overridableIconSelectedColor = 0
    var overridableIconNormalColor = 0
    var overridableTitleFont: GBSettingsFont? = null
    var overridableSelectedBackgroundColor = 0
    var overridableSelectedBackgroundImage: GBSettingsImage? = null
    var showTitleType = BrowsingSettingsConstants.ShowTitleType.ALWAYS

    fun generateParameters(mode: BrowsingSettings.GBBrowsingModeType, location: BrowsingSettingsConstants.BrowsingElementLocation): FloatingTabBarBaseElementUIParams {
        val node = BrowsingSettings.getGBSettingsRootBrowsingNode(mode)
        overridableIconSelectedColor = Settings.getColor(node, "iconselectedcolor", 0)
        overridableIconNormalColor = Settings.getColor(node, "iconnormalcolor", 0)
        overridableTitleFont = GBSettingsFont(node.path("titlefont"))
        overridableSelectedBackgroundColor = Settings.getColor(node, "selectedbackgroundcolor", 0)
        // The background image is kept only when it is valid, otherwise the field is null. The
        // font, by contrast, is always set.
        overridableSelectedBackgroundImage = GBSettingsImage(node.path("selectedbackgroundimage")).takeIf { it.isValid }
        // The showtitle text is upper-cased with Locale.US and matched against ShowTitleType, so
        // "selected" gives SELECTED. A value that names no constant makes valueOf throw
        // IllegalArgumentException.
        showTitleType = BrowsingSettingsConstants.ShowTitleType.valueOf(Settings.getString(node, "showtitle", "always").uppercase(Locale.US))
        return this
    }
}
