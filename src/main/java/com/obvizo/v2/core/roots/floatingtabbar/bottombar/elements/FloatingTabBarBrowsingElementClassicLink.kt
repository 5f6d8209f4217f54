/*
 * Reads one tab element of a browsing mode from its JSON settings node into fixed values at
 * construction. fromSettings walks the mode's elementsorder list, looks up each id's node under
 * elements and builds one link per id, keeping that order; when the mode has no order array, the
 * result is an empty list. Every overridable value is read for every element, whatever isOverride
 * says.
 */
package com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements

import com.fasterxml.jackson.databind.JsonNode
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.core.data.models.settings.GBSettingsTexture
import com.obvizo.v2.core.roots.BrowsingSettings
import com.obvizo.v2.core.roots.BrowsingSettingsConstants
import com.obvizo.v2.data.Settings

/**
 * A tab of the floating tab bar that links to a section (gbsettings.root.floatingtabbar.elements.<id>).
 * An overriding element ("override") brings its own colours, font and images.
 */
class FloatingTabBarBrowsingElementClassicLink(val elementId: String, node: JsonNode) {

    val sectionId: String = Settings.getString(node, "section", "")
    /**
     * Declaration order matters here: sectionId is initialised first so that this default, the
     * section's own title, can use it.
     */
    val titleText: String = Settings.getString(node, "title", Settings.getGbsettingsSectionsTitle(sectionId))
    val icon: GBSettingsTexture = GBSettingsTexture(node.path("icon"))
    val isOverride: Boolean = Settings.getBoolean(node, "override", false)
    val overridableTitlefont = GBSettingsFont(node.path("titlefont"))
    val overridableIconSelectedTexture = GBSettingsTexture(node.path("iconselected"))
    val overridableIconNormalTexture = GBSettingsTexture(node.path("iconnormal"))
    /**
     * A missing colour reads as 0, here and in the three colours below.
     */
    val overridableIconSelectedColor: Int = Settings.getColor(node, "iconselectedcolor", 0)
    val overridableIconNormalColor: Int = Settings.getColor(node, "iconnormalcolor", 0)
    val overridableSelectedBackgroundColor: Int = Settings.getColor(node, "selectedbackgroundcolor", 0)
    val overridableBackgroundColor: Int = Settings.getColor(node, "backgroundcolor", 0)
    val overridableSelectedBackgroundImage = GBSettingsImage(node.path("selectedbackgroundimage"))
    val browsingElementLocation = BrowsingSettingsConstants.BrowsingElementLocation.BOTTOM

    companion object {
        /** The elements of the mode's tab bar, in their order. */
        @JvmStatic
        fun fromSettings(mode: BrowsingSettings.GBBrowsingModeType): List<FloatingTabBarBrowsingElementClassicLink> =
            BrowsingSettings.getGBSettingsRootBrowsingElementsorderNode(mode).orEmpty().map {
                // The node is looked up with path, which gives a missing node rather than null. An
                // id that is listed in the order but absent under elements still yields an element
                // built from that missing node.
                FloatingTabBarBrowsingElementClassicLink(it, BrowsingSettings.getGBSettingsRootBrowsingElementNode(mode, it))
            }
    }
}
