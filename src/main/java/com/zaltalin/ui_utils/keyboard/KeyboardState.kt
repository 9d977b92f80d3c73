/*
 * Keyboard visibility and height in dp, as published by KeyboardInfo.
 */
package com.zaltalin.ui_utils.keyboard

data class KeyboardState(
    val isVisible: Boolean,
    val height: Float
)
