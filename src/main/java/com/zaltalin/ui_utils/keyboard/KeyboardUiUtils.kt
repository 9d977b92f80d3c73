/*
 * Reports the keyboard as visible whenever the IME window inset has a bottom greater than zero,
 * measured in the current density.
 */
package com.zaltalin.ui_utils.keyboard

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity

@Composable
fun isKeyboardVisible(): Boolean {
    val ime = WindowInsets.ime
    val density = LocalDensity.current

    return ime.getBottom(density) > 0
}
