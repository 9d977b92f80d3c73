/*
 * Declares the platform-specific screen-size lookup and a composable property that calls it.
 */
package com.zaltalin.ui_utils.screen

import androidx.compose.runtime.Composable
import kotlin.jvm.JvmName

@Composable
expect fun getScreenSize(): ScreenSize

val ScreenSizeValue: ScreenSize
    @Composable
    @JvmName("getScreenSizeValue")
    get() = getScreenSize()
