/*
 * Room row for a wound carer in wound_carers, keyed by string id, with its signature file name.
 */
package de.valradex.wunddoku.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "wound_carers")
data class WoundCarerEntity(
    @PrimaryKey val id: String,
    val name: String,
    val signatureFileName: String,
    val updatedAt: Long,
)
