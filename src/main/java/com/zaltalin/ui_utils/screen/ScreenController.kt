/*
 * Wraps an activity's window to set, read and clear a per-window brightness override.
 */
package com.zaltalin.ui_utils.screen

import android.app.Activity
import android.view.WindowManager

class ScreenController(private val activity: Activity){
    fun setBrightness(brightness: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        // Values outside 0 to 1 are clamped, so 1.5 becomes 1.
        lp.screenBrightness = brightness.coerceIn(0f, 1f)
        // Reassigning the attributes is what applies the change to the window.
        activity.window.attributes = lp
    }

    fun getBrightness(): Float {
        return activity.window.attributes.screenBrightness
    }

    fun resetBrightness() {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        activity.window.attributes = lp
    }

}
