package com.obvizo.v2.core.common.utils.ui

import android.view.View
import android.view.ViewGroup

/** This gutter (dp), or the part of it the type says, in pixels. */
fun Int.getDynamicGutter(type: GutterType = GutterType.FULL): Int = UiUtils.convertDpToPixel(this * type.factor)

/** These dp in pixels. */
fun Int.getPx(): Int = UiUtils.convertDpToPixel(this.toFloat())

fun View.setPaddingBottom(value: Int) = setPadding(paddingLeft, paddingTop, paddingRight, value)

/** Sets the view's top margin (px), when its layout params have margins. */
fun View.setTopMargin(value: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.topMargin = value
        layoutParams = it
    }
}

/** Sets the view's start margin (px), when its layout params have margins. */
fun View.setStartMargin(value: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.marginStart = value
        layoutParams = it
    }
}
