/*
 * Supplies a ScreenController for the activity of the current composition and retains it, so
 * recompositions reuse one instance.
 */
package com.zaltalin.ui_utils.screen

import android.annotation.SuppressLint
import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.retain.retain
import androidx.compose.ui.platform.LocalContext

@SuppressLint("ContextCastToActivity")
@Composable
fun rememberScreenController(): ScreenController{
    val activity = LocalActivity.current ?: LocalContext.current as Activity
    // Keyed on activity, so a different activity yields a new controller.
    return retain(activity) {
        ScreenController(activity)
    }
}
