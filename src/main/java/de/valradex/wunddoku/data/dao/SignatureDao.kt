/*
 * Declares Room access to the signatures table, following the photo DAO's pattern: insert with
 * replace, delete, lookup by id, and a documentation's signatures sorted by orderIndex.
 * getMaxOrderIndex returns -1 when there are none, so the next index (max + 1) starts at 0.
 */
package de.valradex.wunddoku.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.valradex.wunddoku.data.entity.SignatureEntity

@Dao
interface SignatureDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(signature: SignatureEntity)

    @Delete
    suspend fun delete(signature: SignatureEntity)

    /**
     * Sorts the signatures by orderIndex. A documentation with no signatures yields an empty list.
     */
    @Query("SELECT * FROM signatures WHERE documentationId = :documentationId ORDER BY orderIndex")
    suspend fun getForDocumentation(documentationId: String): List<SignatureEntity>

    @Query("SELECT * FROM signatures WHERE id = :id")
    suspend fun getById(id: String): SignatureEntity?

    @Query("SELECT COALESCE(MAX(orderIndex), -1) FROM signatures WHERE documentationId = :documentationId")
    suspend fun getMaxOrderIndex(documentationId: String): Int
}
