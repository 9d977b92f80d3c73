/*
 * Reads the screen size from the current configuration's dp width and height, so callers recompose
 * when the configuration changes.
 */
package com.zaltalin.ui_utils.screen

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
actual fun getScreenSize(): ScreenSize {
    // The configuration reports whole dp values, and .dp only converts them to Dp.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    return ScreenSize(
        width = screenWidth,
        height = screenHeight
    )
}
