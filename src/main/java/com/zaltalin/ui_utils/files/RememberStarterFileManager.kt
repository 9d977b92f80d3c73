/*
 * Platform-specific composable that gives a StarterFileManager bound to the current activity.
 */
package com.zaltalin.ui_utils.files

import androidx.compose.runtime.Composable
import com.zaltalin.utils.files.StarterFileManager

@Composable
expect fun rememberStarterFileManager(): StarterFileManager
