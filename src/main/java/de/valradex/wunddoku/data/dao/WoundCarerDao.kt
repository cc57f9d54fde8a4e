/*
 * Declares Room access to the wound_carers table: upsert via REPLACE, exact lookup by definedName,
 * prefix search, and the most recently used entry. searchByNamePrefix appends % to the prefix, so
 * a % or _ inside the prefix still acts as a wildcard. Results are sorted by name and capped at
 * limit.
 */
package de.valradex.wunddoku.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.valradex.wunddoku.data.entity.WoundCarerEntity

@Dao
interface WoundCarerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(entity: WoundCarerEntity)

    /**
     * Matches definedName exactly. If names repeat, LIMIT 1 returns one of them.
     */
    @Query("SELECT * FROM wound_carers WHERE definedName = :name LIMIT 1")
    suspend fun findByName(name: String): WoundCarerEntity?

    @Query("SELECT * FROM wound_carers WHERE definedName LIKE :prefix || '%' ORDER BY definedName LIMIT :limit")
    suspend fun searchByNamePrefix(prefix: String, limit: Int): List<WoundCarerEntity>

    /**
     * Returns the row with the highest lastUsedAt, or null when the table is empty.
     */
    @Query("SELECT * FROM wound_carers ORDER BY lastUsedAt DESC LIMIT 1")
    suspend fun getMostRecentlyUsed(): WoundCarerEntity?
}
