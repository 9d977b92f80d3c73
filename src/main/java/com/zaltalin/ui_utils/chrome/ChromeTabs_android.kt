/*
 * Android implementation of rememberChromeTabs. It takes the current Activity and a Koin-injected
 * IntentUtils and keeps one ChromeTabs across recompositions for as long as both stay the same.
 */
package com.zaltalin.ui_utils.chrome

import android.annotation.SuppressLint
import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.retain.retain
import androidx.compose.ui.platform.LocalContext
import com.zaltalin.utils.intents.IntentUtils
import org.koin.compose.koinInject

@SuppressLint("ContextCastToActivity")
@Composable
actual fun rememberChromeTabs(): ChromeTabs {
    // LocalActivity can be null. The fallback casts the context to Activity, which throws
    // ClassCastException when the context isn't an Activity; the lint suppression covers this
    // cast.
    val activity = LocalActivity.current ?: (LocalContext.current as Activity)
    val intentUtils = koinInject<IntentUtils>()
    // Built again when the activity or the IntentUtils changes, as on recreation.
    return retain(activity, intentUtils) {
        ChromeTabs(
            activity = activity,
            intentUtils = intentUtils
        )
    }
}
