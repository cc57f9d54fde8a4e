/*
 * Holds one catalog check item's label and order; flags default to false and inputSpec to null.
 */
package de.valradex.wunddoku.domain.catalog

import de.valradex.wunddoku.domain.model.InputSpec

data class CheckItemDefinition(
    val id: String,
    val label: String,
    val orderIndex: Int,
    val includesFreeText: Boolean = false,
    val isSectionLabel: Boolean = false,
    val inputSpec: InputSpec? = null,
)
