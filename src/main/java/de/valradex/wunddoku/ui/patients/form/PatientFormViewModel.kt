/*
 * Keeps all patient form fields in one state flow that each input handler replaces through copy,
 * while a separate query flow drives a live search whose results are written back into the same
 * state. Construction starts the search observer and, when an id is given, loads that patient
 * once. Saving validates a snapshot of the fields, may stop on a duplicate match, then upserts and
 * hands off to a finishing step. Failures during upsert or documentation creation become an error
 * message, while coroutine cancellation still propagates. The companion factory takes the id and
 * the documentation flag from the navigation route.
 */
package de.valradex.wunddoku.ui.patients.form

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.toRoute
import de.valradex.wunddoku.data.repository.DocumentationRepository
import de.valradex.wunddoku.data.repository.PatientRepository
import de.valradex.wunddoku.di.wunddokuApplication
import de.valradex.wunddoku.domain.error.FailureCategory
import de.valradex.wunddoku.domain.model.Patient
import de.valradex.wunddoku.ui.components.format.DATE_MAX_DIGITS
import de.valradex.wunddoku.ui.components.format.PHONE_MAX_DIGITS
import de.valradex.wunddoku.ui.components.format.POSTAL_CODE_MAX_DIGITS
import de.valradex.wunddoku.ui.components.format.filterDigits
import de.valradex.wunddoku.ui.components.format.germanDateDigitsToLocalDateOrNull
import de.valradex.wunddoku.ui.components.format.toGermanDateDigits
import de.valradex.wunddoku.ui.navigation.Screen
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives both "new patient" and "edit patient" via a nullable [patientId].
 *
 * **Duplicate protection:** In new mode, [PatientRepository.findExisting] is used to
 * detect an existing patient with identical names and birth date. A match sets
 * [PatientFormUiState.duplicateWarning], which blocks saving until
 * [useExistingPatient] or [createAnyway] is chosen. Patient search only fills the
 * result list; a patient is taken over only via [onExistingPatientSelected].
 *
 * **Documentation flow:** When [startsNewDocumentation] is true, saving the patient
 * immediately creates an empty documentation and sets
 * [PatientFormUiState.createdDocumentationId] so the screen can route to the entry form.
 * Otherwise the form is only marked as finished.
 */
