/*
 * Opens a URL in a Chrome Custom Tab with the page title shown and sharing turned on, and reports
 * as a Boolean whether the launch went through. The fallback method hands the URL to IntentUtils
 * when the tab cannot be opened. The Composable factory declared here supplies an instance per
 * platform.
 */
package com.zaltalin.ui_utils.chrome

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.Composable
import com.zaltalin.core.platform.printStackTracesIfDebug
import com.zaltalin.utils.intents.IntentUtils

@Composable
expect fun rememberChromeTabs(): ChromeTabs

class ChromeTabs(
    private val activity: Activity,
    private val intentUtils: IntentUtils
) {
    fun open(url: String): Boolean {
        return try {
            CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setShareState(CustomTabsIntent.SHARE_STATE_ON)
                .build()
                .apply {
                    launchUrl(activity, Uri.parse(url))
                }
            true
        } catch (e: Exception) {
            e.printStackTracesIfDebug()
            false
        }
    }

    fun openElseDirect(url: String): Boolean {
        if (open(url)) {
            return true
        } else {
            // This line is reached only when open returned false. Both branches return true, so
            // the result never shows which path ran.
            intentUtils.openUrl(url)
            return true
        }
    }
}
