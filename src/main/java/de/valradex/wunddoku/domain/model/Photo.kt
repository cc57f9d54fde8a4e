package de.valradex.wunddoku.domain.model

import java.time.Instant

/**
 * Foto einer Wunddokumentation.
 */
data class Photo(
    val id: String,
    val documentationId: String,
    val fileName: String,
    val orderIndex: Int,
    val createdAt: Instant
)
