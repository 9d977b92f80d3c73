/*
 * Gives a tint ColorFilter that contrasts with the active theme: black in light mode and white in
 * dark mode. SYSTEM mode follows the device's dark-theme setting, read from the theme-mode
 * composition local.
 */
package com.zaltalin.ui_utils.color

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import com.zaltalin.core.events.enums.ThemeMode
import com.zaltalin.ui_utils.composition_locals.LocalThemeMode

@Composable
fun ColorFilter.Companion.lightDarkTint(): ColorFilter {
    return tint(
        when(LocalThemeMode.current){
            ThemeMode.LIGHT -> {
                Color.Black
            }
            ThemeMode.DARK -> {
                Color.White
            }
            ThemeMode.SYSTEM -> {
                // The device setting is read during composition. A device in dark mode therefore
                // gets a White tint, the same as an explicit DARK setting.
                if (isSystemInDarkTheme()) {
                    Color.White
                } else {
                    Color.Black
                }
            }
        }
    )
}
