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
    // When LocalActivity is null, the cast throws if the context is not an Activity.
    val activity = LocalActivity.current ?: (LocalContext.current as Activity)
    val intentUtils = koinInject<IntentUtils>()
    // Built once and then reused, so the activity captured first is kept.
    return retain {
        ChromeTabs(
            activity = activity,
            intentUtils = intentUtils
        )
    }
}
