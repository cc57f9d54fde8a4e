package de.valradex.wunddoku.data.repository

import android.graphics.Bitmap
import de.valradex.wunddoku.data.dao.WoundCarerDao
import de.valradex.wunddoku.data.entity.WoundCarerEntity
import de.valradex.wunddoku.domain.model.WoundCarer
import de.valradex.wunddoku.signature.SignatureStorage
import java.time.Instant
import java.util.UUID

/**
 * The single source of truth for Wundversorger signatures. A re-signature by the same person
 * (matched by exact name) replaces both the stored signature file and the row.
 */
class WoundCarerRepository(
    private val woundCarerDao: WoundCarerDao,
    private val woundCarerSignatureStorage: SignatureStorage,
) {
    suspend fun getMostRecentlyUsed(): WoundCarer? =
        woundCarerDao.getMostRecentlyUsed()?.toDomain()

    suspend fun search(prefix: String, limit: Int = 5): List<WoundCarer> {
        val trimmed = prefix.trim()
        // A blank or whitespace-only prefix returns no matches instead of querying.
        if (trimmed.isEmpty()) return emptyList()
        return woundCarerDao.searchByNamePrefix(trimmed, limit).map { it.toDomain() }
    }

    suspend fun loadSignatureBitmap(
        woundCarerId: String,
        fileName: String,
    ): Bitmap? = woundCarerSignatureStorage.decode(woundCarerId, fileName)

    /**
     * Persists [bitmap] as this person's current signature and updates
     * [WoundCarerEntity.updatedAt]. A previous signature file with a different name is deleted
     * on a best-effort basis so a single bad unlink can't undo the save.
     */
    suspend fun recordSignatureUsage(
        name: String,
        bitmap: Bitmap,
    ) {
        val existing = woundCarerDao.findByName(name)
        // Reusing the existing id keeps the new file under the same id the old file is stored
        // with.
        val id = existing?.id ?: UUID.randomUUID().toString()
        // The new file is written before the row is updated, so the stored row never names a file
        // that does not exist yet.
        val newFileName = woundCarerSignatureStorage.save(id, bitmap)
        woundCarerDao.insertOrUpdate(
            WoundCarerEntity(
                id = id,
                name = name,
                signatureFileName = newFileName,
                updatedAt = System.currentTimeMillis(),
            ),
        )
        val oldFile = existing?.signatureFileName
        // The old file is removed only after the row points at the new one. If save returned the
        // same name, deleting it would remove the fresh signature.
        if (oldFile != null && oldFile != newFileName) {
            runCatching { woundCarerSignatureStorage.delete(id, oldFile) }
        }
    }

    private fun WoundCarerEntity.toDomain() =
        WoundCarer(
            id = id,
            name = name,
            signatureFileName = signatureFileName,
            updatedAt = Instant.ofEpochMilli(updatedAt),
        )
}
