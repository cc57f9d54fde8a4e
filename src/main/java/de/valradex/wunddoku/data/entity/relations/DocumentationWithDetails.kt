/*
 * Gathers one documentation with its blocks, photos and signatures, each matched by
 * documentationId against the documentation's id. Blocks come as nested BlockStateWithItems, so
 * Room resolves them in two levels.
 */
package de.valradex.wunddoku.data.entity.relations

import androidx.room.Embedded
import androidx.room.Relation
import de.valradex.wunddoku.data.entity.BlockStateEntity
import de.valradex.wunddoku.data.entity.DocumentationEntity
import de.valradex.wunddoku.data.entity.PhotoEntity
import de.valradex.wunddoku.data.entity.SignatureEntity

data class DocumentationWithDetails(
    @Embedded val documentation: DocumentationEntity,
    @Relation(
        entity = BlockStateEntity::class,
        parentColumn = "id",
        entityColumn = "documentationId",
    )
    val blocks: List<BlockStateWithItems>,
    @Relation(parentColumn = "id", entityColumn = "documentationId")
    val photos: List<PhotoEntity>,
    @Relation(parentColumn = "id", entityColumn = "documentationId")
    val signatures: List<SignatureEntity>,
)
