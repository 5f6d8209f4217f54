package com.obvizo.v2.core.data.models.settings

import com.fasterxml.jackson.databind.JsonNode
import com.obvizo.v2.data.Settings
import java.io.Serializable

/** A text style from settings: colour (and the colour when selected), size in sp, font family and its file. */
class GBSettingsFont(jsonNode: JsonNode?) : Serializable {

    val color: Int = Settings.getColor(jsonNode, "color", 0xFF000000.toInt())
    val selectedColor: Int = Settings.getColor(jsonNode, "selectedcolor", color)
    val size: Int = Settings.getInt(jsonNode, "size", 0)
    val fontType: String = Settings.getString(jsonNode, "fontType", "")
    val urlFont: String = Settings.getString(jsonNode, "urlFont", "")
}
