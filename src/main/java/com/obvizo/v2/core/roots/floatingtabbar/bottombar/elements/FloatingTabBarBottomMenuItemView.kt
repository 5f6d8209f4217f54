/*
 * Inflates floating_tab_bar_bottom_menu_item into itself and keeps references to its background
 * image, icon and title views. The three fields stay null until initUI runs, so callers must call
 * initUI before using them, and each call adds the layout again.
 */
package com.obvizo.v2.core.roots.floatingtabbar.bottombar.elements

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.obvizo.v2.R
import com.obvizo.v2.core.common.views.GBTextView

/** A tab of the floating tab bar: a background (shown when selected), an icon and a title. */
class FloatingTabBarBottomMenuItemView(context: Context) : FrameLayout(context) {

    var viewImageBackground: ImageView? = null
    var viewImageIcon: ImageView? = null
    var viewTextTitle: GBTextView? = null

    fun initUI() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        LayoutInflater.from(context).inflate(R.layout.floating_tab_bar_bottom_menu_item, this, true)
        viewImageBackground = findViewById(R.id.floating_tab_bar_item_background)
        viewImageIcon = findViewById(R.id.floating_tab_bar_item_icon)
        viewTextTitle = findViewById(R.id.floating_tab_bar_item_title)
    }
}
