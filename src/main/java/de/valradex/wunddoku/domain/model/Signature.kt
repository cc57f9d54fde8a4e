package de.valradex.wunddoku.domain.model

import java.time.Instant

/**
 * Unterschrift einer Wunddokumentation.
 */
data class Signature(
    val id: String,
    val documentationId: String,
    val signerName: String,
    val fileName: String,
    val orderIndex: Int,
    val createdAt: Instant
)
