package com.obvizo.v2.core.data.models.settings

import com.obvizo.gbuikit.styles.GBUIShape

/** Turns settings models into the UI kit's. */
object GBUISettingsHelper {

    @JvmStatic
    fun buildGBUIShape(shape: GBSettingsShape): GBUIShape = shape.toGBUIShape()
}
