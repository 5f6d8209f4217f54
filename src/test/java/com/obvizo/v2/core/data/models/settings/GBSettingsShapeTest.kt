/*
 * Fixes how a settings shape is built from a JSON node and what its radius helpers return. Type
 * names are matched exactly, and an unknown or missing type falls back to ROUNDED, while the
 * radius is read next to the type. With a default type, a node without a type becomes SHARP and a
 * null node takes the default. A null node with a default shape copies that shape's type and
 * radius. applyMaxRadiusToRoundShape turns a round shape into a custom one with the largest
 * radius, and getRadiusBasedOnType scales the radius by display density when passed false.
 */
package com.obvizo.v2.core.data.models.settings

import com.fasterxml.jackson.databind.ObjectMapper
import com.obvizo.gbuikit.styles.GBUIShape.ShapeType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GBSettingsShapeTest {

    /**
     * Each call uses a new ObjectMapper to turn inline JSON text into the tree node the
     * constructor takes.
     */
    private fun json(text: String) = ObjectMapper().readTree(text)

    @Test
    fun typeNamesMapExactlyAndAnythingElseIsRounded() {
        assertEquals(ShapeType.ROUND, GBSettingsShape(json("""{"type":"round","radius":4}""")).type)
        assertEquals(4, GBSettingsShape(json("""{"type":"custom","radius":4}""")).radius)
        // "Sharp" with a capital letter is not recognised, so names are compared case-sensitively
        // and it falls back to ROUNDED like an empty object.
        assertEquals(ShapeType.ROUNDED, GBSettingsShape(json("""{"type":"Sharp"}""")).type)
        assertEquals(ShapeType.ROUNDED, GBSettingsShape(json("{}")).type)
        // with a default type, a node without a type is sharp, and no node gives the default
        assertEquals(ShapeType.SHARP, GBSettingsShape(json("{}"), ShapeType.ROUND).type)
        assertEquals(ShapeType.ROUND, GBSettingsShape(null, ShapeType.ROUND).type)
    }

    @Test
    fun noNodeCopiesTheDefaultShape() {
        val default = GBSettingsShape(json("""{"type":"custom","radius":12}"""))
        val shape = GBSettingsShape(null, default)
        assertEquals(ShapeType.CUSTOM, shape.type)
        assertEquals(12, shape.radius)
        // The cast picks which constructor a bare null argument goes to, and with neither a node
        // nor a default the type is SHARP.
        assertEquals(ShapeType.SHARP, GBSettingsShape(null as com.fasterxml.jackson.databind.JsonNode?).type)
    }

    @Test
    fun onlyRoundGetsTheMaximumRadius() {
        val round = GBSettingsShape(json("""{"type":"round","radius":3}""")).applyMaxRadiusToRoundShape()
        // The round type is not kept: it reads back as CUSTOM with Int.MAX_VALUE, while the
        // rounded shape below keeps both its type and its radius of 3.
        assertEquals(ShapeType.CUSTOM, round.type)
        assertEquals(Int.MAX_VALUE, round.radius)
        val rounded = GBSettingsShape(json("""{"type":"rounded","radius":3}""")).applyMaxRadiusToRoundShape()
        assertEquals(ShapeType.ROUNDED, rounded.type)
        assertEquals(3, rounded.radius)
    }

    @Test
    fun radiusFollowsTheTypeInPixelsOrDp() {
        // A sharp shape gives 0 even though its JSON radius is 9.
        assertEquals(0, GBSettingsShape(json("""{"type":"sharp","radius":9}""")).getRadiusBasedOnType(false))
        val custom = GBSettingsShape(json("""{"type":"custom","radius":10}"""))
        assertEquals(10, custom.getRadiusBasedOnType(true))
        // With density 2, a radius of 10 gives 20; the expected value is computed from the system
        // density, so it matches whatever display Robolectric configures.
        assertEquals(Math.round(10 * android.content.res.Resources.getSystem().displayMetrics.density), custom.getRadiusBasedOnType(false))
    }
}
