/*
 * Decodes Base64 text into a Compose ImageBitmap, giving null instead of throwing when decoding
 * fails.
 */
package com.zaltalin.ui_utils.image

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

actual fun decodeBase64ToImageBitmap(base64: String): ImageBitmap? = try {
    val imageBytes = Base64.decode(base64, Base64.DEFAULT)
    // BitmapFactory returns null for unreadable image bytes; the !! then throws, so the catch
    // returns null.
    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)!!.asImageBitmap()
} catch (e: Exception) {
    null
}
