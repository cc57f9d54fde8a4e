package de.valradex.wunddoku.ui.patients.list

import de.valradex.wunddoku.domain.model.PatientListItem

/**
 * Defaults form the initial state before the repository emits.
 */
data class PatientListUiState(
    val items: List<PatientListItem> = emptyList(),
    val searchQuery: String = "",
    /** Patient, dessen Löschen blockiert ist (hat Doku-Einträge), null solange kein Dialog offen ist. */
    val deleteBlockedForPatientId: String? = null,
)
