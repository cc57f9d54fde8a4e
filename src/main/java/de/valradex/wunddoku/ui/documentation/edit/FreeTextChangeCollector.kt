/*
 * Adapts the view model's free-text save to a flow collector of id and text pairs.
 */
package de.valradex.wunddoku.ui.documentation.edit

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that forwards each emitted [Pair] to [DocumentationEditViewModel.persistFreeText].
 */
private class FreeTextChangeCollector(
    private val model: DocumentationEditViewModel,
) : FlowCollector<Pair<String, String>> {
    override suspend fun emit(value: Pair<String, String>) {
        // The pair's first value goes in as the id argument and its second as the text.
        model.persistFreeText(value.first, value.second)
    }
}
