/*
 * Writes signature bitmaps as uniquely named PNG files into one flat signatures folder under the
 * app's internal files directory and returns only the file name. Callers later pass that name to
 * resolve or delete.
 */
package de.valradex.wunddoku.signature

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

class InternalSignatureFileStorage(
    private val context: Context,
) : SignatureFileStorage {
    /**
     * The folder is created on first access. The mkdirs result is ignored, so an already existing
     * folder is fine.
     */
    private val signaturesDir: File by lazy {
        File(context.filesDir, "signatures").apply { mkdirs() }
    }

    @Throws(FileNotFoundException::class)
    override suspend fun save(bitmap: Bitmap): String {
        val fileName = "${UUID.randomUUID()}.png"
        val targetFile = File(signaturesDir, fileName)
        try {
            // compress returns false when encoding fails, so no name is returned for an unusable
            // file, and a partial file is removed.
            val success = FileOutputStream(targetFile).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            }
            if (!success) throw IOException("Signatur konnte nicht gespeichert werden.")
        } catch (throwable: Throwable) {
            // Any failure, including the IOException thrown when compress returns false, deletes
            // the target file before the throwable is rethrown unchanged.
            targetFile.delete()
            throw throwable
        }
        return fileName
    }

    override suspend fun delete(fileName: String) {
        resolve(fileName).delete()
    }

    /**
     * Only builds the path and does not check that the file exists. Deleting a missing file
     * returns false, and delete ignores that result.
     */
    override fun resolve(fileName: String): File = File(signaturesDir, fileName)
}
