/*
 * Shows the list of documentations with a search field, driven by the state the view model
 * publishes. Typing sends each change to the view model, and the screen shows either the items it
 * returns or an empty-list message. Each card can open its documentation directly, ask the view
 * model to continue it, or start a delete. A delete is first held in screen-local state and is
 * only sent to the view model once the confirmation dialog is accepted. Navigation to patients, to
 * a new documentation and to an opened one is left to the callbacks passed in.
 */
package de.valradex.wunddoku.ui.documentation.list

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.valradex.wunddoku.R
import de.valradex.wunddoku.domain.model.DocumentationStatus
import de.valradex.wunddoku.domain.model.DocumentationSummary
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * The date style comes from the default locale when this formatter is created. One instance is
 * shared by every card.
 */
private val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentationListScreen(
    onOpenDocumentation: (String) -> Unit,
    onNewDocumentation: () -> Unit,
    onOpenPatients: () -> Unit,
    viewModel: DocumentationListViewModel = viewModel(factory = DocumentationListViewModel.factory()),
) {
    // collectAsStateWithLifecycle only collects while the screen's lifecycle is at least STARTED,
    // so updates made in the background appear when the screen returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The documentation awaiting delete confirmation. It lives only in the screen: the view model
    // deletes directly.
    var pendingDelete by remember { mutableStateOf<DocumentationSummary?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.documentation_list_title)) },
                actions = {
                    IconButton(onClick = onOpenPatients) {
                        Icon(Icons.Default.Person, contentDescription = "Patienten")
                    }
                },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(onClick = onNewDocumentation) {
                // The icon has no description because the text label beside it already names the
                // action.
                Icon(Icons.Default.Add, contentDescription = null)
                Text(stringResource(R.string.documentation_list_new))
            }
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The field shows uiState.searchQuery, so the text only changes once the view model
            // publishes the new query.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::onSearchQueryChanged,
                label = { Text(stringResource(R.string.documentation_list_search_hint)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            )
            // The empty message shows whenever items is empty, whether nothing exists or the
            // search matched nothing.
            if (uiState.items.isEmpty()) {
                Text(
                    text = stringResource(R.string.documentation_list_empty),
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Rows are keyed by id so they keep their identity when the list is filtered
                    // or reordered. Ids must be unique here, because LazyColumn rejects duplicate
                    // keys.
                    items(uiState.items, key = { it.id }) { item ->
                        DocumentationSummaryCard(
                            item = item,
                            onEdit = { onOpenDocumentation(item.id) },
                            onContinue = {
                                viewModel.continueDocumentation(item.id, onOpenDocumentation)
                            },
                            onDelete = { pendingDelete = item },
                        )
                    }
                }
            }
        }
    }

    // The dialog shows while pendingDelete is set and captures that item, so confirming deletes
    // the row that was chosen even if the list changed meanwhile. Tapping outside or pressing
    // cancel only clears pendingDelete.
    pendingDelete?.let { item ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.deleteDocumentation(item.id)
                        pendingDelete = null
                    },
                ) {
                    Text(stringResource(R.string.action_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
            title = { Text(stringResource(R.string.documentation_delete_confirm_title)) },
            text = { Text(stringResource(R.string.documentation_delete_confirm_text)) },
        )
    }
}

@Composable
private fun DocumentationSummaryCard(
    item: DocumentationSummary,
    onEdit: () -> Unit,
    onContinue: () -> Unit,
    onDelete: () -> Unit,
) {
    // Tapping anywhere on the card does the same as the edit button.
    Card(onClick = onEdit, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text(item.patientFullName, style = MaterialTheme.typography.titleMedium)
            // Both timestamps go through toDateText, so a documentation created and changed on the
            // same local day shows the same date twice.
            Text(
                "Erstellt: ${item.createdAt.toDateText()}",
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                "Zuletzt geändert: ${item.updatedAt.toDateText()}",
                style = MaterialTheme.typography.bodySmall,
            )
            // The when has no else branch, so every DocumentationStatus value must be listed here
            // or the code does not compile.
            Text(
                when (item.status) {
                    DocumentationStatus.IN_PROGRESS -> "In Bearbeitung"
                    DocumentationStatus.COMPLETED -> "Abgeschlossen"
                },
                style = MaterialTheme.typography.labelSmall,
            )
            // The actions are aligned to the end in the order edit, continue, delete. Continue
            // goes through the view model instead of navigating directly.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                TextButton(onClick = onEdit) {
                    Text(stringResource(R.string.documentation_action_edit))
                }
                TextButton(onClick = onContinue) {
                    Text(stringResource(R.string.documentation_action_continue))
                }
                TextButton(onClick = onDelete) {
                    Text(stringResource(R.string.documentation_action_delete))
                }
            }
        }
    }
}

/** Shown as a date in the device's current time zone. */
private fun Instant.toDateText(): String =
    atZone(ZoneId.systemDefault()).toLocalDate().format(dateFormatter)
