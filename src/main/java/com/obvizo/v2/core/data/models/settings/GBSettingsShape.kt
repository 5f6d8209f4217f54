/*
 * Holds a cell's shape settings, a shape type plus a radius read from JSON settings nodes, and
 * turns them into a GBUIShape for drawing. The constructors differ only in what they fall back to:
 * fixed defaults, a given type, or another shape. Callers can also resolve the drawn radius in
 * pixels or dp, or turn a ROUND shape into a custom shape with the largest possible radius.
 */
package com.obvizo.v2.core.data.models.settings

import com.fasterxml.jackson.databind.JsonNode
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.Settings

import java.io.Serializable

class GBSettingsShape : Serializable {

    private val JSON_TYPE = "type"
    private val JSON_RADIUS = "radius"

    private val SHAPE_TYPE_SHARP = "sharp"
    private val SHAPE_TYPE_ROUNDED = "rounded"
    private val SHAPE_TYPE_ROUND = "round"
    private val SHAPE_TYPE_CUSTOM = "custom"

    var type = GBUIShape.ShapeType.SHARP
    var radius = 0

    constructor()

    /**
     * A null node keeps SHARP and radius 0, while a node without a type key yields "" and so ends
     * up ROUNDED.
     */
    constructor(jsonNode: JsonNode?) {
        if (jsonNode != null) {
            val typeString = Settings.getString(jsonNode, JSON_TYPE, "")
            type = getShapeTypeFromString(typeString)
            radius = Settings.getInt(jsonNode, JSON_RADIUS, 0)
        }
    }

    /**
     * defaultType is used only when the node is null; if the node exists but has no type key, the
     * fallback string gives SHARP.
     */
    constructor(jsonNode: JsonNode?, defaultType: GBUIShape.ShapeType) {
        if (jsonNode != null) {
            val typeString = Settings.getString(jsonNode, JSON_TYPE, SHAPE_TYPE_SHARP)
            type = getShapeTypeFromString(typeString)
            radius = Settings.getInt(jsonNode, JSON_RADIUS, 0)
        } else {
            type = defaultType
            radius = 0
        }
    }

    /**
     * The default shape is copied only for a null node; if the node exists but has no type, the
     * result is ROUNDED, not the default's type.
     */
    constructor(jsonNode: JsonNode?, defaultGBSettingsShape: GBSettingsShape) {
        if (jsonNode != null) {
            val typeString = Settings.getString(jsonNode, JSON_TYPE, "")
            type = getShapeTypeFromString(typeString)
            radius = Settings.getInt(jsonNode, JSON_RADIUS, 0)
        } else {
            type = defaultGBSettingsShape.type
            radius = defaultGBSettingsShape.radius
        }
    }

    constructor(gbSettingsShape: GBSettingsShape) {
        type = gbSettingsShape.type
        radius = gbSettingsShape.radius
    }

    /**
     * An unknown or empty string maps to ROUNDED, not to the SHARP that a new instance starts
     * with.
     */
    fun getShapeTypeFromString(shape: String): GBUIShape.ShapeType {
        if (shape == SHAPE_TYPE_SHARP)
            return GBUIShape.ShapeType.SHARP
        else if (shape == SHAPE_TYPE_ROUNDED)
            return GBUIShape.ShapeType.ROUNDED
        else if (shape == SHAPE_TYPE_ROUND)
            return GBUIShape.ShapeType.ROUND
        else if (shape == SHAPE_TYPE_CUSTOM)
            return GBUIShape.ShapeType.CUSTOM
        else
            return GBUIShape.ShapeType.ROUNDED

    }

    /**
     * GBUiUtils works out the radius from the app context and this shape, and the Float result is
     * truncated by toInt.
     */
    fun getRadiusBasedOnType(convertToDp: Boolean): Int {
        val finalRadius: Float
        if (convertToDp) {
            finalRadius = UiUtils.convertPixelsToDp(GBUiUtils.getRadiusForShape(GBApplication.getAppContext(), toGBUIShape()))
        } else {
            finalRadius = GBUiUtils.getRadiusForShape(GBApplication.getAppContext(), toGBUIShape())
        }
        return finalRadius.toInt()
    }

    /**
     * Changes this object in place and returns it, so the call can be chained; types other than
     * ROUND are left untouched.
     */
    fun applyMaxRadiusToRoundShape(): GBSettingsShape {
        if (this.type == GBUIShape.ShapeType.ROUND) {
            this.type = GBUIShape.ShapeType.CUSTOM
            this.radius = Integer.MAX_VALUE
        }
        return this
    }

    fun toGBUIShape(): GBUIShape {
        return GBUIShape(type, radius)
    }
}
