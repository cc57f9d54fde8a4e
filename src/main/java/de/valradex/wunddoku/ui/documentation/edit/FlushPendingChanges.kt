/*
 * Saves every buffered free text through the view model, one call per map entry.
 */
package de.valradex.wunddoku.ui.documentation.edit

private suspend fun flushPendingChanges(
    toFlush: Map<String, String>,
    model: DocumentationEditViewModel,
) {
    for ((checkItemStateId, text) in toFlush) {
        model.persistFreeText(checkItemStateId, text)
    }
}
