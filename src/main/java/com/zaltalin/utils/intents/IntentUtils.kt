package com.zaltalin.utils.intents

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Made by the app from a Context and registered in Koin.
 */
class IntentUtils(private val context: Context) {
    fun openUrl(url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
