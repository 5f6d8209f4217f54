package com.obvizo.v2.core.users.data

/**
 * Stand-in for the app's user account (sign-in and subscriptions can't be had here): the user is
 * signed out and not subscribed, so ads stay on and premium content stays restricted.
 */
object GBApiUserHelper {

    /** Whether the user has bought the removal of ads. */
    fun isAdsDisabledForUser(): Boolean = false

    /** Whether the app uses the older ("classic V3") layout of its detail headers; this one doesn't. */
    fun isClassicV3(): Boolean = false
}
