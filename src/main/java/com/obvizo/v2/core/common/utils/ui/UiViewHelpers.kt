/*
 * Plain function forms of the gutter and padding extensions that either forward to one or set a
 * single padding side.
 */
package com.obvizo.v2.core.common.utils.ui

import android.view.View

/** The gutter (dp) in pixels. */
fun getDynamicGutter(gutter: Int): Int = gutter.getDynamicGutter()

fun setPaddingTop(view: View, value: Int) = view.setPadding(view.paddingLeft, value, view.paddingRight, view.paddingBottom)

fun setPaddingBottom(view: View, value: Int) = view.setPaddingBottom(value)
