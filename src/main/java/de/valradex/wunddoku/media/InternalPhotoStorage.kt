/*
 * Copies user-picked images into per-documentation folders under the app's files directory and
 * decodes them back as bitmaps for display. Import reads the source three times: once for bounds,
 * once for sampled pixels and once for EXIF orientation. It then rotates the image, writes a
 * freshly named JPEG and returns only that name, which callers pass back with the documentation id
 * to resolve, duplicate, delete or decode the photo. All disk work runs on Dispatchers.IO, and
 * only the write paths create documentation folders.
 */
package de.valradex.wunddoku.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [PhotoStorage] that keeps the photos inside the app's private storage (not visible to other
 * apps or in the gallery, removed on uninstall).
 *
 * Layout: `filesDir/photos/<documentationId>/<random UUID>.jpg`
 */
class InternalPhotoStorage(private val context: Context) : PhotoStorage {

    private val photosRootDir: File by lazy {
        File(context.filesDir, "photos").apply { mkdirs() }
    }

    /**
     * Builds the path without creating it, so resolve, deleteAll and the decoders never create a
     * documentation folder.
     */
    private fun documentationDirPath(documentationId: String): File =
        SafePaths.resolveChild(photosRootDir, documentationId)

    private fun ensureDocumentationDir(documentationId: String): File =
        documentationDirPath(documentationId).apply { mkdirs() }

    override fun resolve(documentationId: String, fileName: String): File =
        SafePaths.resolveChild(documentationDirPath(documentationId), fileName)

    override suspend fun importFrom(documentationId: String, sourceUri: Uri): String =
        withContext(Dispatchers.IO) {
            val resolver = context.contentResolver

            // First pass only reads the image dimensions.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Each pass opens its own stream because a stream consumed by one decode can't be
            // rewound for the next; a null stream means the Uri can no longer be opened.
            val boundsStream = resolver.openInputStream(sourceUri)
                ?: error("Bild konnte nicht geöffnet werden (Uri nicht mehr gültig?).")
            boundsStream.use { BitmapFactory.decodeStream(it, null, bounds) }
            // BitmapFactory leaves the dimensions at -1 when it can't parse the header, and this
            // check turns that into an IllegalStateException.
            check(bounds.outWidth > 0 && bounds.outHeight > 0) {
                "Bildabmessungen konnten nicht ermittelt werden - vermutlich kein unterstütztes Bildformat."
            }

            val sampleSize = ImageDownsampler.computeInSampleSize(
                bounds.outWidth,
                bounds.outHeight,
                ImageDownsampler.MAX_STORED_DIMENSION_PX,
            )
            // inSampleSize subsamples while decoding; for example, 4 turns a 4000x3000 source into
            // 1000x750.
            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val sampledBitmap = resolver.openInputStream(sourceUri)?.use {
                BitmapFactory.decodeStream(it, null, decodeOptions)
            } ?: error("Bild konnte nicht dekodiert werden.")

            // Any failure reading EXIF falls back to normal orientation, so missing or broken
            // metadata does not abort the import.
            val orientation = resolver.openInputStream(sourceUri)?.use { stream ->
                runCatching { ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) }
                    .getOrDefault(ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL

            // If rotation throws, the sampled bitmap is freed here because the finally block below
            // has not been reached yet.
            val correctedBitmap = try {
                ImageDownsampler.applyExifOrientation(sampledBitmap, orientation)
            } catch (throwable: Throwable) {
                sampledBitmap.recycle()
                throw throwable
            }

            val targetDir = ensureDocumentationDir(documentationId)
            // A random name keeps imports from overwriting each other, even when the same source
            // is imported twice.
            val fileName = "${UUID.randomUUID()}.jpg"
            val target = File(targetDir, fileName)

            try {
                val written = target.outputStream().use { out ->
                    correctedBitmap.compress(Bitmap.CompressFormat.JPEG, ImageDownsampler.JPEG_QUALITY, out)
                }
                // compress reports failure by returning false rather than throwing, so it is
                // turned into an exception to reach the cleanup below.
                if (!written) throw IOException("Bild konnte nicht gespeichert werden.")
            } catch (throwable: Throwable) {
                // Removes a partial or empty file so a failed import leaves nothing behind.
                target.delete()
                throw throwable
            } finally {
                // applyExifOrientation may hand back the same bitmap, and the identity check
                // avoids recycling it twice.
                if (correctedBitmap !== sampledBitmap) {
                    sampledBitmap.recycle()
                }
                correctedBitmap.recycle()
            }

            fileName
        }

    override suspend fun duplicate(sourceDocumentationId: String, sourceFileName: String, targetDocumentationId: String): String =
        withContext(Dispatchers.IO) {
            val source = resolve(sourceDocumentationId, sourceFileName)
            val targetFileName = "${UUID.randomUUID()}.jpg"
            val target = File(ensureDocumentationDir(targetDocumentationId), targetFileName)
            try {
                // overwrite=false makes copyTo throw if the target exists; any failure deletes
                // whatever was partially written.
                source.copyTo(target, overwrite = false)
            } catch (throwable: Throwable) {
                target.delete()
                throw throwable
            }
            targetFileName
        }

    override suspend fun delete(documentationId: String, fileName: String) {
        withContext(Dispatchers.IO) {
            // The boolean result is ignored, so deleting a missing file is silent.
            resolve(documentationId, fileName).delete()
        }
    }

    override suspend fun deleteAll(documentationId: String) {
        withContext(Dispatchers.IO) {
            // Removes the documentation folder together with every photo in it.
            documentationDirPath(documentationId).deleteRecursively()
        }
    }

    override suspend fun decodeThumbnail(documentationId: String, fileName: String, maxDimensionPx: Int): Bitmap? =
        withContext(Dispatchers.IO) {
            val file = resolve(documentationId, fileName)
            // A missing file returns null directly, and any decode failure is mapped to null by
            // runCatching.
            if (!file.exists()) return@withContext null
            runCatching {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, bounds)
                val sampleSize = ImageDownsampler.computeInSampleSize(bounds.outWidth, bounds.outHeight, maxDimensionPx)
                BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            }.getOrNull()
        }

