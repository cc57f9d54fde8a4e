/*
 * Row in block_states for one block of a documentation, with a title string and its position.
 * Deleting the parent documentation deletes its blocks through the cascading foreign key, and the
 * index speeds up lookups by documentationId.
 */
package de.valradex.wunddoku.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "block_states",
    foreignKeys = [
        ForeignKey(
            entity = DocumentationEntity::class,
            parentColumns = ["id"],
            childColumns = ["documentationId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("documentationId")]
)
data class BlockStateEntity(
    @PrimaryKey val id: String,
    val documentationId: String,
    val blockDefinitionId: String,
    val titleSnapshot: String,
    val blockOrder: Int,
    val updatedAt: Long
)
