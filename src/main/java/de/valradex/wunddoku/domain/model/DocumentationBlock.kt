package de.valradex.wunddoku.domain.model

import de.valradex.wunddoku.domain.usecase.BlockEditedPolicy

/**
 * Ein Block einer Dokumentation.
 * [definitionId] führt auf die zugrunde liegende Blockdefinition zurück.
 *
 * Kind von [Documentation].
 */
data class DocumentationBlock(
    val blockStateId: String,
    val definitionId: String,
    val title: String,
    val order: Int,
    val items: List<CheckItem>,
) {
    /** Ob der Block bearbeitet wurde; entschieden von [BlockEditedPolicy]. */
    val isEdited: Boolean get() = BlockEditedPolicy.isEdited(this)
}
