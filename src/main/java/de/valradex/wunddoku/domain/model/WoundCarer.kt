package de.valradex.wunddoku.domain.model

import java.time.Instant

/**
 * Wundversorger mit seiner zuletzt gespeicherten Unterschrift.
 */
data class WoundCarer(
    val id: String,
    val name: String,
    val signatureFileName: String,
    val updatedAt: Instant,
)
