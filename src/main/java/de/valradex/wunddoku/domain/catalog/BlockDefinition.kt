package de.valradex.wunddoku.domain.catalog

/**
 * For example, id "wound" gives the free-text ID "wound_freetext".
 */
data class BlockDefinition(
    val id: String,
    val title: String,
    val orderIndex: Int,
    val items: List<CheckItemDefinition>,
) {
    // Derived definition ID of the block's free-text item.
    val freeTextDefinitionId: String get() = "${id}_freetext"
}
