package com.obvizo.v2.core.common.views.dragview

import android.widget.ScrollView

object DragLayoutUtils {

    /** Where the scroll view stands: at its top, at its bottom, in between, or with nothing to scroll. */
    fun getScrollState(scrollView: ScrollView): VerticalDragLayout.ViewScrollState {
        val canScrollUp = scrollView.canScrollVertically(-1)
        val canScrollDown = scrollView.canScrollVertically(1)
        return when {
            !canScrollUp && !canScrollDown -> VerticalDragLayout.ViewScrollState.NO_SCROLL
            !canScrollUp -> VerticalDragLayout.ViewScrollState.ON_TOP
            !canScrollDown -> VerticalDragLayout.ViewScrollState.ON_BOTTOM
            else -> VerticalDragLayout.ViewScrollState.ON_MIDDLE
        }
    }
}
