/*
 * Declares Room access to the photos table: insert with replace, delete, lookup by id, and the
 * photos of one documentation sorted by orderIndex. getMaxOrderIndex returns -1 through COALESCE
 * when the documentation has no photos, so max + 1 yields 0 for the first photo.
 */
package de.valradex.wunddoku.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.valradex.wunddoku.data.entity.PhotoEntity

@Dao
interface PhotoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(photo: PhotoEntity)

    @Delete
    suspend fun delete(photo: PhotoEntity)

    /**
     * Sorts the photos by orderIndex. A documentation with no photos yields an empty list.
     */
    @Query("SELECT * FROM photos WHERE documentationId = :documentationId ORDER BY orderIndex")
    suspend fun getForDocumentation(documentationId: String): List<PhotoEntity>

    @Query("SELECT * FROM photos WHERE id = :id")
    suspend fun getById(id: String): PhotoEntity?

    @Query("SELECT COALESCE(MAX(orderIndex), -1) FROM photos WHERE documentationId = :documentationId")
    suspend fun getMaxOrderIndex(documentationId: String): Int
}
