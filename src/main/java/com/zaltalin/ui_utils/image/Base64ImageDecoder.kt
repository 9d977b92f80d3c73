/*
 * Platform-specific decoder that returns null when the text is not an image.
 */
package com.zaltalin.ui_utils.image

import androidx.compose.ui.graphics.ImageBitmap

expect fun decodeBase64ToImageBitmap(base64: String): ImageBitmap?
