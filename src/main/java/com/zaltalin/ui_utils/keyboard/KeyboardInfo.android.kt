package com.zaltalin.ui_utils.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

@Composable
actual fun rememberKeyboardInfo(): KeyboardInfo {
    val view = LocalView.current
    // One KeyboardInfo, and one layout listener, per view: a new view replaces both.
    val keyboardInfo = remember(view) { KeyboardInfo(view) }
    return remember(keyboardInfo) { keyboardInfo }
}
