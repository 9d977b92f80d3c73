/*
 * Exposes one ComponentActivity to a Compose subtree through three composition locals.
 */
package com.zaltalin.ui_utils.providers

import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext

@Composable
fun ProvideActivityScope(
    activity: ComponentActivity,
    content: @Composable () -> Unit,
) {
    // All three locals get the same instance, so descendants reading the activity, context or
    // result registry see one owner.
    CompositionLocalProvider(
        LocalActivityResultRegistryOwner provides activity,
        LocalActivity provides activity,
        LocalContext provides activity,
        content = { content() },
    )
}
