/*
 * Holds one signature row, linked to its documentation by documentationId and ordered by
 * orderIndex.
 */
package de.valradex.wunddoku.data.entity

import androidx.room.PrimaryKey

data class SignatureEntity(
    @PrimaryKey val id: String,
    val documentationId: String,
    val signerName: String,
    val fileName: String,
    val orderIndex: Int,
    val createdAt: Long,
)
