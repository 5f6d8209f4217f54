// Stand-in for the maker's UI kit (com.obvizo.gbuikit), which can't be had: only the members the app calls.
package com.obvizo.gbuikit.utils

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.obvizo.gbuikit.styles.GBUIShape

object GBUiUtils {

    private const val ROUNDED_RADIUS_DP = 8f

    /** The corner radius in pixels: none for SHARP, a fixed one for ROUNDED, the largest for ROUND, the shape's own (dp) for CUSTOM. */
    fun getRadiusForShape(context: Context, shape: GBUIShape): Float {
        val density = context.resources.displayMetrics.density
        return when (shape.type) {
            GBUIShape.ShapeType.SHARP -> 0f
            GBUIShape.ShapeType.ROUNDED -> ROUNDED_RADIUS_DP * density
            GBUIShape.ShapeType.ROUND -> Float.MAX_VALUE
            else -> shape.radius * density
        }
    }

    /** The radius of a shape drawn inside another one, [inset] dp inside its edge. */
    fun getInnerRadiusForShape(context: Context, shape: GBUIShape, inset: Float): Float =
        maxOf(0f, getRadiusForShape(context, shape) - inset * context.resources.displayMetrics.density)

    /** Clips a view to the shape, rounding only the corners on the given sides (left, top, right, bottom). */
    fun createShapeOutlineProvider(context: Context, shape: GBUIShape, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean): ViewOutlineProvider {
        val radius = getRadiusForShape(context, shape)
        return object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val r = minOf(radius, minOf(view.width, view.height) / 2f)
                val extra = r.toInt()
                // a side that is not rounded is pushed out by the radius, so its corners fall outside the view
                outline.setRoundRect(if (left) 0 else -extra, if (top) 0 else -extra,
                    view.width + if (right) 0 else extra, view.height + if (bottom) 0 else extra, r)
            }
        }
    }
}
