package com.obvizo.v2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The space a screen must leave free at its edges (system bars, the floating tab bar), by screen id
 * (a section id, or a section id + "details" for its detail pages). Hosts set it, screens observe it.
 */
object InsetsManager {

    class OnScreenState(val left: Int, val top: Int, val right: Int, val bottom: Int)

    private val screenStates = HashMap<String, MutableLiveData<OnScreenState>>()

    fun getScreenState(insetsId: String): LiveData<OnScreenState> = state(insetsId)

    fun setScreenState(insetsId: String, screenState: OnScreenState) {
        state(insetsId).value = screenState
    }

    /** The bottom inset. */
    fun getInsetValue(insetsId: String): Int = getInsetValue(insetsId, false, false, false, true)

    /** The sum of the insets of the chosen edges. */
    fun getInsetValue(insetsId: String, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean): Int {
        val screenState = state(insetsId).value ?: return 0
        return (if (left) screenState.left else 0) + (if (top) screenState.top else 0) +
            (if (right) screenState.right else 0) + (if (bottom) screenState.bottom else 0)
    }

    private fun state(insetsId: String) = screenStates.getOrPut(insetsId) { MutableLiveData(OnScreenState(0, 0, 0, 0)) }
}
