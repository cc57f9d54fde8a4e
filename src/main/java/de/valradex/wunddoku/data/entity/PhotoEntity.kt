/*
 * Immutable photo record tied to a documentation by documentationId, holding a file name and an
 * integer orderIndex.
 */
package de.valradex.wunddoku.data.entity

data class PhotoEntity(
    val id: String,
    val documentationId: String,
    val fileName: String,
    val orderIndex: Int,
    val createdAt: Long,
)
