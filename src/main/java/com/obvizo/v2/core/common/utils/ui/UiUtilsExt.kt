package com.obvizo.v2.core.common.utils.ui

import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.core.common.navbar.views.CommonNavbar

/** The view starts below the navbar: its top margin is the navbar's height. */
fun View.applyNavbarHeightAsMarginTop(navbar: CommonNavbar) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = navbar.currentNavbarHeightValue
    layoutParams = params
}