class PatientFormViewModel(
    private val patientId: String?,
    private val startsNewDocumentation: Boolean,
    private val repository: PatientRepository,
    private val documentationRepository: DocumentationRepository,
) : ViewModel() {

    /**
     * isEditing is fixed at construction from whether an id was passed; save relies on it to skip
     * the duplicate lookup when editing.
     */
    private val _uiState = MutableStateFlow(PatientFormUiState(isEditing = patientId != null))
    val uiState: StateFlow<PatientFormUiState> = _uiState.asStateFlow()

    /**
     * Kept apart from the copy in the UI state so that flatMapLatest reacts only to query edits,
     * not to every other field update; both must be written together.
     */
    private val patientSearchQuery = MutableStateFlow("")

    init {
        // Started before the optional load, so search results flow in regardless of whether the
        // patient lookup succeeds.
        observePatientSearch()

        if (patientId != null) {
            viewModelScope.launch {
                // A null result leaves the fields empty and shows an error instead of filling the
                // form.
                val patient = repository.getById(patientId)
                _uiState.update {
                    if (patient != null) {
                        // Optional phones are stored as null but edited as non-null strings, so
                        // null becomes an empty string here; save turns blank values back into
                        // null.
                        it.copy(
                            isLoading = false,
                            firstName = patient.firstName,
                            lastName = patient.lastName,
                            birthDateDigits = patient.birthDate.toGermanDateDigits(),
                            street = patient.street,
                            postalCode = patient.postalCode,
                            city = patient.city,
                            phone1 = patient.phone1,
                            phone2 = patient.phone2 ?: "",
                            phone3 = patient.phone3 ?: "",
                        )
                    } else {
                        it.copy(isLoading = false, errorMessage = "Patient nicht gefunden.")
                    }
                }
            }
        } else {
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    fun onFirstNameChanged(value: String) = _uiState.update { it.copy(firstName = value) }

    fun onLastNameChanged(value: String) = _uiState.update { it.copy(lastName = value) }

    /**
     * Non-digits are dropped and the length is capped, so the state holds only the bare digit
     * string that save later parses into a date.
     */
    fun onBirthDateDigitsChanged(raw: String) =
        _uiState.update { it.copy(birthDateDigits = raw.filterDigits(maxDigits = DATE_MAX_DIGITS)) }

    fun onStreetChanged(value: String) = _uiState.update { it.copy(street = value) }

    fun onPostalCodeChanged(raw: String) =
        _uiState.update { it.copy(postalCode = raw.filterDigits(maxDigits = POSTAL_CODE_MAX_DIGITS)) }

    fun onCityChanged(value: String) = _uiState.update { it.copy(city = value) }

    fun onPhone1Changed(raw: String) =
        _uiState.update { it.copy(phone1 = raw.filterDigits(maxDigits = PHONE_MAX_DIGITS)) }

    fun onPhone2Changed(raw: String) =
        _uiState.update { it.copy(phone2 = raw.filterDigits(maxDigits = PHONE_MAX_DIGITS)) }

    fun onPhone3Changed(raw: String) =
        _uiState.update { it.copy(phone3 = raw.filterDigits(maxDigits = PHONE_MAX_DIGITS)) }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun observePatientSearch() {
        viewModelScope.launch {
            // flatMapLatest cancels the previous search flow on every new query, so typing a
            // second character stops collecting results for the first; a blank query yields an
            // empty list without calling the repository.
            patientSearchQuery
                .flatMapLatest { query ->
                    if (query.isBlank()) flowOf(emptyList()) else repository.search(query)
                }
                .collect { results ->
                    _uiState.update { it.copy(patientSearchResults = results) }
                }
        }
    }

    fun onPatientSearchQueryChanged(query: String) {
        patientSearchQuery.value = query
        _uiState.update { it.copy(patientSearchQuery = query) }
    }

    /**
     * The parameter shadows the constructor id; if no patient is found, the coroutine returns and
     * the form stays unchanged.
     */
    fun onExistingPatientSelected(patientId: String) {
        viewModelScope.launch {
            val patient = repository.getById(patientId) ?: return@launch
            _uiState.update { it.copy(
                firstName = patient.firstName,
                lastName = patient.lastName,
                birthDateDigits = patient.birthDate.toGermanDateDigits(),
                street = patient.street,
                postalCode = patient.postalCode,
                city = patient.city,
                phone1 = patient.phone1,
                phone2 = patient.phone2 ?: "",
                phone3 = patient.phone3 ?: "",
                errorMessage = null,
                selectedExistingPatientId = patient.id,
                patientSearchQuery = "",
                patientSearchResults = emptyList(),
            ) }
            // Resetting the query flow as well keeps the search pipeline consistent with the
            // cleared state and makes it emit an empty list.
            patientSearchQuery.value = ""
        }
    }

    /**
     * With no selection, the next save runs the duplicate check again and, in new mode, creates a
     * fresh id.
     */
    fun clearSelectedExistingPatient() {
        _uiState.update { it.copy(selectedExistingPatientId = null) }
    }

    fun dismissDuplicateWarning() {
        _uiState.update { it.copy(duplicateWarning = null) }
    }

    /**
     * The warning is read before it is cleared; with no warning, nothing happens. The form values
     * are not written to the existing record, only the finishing step runs with its id.
     */
    fun useExistingPatient() {
        val existing = _uiState.value.duplicateWarning ?: return
        _uiState.update { it.copy(duplicateWarning = null) }
        viewModelScope.launch { guardedFinish(existing.id) }
    }

    /**
     * Clears the warning first, then saves while bypassing the duplicate lookup, so a new id is
     * generated in new mode.
     */
    fun createAnyway() {
        _uiState.update { it.copy(duplicateWarning = null) }
        save(skipDuplicateCheck = true)
    }

    /**
     * Validation runs synchronously on one snapshot and stops at the first failure, so an invalid
     * birth date is reported before missing names, address or phone.
     */
    fun save(skipDuplicateCheck: Boolean = false) {
        val current = _uiState.value
        val birthDate = current.birthDateDigits.germanDateDigitsToLocalDateOrNull()
        if (birthDate == null) {
            _uiState.update { it.copy(errorMessage = "Bitte ein gültiges Geburtsdatum eingeben (TT.MM.JJJJ).") }
            return
        }
        if (current.firstName.isBlank() || current.lastName.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Vor- und Nachname dürfen nicht leer sein.") }
            return
        }
        if (current.street.isBlank() || current.postalCode.isBlank() || current.city.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Straße, PLZ und Stadt dürfen nicht leer sein.") }
            return
        }
        if (current.phone1.isBlank()) {
            _uiState.update { it.copy(errorMessage = "Telefonnummer 1 darf nicht leer sein.") }
            return
        }
        viewModelScope.launch {
            // The lookup runs only for a new patient, when it is not explicitly skipped, and when
            // no existing patient was picked from the search.
            if (!current.isEditing && !skipDuplicateCheck && current.selectedExistingPatientId == null) {
                // Trimmed names are passed so surrounding whitespace does not hide a match.
                val existing = repository.findExisting(
                    current.firstName.trim(), current.lastName.trim(), birthDate,
                )
                if (existing != null) {
                    _uiState.update { it.copy(duplicateWarning = existing, errorMessage = null) }
                    return@launch
                }
            }

            // Precedence is constructor id, then the selected existing patient, then a new id; for
            // example, in new mode with a selected patient, upsert overwrites that patient with
            // the form values.
            val resolvedPatientId = patientId ?: current.selectedExistingPatientId ?: repository.newId()
            val patient = Patient(
                id = resolvedPatientId,
                firstName = current.firstName.trim(),
                lastName = current.lastName.trim(),
                birthDate = birthDate,
                street = current.street.trim(),
                postalCode = current.postalCode.trim(),
                city = current.city.trim(),
                phone1 = current.phone1,
                phone2 = current.phone2.ifBlank { null },
                phone3 = current.phone3.ifBlank { null },
                createdAt = Instant.EPOCH,
                updatedAt = Instant.EPOCH,
            )
            // The returned patient's id, not the resolved one, is passed on to the finishing step.
            val saved = try {
                repository.upsert(patient)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportPersistenceFailure(e, "Der Patient konnte nicht gespeichert werden.")
                return@launch
            }

            // Clears any earlier validation message before finishing; a failure in finishing sets
            // a new one.
            _uiState.update { it.copy(errorMessage = null) }
            guardedFinish(saved.id)
        }
    }

    /**
     * Finishes the save flow (after [save], or directly from [useExistingPatient])
     * behind a guard: if creating the linked empty documentation fails, the user
     * sees an error message instead of an unhandled crash. Cancellation is rethrown.
     */
    private suspend fun guardedFinish(resolvedPatientId: String) {
        // finish can throw only when it creates the documentation, and by then the patient is
        // already stored.
        try {
            finish(resolvedPatientId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            reportPersistenceFailure(
                e,
                "Die Dokumentation konnte nicht angelegt werden.",
            )
        }
    }

    /**
     * Surfaces a persistence failure as a user-facing [PatientFormUiState.errorMessage]
     * instead of crashing.
     */
    private fun reportPersistenceFailure(cause: Throwable, genericMessage: String) {
        // Only the out-of-storage category gets its own text; every other category falls back to
        // the caller's message.
        val message = when (FailureCategory.of(cause)) {
            FailureCategory.OUT_OF_STORAGE -> {
                "Nicht genügend Speicherplatz - bitte Speicher freigeben und erneut versuchen."
            }
            else -> genericMessage
        }
        _uiState.update { it.copy(errorMessage = message) }
    }

    private suspend fun finish(resolvedPatientId: String) {
        // Exactly one outcome is set: patientSaved when no documentation is wanted, otherwise
        // createdDocumentationId for routing to the entry form.
        if (!startsNewDocumentation) {
            _uiState.update { it.copy(patientSaved = true) }
            return
        }
        // createEmpty may throw; guardedFinish turns that into an error message and
        // createdDocumentationId stays unset.
        val documentation = documentationRepository.createEmpty(resolvedPatientId)
        _uiState.update { it.copy(createdDocumentationId = documentation.id) }
    }

    companion object {
        fun factory(): ViewModelProvider.Factory = viewModelFactory {
            // Runs once per ViewModel creation, reading the typed route from the saved state; a
            // null patientId in the route selects new mode.
            initializer {
                val container = wunddokuApplication().container
                val route = createSavedStateHandle().toRoute<Screen.PatientForm>()
                // Both repositories come from the shared application container, so this ViewModel
                // does not own their lifecycle.
                PatientFormViewModel(
                    patientId = route.patientId,
                    startsNewDocumentation = route.startsNewDocumentation,
                    repository = container.patientRepository,
                    documentationRepository = container.documentationRepository,
                )
            }
        }
    }
}
