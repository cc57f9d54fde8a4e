/*
 * Keeps signatures grouped in one subfolder per documentation id, so deleteAll can remove them
 * together. Documentation ids are always joined to the root through SafePaths.resolveChild. Only
 * save creates the folder, while resolve, delete, deleteAll and decode just compute paths.
 */
package de.valradex.wunddoku.signature

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import de.valradex.wunddoku.media.SafePaths
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores, resolves and decodes PNG signatures under
 * `files/<rootDirName>/<documentationId>/<fileName>` with Dispatchers.IO.
 */
class InternalSignatureStorage(
    private val context: Context,
    private val rootDirName: String = "signatures",
) : SignatureStorage {
    private val rootDir: File by lazy {
        File(context.filesDir, rootDirName).apply { mkdirs() }
    }

    /**
     * Only computes the path, so reading or deleting never creates an empty documentation folder.
     */
    private fun documentationDirPath(documentationId: String): File =
        SafePaths.resolveChild(rootDir, documentationId)

    private fun ensureDocumentationDir(
        documentationId: String,
    ): File = documentationDirPath(documentationId).apply { mkdirs() }

    override fun resolve(
        documentationId: String,
        fileName: String,
    ): File = SafePaths.resolveChild(documentationDirPath(documentationId), fileName)

    override suspend fun save(
        documentationId: String,
        bitmap: Bitmap,
    ): String =
        withContext(Dispatchers.IO) {
            val fileName = "${UUID.randomUUID()}.png"
            // Unlike the caller-supplied name in resolve, the generated UUID name is joined with
            // plain File rather than SafePaths.
            val targetFile = File(ensureDocumentationDir(documentationId), fileName)
            try {
                val success =
                    FileOutputStream(targetFile).use { stream ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    }
                if (!success) {
                    throw IOException("Signatur konnte nicht gespeichert werden.")
                }
                fileName
            } catch (throwable: Throwable) {
                // Removes a partly written or unusable PNG so no orphan file stays behind, then
                // rethrows, including the IOException for a false compress result.
                targetFile.delete()
                throw throwable
            }
        }

    override suspend fun delete(
        documentationId: String,
        fileName: String,
    ): Unit = withContext(Dispatchers.IO) {
        resolve(documentationId, fileName).delete()
    }

    override suspend fun deleteAll(documentationId: String): Unit =
        withContext(Dispatchers.IO) {
            // Removes the folder together with its files. A folder that does not exist is not an
            // error.
            documentationDirPath(documentationId).deleteRecursively()
        }

    override suspend fun decode(
        documentationId: String,
        fileName: String,
    ): Bitmap? =
        withContext(Dispatchers.IO) {
            val file = resolve(documentationId, fileName)
            if (!file.exists()) {
                null
            } else {
                // decodeFile returns null for undecodable data, and runCatching turns thrown
                // errors into null as well, so callers see null in both cases.
                runCatching { BitmapFactory.decodeFile(file.absolutePath) }.getOrNull()
            }
        }
}
