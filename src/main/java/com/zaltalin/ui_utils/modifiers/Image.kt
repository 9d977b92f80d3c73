package com.zaltalin.ui_utils.modifiers

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint

/**
 * Transforms content to grayscale by applying a color matrix saturation filter
 * 
 * It uses a ColorMatrix with zero saturation to remove all color information
 * from the drawn content.
 * 
 * @return Modified Modifier that applies grayscale filtering to the content
 */
fun Modifier.grayScale(): Modifier {
    // Create a color matrix with zero saturation to convert to grayscale
    val saturationMatrix = ColorMatrix().apply {
        setToSaturation(0f)
    }

    // Create a color filter using the saturation matrix
    val saturationColorFilter = ColorFilter.colorMatrix(saturationMatrix)
    
    // Apply the color filter to a paint object
    val paint = Paint().apply { 
        colorFilter = saturationColorFilter 
    }
    
    // Draw the content with the grayscale filter applied
    return this.drawWithCache {
        // Layer bounds equal the node size, so content drawn beyond them is clipped.
        val layerBounds = Rect(Offset.Zero, this.size)
        onDrawWithContent {
            // Content goes into an offscreen layer, and restore composites it through the paint's
            // grayscale filter, so restore must follow drawContent.
            this.drawContext.canvas.saveLayer(layerBounds, paint)
            drawContent()
            this.drawContext.canvas.restore()
        }
    }
}
