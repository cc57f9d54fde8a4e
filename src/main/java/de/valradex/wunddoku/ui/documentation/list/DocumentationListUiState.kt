/*
 * Immutable snapshot of the list screen: shown summaries plus current search text.
 */
package de.valradex.wunddoku.ui.documentation.list

import de.valradex.wunddoku.domain.model.DocumentationSummary

data class DocumentationListUiState(
    val items: List<DocumentationSummary> = emptyList(),
    val searchQuery: String = "",
)
