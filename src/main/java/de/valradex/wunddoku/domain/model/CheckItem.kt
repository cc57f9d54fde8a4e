package de.valradex.wunddoku.domain.model

/**
 * Eine Zeile innerhalb eines Dokumentations-Blocks.
 *
 * Kind von [DocumentationBlock].
 */
data class CheckItem(
    val checkItemStateId: String,
    val definitionId: String,
    val label: String,
    val order: Int,
    val checked: Boolean,
    /** Zeile ist freier Text. */
    val isFreeText: Boolean = false,
    /** Freitext-Wert; leer, solange nichts eingetragen ist. */
    val freeTextValue: String = "",
    /** Zeile ist ein statischer Hinweis. */
    val isStaticHint: Boolean = false,
    /** Mit [InputSpecCodec] kodierte Eingabespezifikation; leer ohne Spezifikation. */
    val inputSpec: String = "",
)
