package com.obvizo.v2.core.common.utils.ui

/** A part of a gutter: all of it, or half. */
enum class GutterType(val factor: Float) { FULL(1f), HALF(0.5f) }
