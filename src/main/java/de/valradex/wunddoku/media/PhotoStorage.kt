package de.valradex.wunddoku.media

import android.graphics.Bitmap
import android.net.Uri
import java.io.File

/**
 * Keeps the image files of a documentation on disk, one directory per documentation id.
 */
interface PhotoStorage {
    /**
     * Imports the image behind [sourceUri] into the documentation's directory, downsampled,
     * EXIF-rotated and re-encoded as JPEG. Returns the new file name.
     */
    suspend fun importFrom(documentationId: String, sourceUri: Uri): String

    /**
     * Copies an already-stored file unchanged into another documentation's directory and
     * returns the new file name.
     */
    suspend fun duplicate(sourceDocumentationId: String, sourceFileName: String, targetDocumentationId: String): String

    /**
     * Only builds the path, so it is not suspending, and the file need not exist.
     */
    fun resolve(documentationId: String, fileName: String): File

    /**
     * A missing file is not an error; the result of the delete is ignored.
     */
    suspend fun delete(documentationId: String, fileName: String)

    /**
     * Removes the documentation's whole directory; an id with no directory is a no-op.
     */
    suspend fun deleteAll(documentationId: String)

    /**
     * Decodes a sample-downscaled preview of the stored photo. Returns null rather than
     * throwing if the file is missing or can't be decoded.
     */
    suspend fun decodeThumbnail(documentationId: String, fileName: String, maxDimensionPx: Int): Bitmap?

    /**
     * Decodes the stored photo scaled to fit inside [maxWidthPx] x [maxHeightPx], aspect ratio
     * preserved and never enlarged beyond the original size. Returns null if the file is
     * missing or can't be decoded.
     */
    suspend fun decodeFitted(documentationId: String, fileName: String, maxWidthPx: Int, maxHeightPx: Int): Bitmap?
}
