/*
 * Lists the two states a Documentation's status field can take: in progress or completed.
 */
package de.valradex.wunddoku.domain.model

enum class DocumentationStatus { IN_PROGRESS, COMPLETED }
