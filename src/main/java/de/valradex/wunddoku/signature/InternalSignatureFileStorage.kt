package de.valradex.wunddoku.signature

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.UUID

class InternalSignatureFileStorage(
    private val context: Context,
) : SignatureFileStorage {
    /**
     * Lazy, so the folder is created on first use rather than at construction.
     */
    private val signaturesDir: File by lazy {
        File(context.filesDir, "signatures").apply { mkdirs() }
    }

    @Throws(FileNotFoundException::class)
    override suspend fun save(bitmap: Bitmap): String {
        // The random UUID name stops saves from overwriting each other. Callers keep the returned
        // name for resolve and delete.
        val fileName = "${UUID.randomUUID()}.png"
        FileOutputStream(File(signaturesDir, fileName)).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        }
        return fileName
    }

    override suspend fun delete(fileName: String) {
        resolve(fileName).delete()
    }

    override fun resolve(fileName: String): File = File(signaturesDir, fileName)
}
