/*
 * Room loads each block state together with every check item row whose blockStateId equals the
 * block's id, returned as one result.
 */
package de.valradex.wunddoku.data.entity.relations

import androidx.room.Embedded
import androidx.room.Relation
import de.valradex.wunddoku.data.entity.BlockStateEntity
import de.valradex.wunddoku.data.entity.CheckItemStateEntity

data class BlockStateWithItems(
    @Embedded val blockState: BlockStateEntity,
    @Relation(parentColumn = "id", entityColumn = "blockStateId")
    val checkItems: List<CheckItemStateEntity>,
)
