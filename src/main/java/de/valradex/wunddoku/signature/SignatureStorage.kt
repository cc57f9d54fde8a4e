package de.valradex.wunddoku.signature

import android.graphics.Bitmap
import java.io.File

/**
 * A name returned by save is only valid with the same documentationId. deleteAll removes all
 * signatures of that documentation at once.
 */
interface SignatureStorage {
    /** Resolves the signature file for [fileName] under [documentationId]. */
    fun resolve(documentationId: String, fileName: String): File

    /** Saves [bitmap] as PNG under [documentationId] and returns the new file name. */
    suspend fun save(documentationId: String, bitmap: Bitmap): String

    /** Deletes a single signature file (no-op if it does not exist). */
    suspend fun delete(documentationId: String, fileName: String)

    /** Deletes all signature files of a documentation. */
    suspend fun deleteAll(documentationId: String)

    /** Decodes the signature file for [fileName] or null if missing/undecodable. */
    suspend fun decode(documentationId: String, fileName: String): Bitmap?
}
