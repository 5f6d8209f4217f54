package com.obvizo.v2.core.data.models.settings

import com.fasterxml.jackson.databind.JsonNode
import com.obvizo.v2.data.Settings
import java.io.Serializable

/**
 * A text style from settings: colour (and the colour when selected), size in sp, font family and
 * its file, line height (a multiple of the size) and letter spacing (in em).
 */
class GBSettingsFont(jsonNode: JsonNode?) : Serializable {

    val color: Int = Settings.getColor(jsonNode, "color", 0xFF000000.toInt())
    val selectedColor: Int = Settings.getColor(jsonNode, "selectedcolor", color)
    val size: Int = Settings.getInt(jsonNode, "size", 0)
    val fontType: String = Settings.getString(jsonNode, "fontType", "")
    val urlFont: String = Settings.getString(jsonNode, "urlFont", "")
    var lineHeight: Float = jsonNode?.path("lineheight")?.asDouble(1.2)?.toFloat() ?: 1.2f
        private set
    var letterSpacing: Float = jsonNode?.path("letterspacing")?.asDouble(0.0)?.toFloat() ?: 0f
        private set

    /** The text's lines as close as the font makes them: changes this font and returns it. */
    fun resetLineHeight(): GBSettingsFont {
        lineHeight = 1f
        return this
    }

    /** The font's own letter spacing: changes this font and returns it. */
    fun resetLetterSpacing(): GBSettingsFont {
        letterSpacing = 0f
        return this
    }
}
