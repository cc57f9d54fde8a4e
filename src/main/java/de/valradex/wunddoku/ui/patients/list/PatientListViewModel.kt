/*
 * Supplies the patient list screen with one StateFlow: the search query selects which repository
 * stream provides the patients, and that list is combined with the query and a blocked-delete
 * marker into PatientListUiState. A delete request first asks the repository whether the patient
 * has documentation; if so it sets the marker, which stays until dismissDeleteBlockedDialog clears
 * it. Creating or continuing documentation runs in viewModelScope and reports the resulting ID
 * through a callback.
 */
package de.valradex.wunddoku.ui.patients.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import de.valradex.wunddoku.data.repository.DocumentationRepository
import de.valradex.wunddoku.data.repository.PatientRepository
import de.valradex.wunddoku.di.wunddokuApplication
import de.valradex.wunddoku.domain.model.PatientListItem
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PatientListViewModel(
    private val repository: PatientRepository,
    private val documentationRepository: DocumentationRepository,
) : ViewModel() {

    /**
     * A blank query, including this empty start value, selects observeAll instead of search.
     */
    private val searchQuery = MutableStateFlow("")
    private val deleteBlockedForPatientId = MutableStateFlow<String?>(null)

    /** Patientenliste, durchsucht wenn ein Suchbegriff eingegeben ist, sonst alle. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val items: Flow<List<PatientListItem>> = searchQuery.flatMapLatest { query ->
        if (query.isBlank()) repository.observeAll() else repository.search(query)
    }

    /**
     * combine waits for every source to emit once; both MutableStateFlows emit at once, so the
     * first repository list decides when real state replaces the empty initial value.
     * WhileSubscribed(5_000) keeps the repository stream running for five seconds after the last
     * collector leaves.
     */
    val uiState: StateFlow<PatientListUiState> = combine(
        items,
        searchQuery,
        deleteBlockedForPatientId,
    ) { items, query, blockedId ->
        PatientListUiState(items = items, searchQuery = query, deleteBlockedForPatientId = blockedId)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), PatientListUiState())

    fun onSearchQueryChanged(query: String) {
        searchQuery.value = query
    }

    fun requestDelete(patientId: String) {
        viewModelScope.launch {
            // The check and the delete are separate suspend calls, so documentation added between
            // them is not seen.
            if (repository.hasDocumentations(patientId)) {
                deleteBlockedForPatientId.value = patientId
            } else {
                repository.delete(patientId)
            }
        }
    }

    fun dismissDeleteBlockedDialog() {
        deleteBlockedForPatientId.value = null
    }

    /** Erzeugt eine neue, leere Doku für den Patienten und liefert ihre ID. */
    fun createDocumentation(patientId: String, onCreated: (documentationId: String) -> Unit) {
        viewModelScope.launch {
            val documentation = documentationRepository.createEmpty(patientId)
            // The callback runs only if the scope is still active when createEmpty returns.
            onCreated(documentation.id)
        }
    }

    /**
     * Führt die letzte Doku des Patienten fort und liefert ihre ID.
     * Liefert null als ID, wenn keine Doku existiert.
     */
    fun continueDocumentation(patientId: String, onCreated: (documentationId: String?) -> Unit) {
        viewModelScope.launch {
            val documentation = documentationRepository.continueLatestForPatient(patientId)
            // Passes null when the patient has no documentation to continue.
            onCreated(documentation?.id)
        }
    }

    companion object {
        fun factory(): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val container = wunddokuApplication().container
                PatientListViewModel(
                    repository = container.patientRepository,
                    documentationRepository = container.documentationRepository,
                )
            }
        }
    }
}
