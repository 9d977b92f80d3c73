/*
 * Holds the theme mode for composables and is SYSTEM when nothing provides it.
 */
package com.zaltalin.ui_utils.composition_locals

import androidx.compose.runtime.compositionLocalOf
import com.zaltalin.core.events.enums.ThemeMode

val LocalThemeMode = compositionLocalOf { ThemeMode.SYSTEM }
