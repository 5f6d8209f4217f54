package com.obvizo.v2.core.data.models

/** An icon of the settings (gbsettings.icons.<iconKey>) in a colour. */
class GBIcon @JvmOverloads constructor(var iconKey: String = "", var color: Int = 0)
