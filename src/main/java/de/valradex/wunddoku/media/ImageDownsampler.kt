package de.valradex.wunddoku.media

import android.graphics.Bitmap
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

/**
 * Helpers for the camera image pipeline:
 * - pick a power-of-2 JPEG sample size given the source frame size and the target max-side.
 * - apply the EXIF orientation to a decoded [Bitmap] so photos stay upright.
 */
object ImageDownsampler {

    /** Target longest-edge for the stored image. */
    const val MAX_STORED_DIMENSION_PX: Int = 2000

    /** Target longest-edge for thumbnails. */
    const val THUMBNAIL_MAX_DIMENSION_PX: Int = 300

    /** JPEG quality used when encoding. */
    const val JPEG_QUALITY: Int = 90

    /**
     * Largest power-of-2 [BitmapFactory.Options.inSampleSize] that keeps the LONGEST side
     * of the decoded image at or above [targetMaxDimension]. Returns 1 for non-positive
     * inputs or when the image is already small enough.
     */
    fun computeInSampleSize(
        sourceWidth: Int,
        sourceHeight: Int,
        targetMaxDimension: Int,
    ): Int {
        // Invalid sizes or targets fall back to no subsampling instead of dividing by bad values.
        if (sourceWidth <= 0 || sourceHeight <= 0 || targetMaxDimension <= 0) return 1
        val longestEdge = maxOf(sourceWidth, sourceHeight)
        if (longestEdge <= targetMaxDimension) return 1
        var sample = 1
        var halfLongest = longestEdge / 2
        // Each pass tests the next halving, so the decoded longest side never drops below the
        // target. 4000 px at a target of 2000 gives 2, 8000 gives 4, and 3999 gives 1.
        while (halfLongest / sample >= targetMaxDimension) {
            sample *= 2
        }
        return sample
    }

    /**
     * Returns a copy of [bitmap] with the EXIF orientation applied — flipping/rotating the
     * pixels so the visual content is upright. Unknown or normal orientations return the
     * input unchanged.
     */
    fun applyExifOrientation(bitmap: Bitmap, exifOrientation: Int): Bitmap {
        val matrix = Matrix()
        when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                // postScale runs after the rotation. Swapping the two calls would mirror across
                // the opposite diagonal.
                matrix.postRotate(90f); matrix.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.postRotate(270f); matrix.postScale(-1f, 1f)
            }
            else -> return bitmap // Normal / undefined — unchanged.
        }
        // The matrix sets the output bounds, so 90 and 270 degree cases swap width and height.
        // Filtering smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