    override suspend fun decodeFitted(documentationId: String, fileName: String, maxWidthPx: Int, maxHeightPx: Int): Bitmap? =
        withContext(Dispatchers.IO) {
            val file = resolve(documentationId, fileName)
            if (!file.exists()) return@withContext null
            runCatching {
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, bounds)
                val srcW = bounds.outWidth
                val srcH = bounds.outHeight
                if (srcW <= 0 || srcH <= 0) return@runCatching null

                // For example, a 4000x3000 photo in a 1080x1920 box gives min(0.27, 0.64, 1) =
                // 0.27, so the target is 1080x810; the cap of 1 keeps smaller images from being
                // enlarged.
                val fitScale = minOf(maxWidthPx / srcW.toFloat(), maxHeightPx / srcH.toFloat(), 1f)
                val targetW = (srcW * fitScale).roundToInt().coerceAtLeast(1)
                val targetH = (srcH * fitScale).roundToInt().coerceAtLeast(1)
                // Sampling gets close to the target size cheaply, and createScaledBitmap below
                // brings it to the exact size.
                val sampleSize = ImageDownsampler.computeInSampleSize(srcW, srcH, maxOf(targetW, targetH))
                val decoded = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply {
                    inSampleSize = sampleSize
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                }) ?: return@runCatching null
                // Skips the extra copy when sampling already produced the exact size.
                if (decoded.width == targetW && decoded.height == targetH) return@runCatching decoded

                // createScaledBitmap can return its input unchanged, so decoded is recycled only
                // when a new bitmap was made.
                Bitmap.createScaledBitmap(decoded, targetW, targetH, /* filter = */ true).also { scaled ->
                    if (scaled !== decoded) decoded.recycle()
                }
            }.getOrNull()
        }
}
