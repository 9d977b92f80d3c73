package com.zaltalin.core.platform

/**
 * Set by the app; stack traces are printed only while it is true.
 */
var isDebug = false

fun Throwable.printStackTracesIfDebug() {
    if (isDebug) {
        printStackTrace()
    }
}
