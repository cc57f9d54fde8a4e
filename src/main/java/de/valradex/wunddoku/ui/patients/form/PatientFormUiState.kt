/*
 * Holds everything a patient form shows in one immutable value, with defaults describing a fresh
 * form that is still loading and has no input, error, search result or saved patient.
 */
package de.valradex.wunddoku.ui.patients.form

import de.valradex.wunddoku.domain.model.Patient
import de.valradex.wunddoku.domain.model.PatientListItem

/**
 * As a data class, a changed state is made with copy(), which keeps every field not named.
 */
data class PatientFormUiState(
    val isEditing: Boolean = false,
    val isLoading: Boolean = true,
    val firstName: String = "",
    val lastName: String = "",
    // Geburtsdatum als reine Ziffernfolge.
    val birthDateDigits: String = "",
    // Adresse.
    val street: String = "",
    val postalCode: String = "",
    val city: String = "",
    // Drei Telefonfelder.
    val phone1: String = "",
    val phone2: String = "",
    val phone3: String = "",
    val errorMessage: String? = null,
    val duplicateWarning: Patient? = null,
    // Suche nach bestehenden Patienten.
    val patientSearchQuery: String = "",
    val patientSearchResults: List<PatientListItem> = emptyList(),
    val selectedExistingPatientId: String? = null,
    val patientSaved: Boolean = false,
    // ID einer angelegten Dokumentation, sonst null.
    val createdDocumentationId: String? = null,
)
