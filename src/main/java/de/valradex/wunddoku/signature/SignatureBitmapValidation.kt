/*
 * Treats a bitmap as blank when it has no pixels or every pixel is exactly opaque white, so any
 * other pixel counts as drawn.
 */
package de.valradex.wunddoku.signature

import android.graphics.Bitmap
import android.graphics.Color

object SignatureBitmapValidation {
    fun isBlank(bitmap: Bitmap): Boolean {
        if (bitmap.width <= 0 || bitmap.height <= 0) return true

        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels.all { it == Color.WHITE }
    }
}
