/*
 * Row in check_item_states for one item of a block state, holding its label, position, checked
 * flag, free-text value, static-hint flag and input spec. Deleting a documentation cascades to its
 * blocks and then to their items. The isStaticHint and inputSpec defaults match the values that
 * the 4-to-5 and 5-to-6 migrations give existing rows.
 */
package de.valradex.wunddoku.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "check_item_states",
    foreignKeys = [
        ForeignKey(
            entity = BlockStateEntity::class,
            parentColumns = ["id"],
            childColumns = ["blockStateId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("blockStateId")]
)
data class CheckItemStateEntity(
    @PrimaryKey val id: String,
    val blockStateId: String,
    val checkItemDefinitionId: String,
    val labelSnapshot: String,
    val itemOrder: Int,
    val checked: Boolean,
    val isFreeText: Boolean = false,
    val freeTextValue: String = "",
    val isStaticHint: Boolean = false,
    val inputSpec: String = ""
)
