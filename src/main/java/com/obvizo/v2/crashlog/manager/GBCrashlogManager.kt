package com.obvizo.v2.crashlog.manager

import com.obvizo.v2.core.common.utils.GBLog

/** Marks in the log when a step of the app ran, so a crash report can tell what came before it. */
object GBCrashlogManager {

    fun logTimestamp(tag: String) {
        GBLog.d("GBCrashlog", tag + " at " + System.currentTimeMillis())
    }
}
