/*
 * Holds a context and an activity; when the manager is remembered, both are the hosting activity.
 */
package com.zaltalin.utils.files

import android.content.Context
import androidx.activity.ComponentActivity

class StarterFileManager(val context: Context, val activity: ComponentActivity)
