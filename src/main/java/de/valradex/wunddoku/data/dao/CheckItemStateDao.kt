package de.valradex.wunddoku.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import de.valradex.wunddoku.data.entity.CheckItemStateEntity

/**
 * DAO for [CheckItemStateEntity] (individual checklist item states within block states).
 */
@Dao
interface CheckItemStateDao {

    /** Inserts check item states. */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAll(checkItemStates: List<CheckItemStateEntity>)

    /** Returns all check item states for a block state. */
    @Query("SELECT * FROM check_item_states WHERE blockStateId = :blockStateId")
    suspend fun getForBlockState(blockStateId: String): List<CheckItemStateEntity>

    /** Update checked state for a single item. */
    @Query("UPDATE check_item_states SET checked = :checked WHERE id = :id")
    suspend fun setChecked(id: String, checked: Boolean)

    /** Update free text value for a single item. */
    @Query("UPDATE check_item_states SET freeTextValue = :value WHERE id = :id")
    suspend fun updateFreeTextValue(id: String, value: String)
}
