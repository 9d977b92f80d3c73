package com.zaltalin.ui_utils.files

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.retain.retain
import androidx.compose.ui.platform.LocalContext
import com.zaltalin.utils.files.StarterFileManager

@Composable
actual fun rememberStarterFileManager(): StarterFileManager {
    val context = LocalContext.current
    // Throws if there is no current activity or it is not a ComponentActivity.
    val activity = LocalActivity.current as ComponentActivity
    // Keyed on the context and activity, so a recreated activity gets a new manager.
    return retain(context, activity) {
        StarterFileManager(context = context, activity = activity)
    }
}
