/*
 * Drives the documentation list screen from one search-query state flow. Each query change
 * switches to the matching repository flow, and its results are paired with the query into a
 * single UI state. Delete and continue actions run as coroutines in the view model scope, so they
 * are cancelled if the view model is cleared. The factory takes the repository from the
 * application container.
 */
package de.valradex.wunddoku.ui.documentation.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import de.valradex.wunddoku.data.repository.DocumentationRepository
import de.valradex.wunddoku.di.wunddokuApplication
import de.valradex.wunddoku.domain.model.DocumentationSummary
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DocumentationListViewModel(
    private val repository: DocumentationRepository,
) : ViewModel() {

    /**
     * Starts empty, so the first list shown is the full collection.
     */
    private val searchQuery = MutableStateFlow("")

    // A blank query shows all documentations, otherwise the repository search results.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val items: Flow<List<DocumentationSummary>> = searchQuery.flatMapLatest { query ->
        if (query.isBlank()) {
            repository.observeAll()
        } else {
            // flatMapLatest cancels the previous query's flow, so results from an older query
            // cannot overwrite newer ones.
            repository.search(query)
        }
    }

    /**
     * Upstream collection stops 5 seconds after the last subscriber leaves, which bridges short
     * gaps in collection. Until the first combined value arrives, collectors see the empty default
     * state.
     */
    val uiState: StateFlow<DocumentationListUiState> = combine(
        items,
        searchQuery,
    ) { documentations, query ->
        DocumentationListUiState(
            items = documentations,
            searchQuery = query,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = DocumentationListUiState(),
    )

    fun onSearchQueryChanged(query: String) {
        searchQuery.value = query
    }

    fun deleteDocumentation(documentationId: String) {
        viewModelScope.launch {
            repository.delete(documentationId)
        }
    }

    fun continueDocumentation(documentationId: String, onCreated: (String) -> Unit) {
        viewModelScope.launch {
            val newDocumentation = repository.continueDocumentation(documentationId)
            // onCreated runs only after the repository call returns, and never if the scope is
            // cancelled first.
            onCreated(newDocumentation.id)
        }
    }

    companion object {
        fun factory(): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val container = wunddokuApplication().container
                DocumentationListViewModel(container.documentationRepository)
            }
        }
    }
}
