/*
 * Holds a screen's width and height in density-independent pixels.
 */
package com.zaltalin.ui_utils.screen

import androidx.compose.ui.unit.Dp

data class ScreenSize(
    val width: Dp,
    val height: Dp,
)
