package com.obvizo.v2.core.roots.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.roots.BrowsingSettings

/**
 * A browsing element (a tab) of the root: its cell V shows the element's data D with the look P
 * that the browsing mode's elements share. The root says which element is selected.
 */
abstract class GBBaseBrowsingElementIndicator<V : View, D, P>(
    val objectData: D,
    private val gbBrowsingModeType: BrowsingSettings.GBBrowsingModeType
) : GBRecyclerViewIndicator() {

    var isSelected = false

    private val uiParameters: P by lazy { getUIParameters(gbBrowsingModeType) }

    fun isSelectedItem(): Boolean = isSelected

    abstract override fun getViewCell(context: Context, parent: ViewGroup): V

    abstract fun getUIParameters(gbBrowsingModeType: BrowsingSettings.GBBrowsingModeType): P

    open fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<V>?, uiParameters: P?) {}

    open fun refreshCell(viewHolder: GBRecyclerViewHolder<V>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: P?, position: Int, columnPosition: Int) {}

    @Suppress("UNCHECKED_CAST")
    override fun initRecyclerCell(holder: GBRecyclerViewHolder<*>, adapter: GBBaseRecyclerAdapter<*>) =
        initCell(holder as GBRecyclerViewHolder<V>, uiParameters)

    @Suppress("UNCHECKED_CAST")
    override fun refreshRecyclerCell(holder: GBRecyclerViewHolder<*>, adapter: GBBaseRecyclerAdapter<*>, position: Int, columnPosition: Int) =
        refreshCell(holder as GBRecyclerViewHolder<V>, adapter, uiParameters, position, columnPosition)
}
