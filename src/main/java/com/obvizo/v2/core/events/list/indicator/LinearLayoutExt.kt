package com.obvizo.v2.core.events.list.indicator

import android.view.Gravity
import android.widget.LinearLayout

/** The vertical gravity of the layout's children (LinearLayout has a setter only). */
var LinearLayout.verticalGravity: Int
    get() = gravity and Gravity.VERTICAL_GRAVITY_MASK
    set(value) = setVerticalGravity(value)
