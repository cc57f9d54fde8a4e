package de.valradex.wunddoku.domain.usecase

import de.valradex.wunddoku.domain.model.DocumentationBlock

/**
 * Single source of truth for "the user actually touched this block". A block counts as
 * edited if any of its checklist items is checked — i.e. the user engaged with the
 * generated content.
 */
object BlockEditedPolicy {
    /**
     * Returns true when the block carries at least one user-checked item. Static hints
     * are excluded from the count even if checked — they are informational, not content.
     */
    fun isEdited(block: DocumentationBlock): Boolean =
        block.items.any { it.checked && !it.isStaticHint }
}
