package de.valradex.wunddoku.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.valradex.wunddoku.data.entity.BlockStateEntity

/**
 * DAO for [BlockStateEntity].
 *
 * Block states are queried per documentation via its documentation ID.
 */
@Dao
interface BlockStateDao {

    /** Inserts block states. */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(blockStates: List<BlockStateEntity>)

    /** Returns all block states for a given documentation, ordered by [BlockStateEntity.blockOrder]. */
    @Query("SELECT * FROM block_states WHERE documentationId = :documentationId ORDER BY blockOrder")
    suspend fun getForDocumentation(documentationId: String): List<BlockStateEntity>

    /** Returns a single block state by ID, or null. */
    @Query("SELECT * FROM block_states WHERE id = :id")
    suspend fun getById(id: String): BlockStateEntity?
}
