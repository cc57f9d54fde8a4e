/*
 * Shows a searchable list of patients as cards and lets the user edit, delete or start and
 * continue documentation from each card. PatientListScreen renders a search field, an empty
 * message or a keyed list of cards from the view model's state. It shows a dialog while that state
 * names a patient whose deletion was blocked. Editing and creating a patient go straight to the
 * caller's navigation callbacks. Searching, deleting and documentation go through the view model,
 * which is handed the navigation callback to call once it has an id. Each card keeps its own
 * menu-open flag, and every menu item closes the menu before running its action.
 */
package de.valradex.wunddoku.ui.patients.list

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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.valradex.wunddoku.R
import de.valradex.wunddoku.domain.model.PatientListItem
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Built once at file level and shared by every card, for both the birth date and the last
 * documentation date, so both use the same localized medium date style.
 */
private val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PatientListScreen(
    onEditPatient: (String) -> Unit,
    onNewPatient: () -> Unit,
    onOpenDocumentation: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: PatientListViewModel = viewModel(factory = PatientListViewModel.factory()),
) {
    // Collects the view model state only while the lifecycle is at least started, and recomposes
    // the screen on every new state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { PatientListTitle() },
                navigationIcon = { BackNavigationIcon(onBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            ExtendedFloatingActionButton(onClick = onNewPatient) {
                NewPatientLabel()
            }
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The query lives in the view model state, and each keystroke goes to
            // onSearchQueryChanged. The field shows whatever the state returns, so filtering and
            // the text stay in step.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::onSearchQueryChanged,
                label = { SearchLabel() },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            )
            // The same message appears whenever the item list is empty, whether there are no
            // patients or none match the query. The search field stays above it, so the query can
            // still be cleared.
            if (uiState.items.isEmpty()) {
                Text(
                    text = stringResource(R.string.patient_list_empty),
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                )
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Keying by patient id keeps each card's remembered menu state with its
                    // patient when filtering removes or reorders rows. LazyColumn rejects
                    // duplicate keys, so ids must be unique within the list. createDocumentation
                    // receives the navigation callback itself. The continue callback gets a
                    // nullable id and navigates only when it is non-null.
                    items(uiState.items, key = { it.id }) { item ->
                        PatientListItemCard(
                            item = item,
                            onEdit = { onEditPatient(item.id) },
                            onDeleteRequested = {
                                viewModel.requestDelete(item.id)
                            },
                            onNewDocumentation = {
                                viewModel.createDocumentation(item.id, onOpenDocumentation)
                            },
                            onContinueDocumentation = {
                                viewModel.continueDocumentation(item.id) { it?.let(onOpenDocumentation) }
                            },
                        )
                    }
                }
            }
        }
    }

    // Shown while the state holds a patient id. Tapping outside, pressing back and confirming all
    // call dismissDeleteBlockedDialog, so the dialog closes only when the view model clears that
    // id.
    if (uiState.deleteBlockedForPatientId != null) {
        AlertDialog(
            onDismissRequest = viewModel::dismissDeleteBlockedDialog,
            confirmButton = {
                TextButton(onClick = viewModel::dismissDeleteBlockedDialog) {
                    DeleteBlockedConfirmLabel()
                }
            },
            title = { DeleteBlockedTitle() },
            text = { DeleteBlockedText() },
        )
    }
}

/**
 * Renders one patient as a clickable card with name, birth date, address and, if present, the last
 * documentation date, plus an overflow menu. A tap on the card and the menu's edit item both run
 * the same onEdit.
 */
@Composable
private fun PatientListItemCard(
    item: PatientListItem,
    onEdit: () -> Unit,
    onDeleteRequested: () -> Unit,
    onNewDocumentation: () -> Unit,
    onContinueDocumentation: () -> Unit,
) {
    // Remembered per card, so opening one card's menu leaves the others closed. The item key keeps
    // this flag with the right patient.
    var menuExpanded by remember { mutableStateOf(false) }
    Card(onClick = onEdit, modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column {
                Text(item.fullName, style = MaterialTheme.typography.titleMedium)
                Text(
                    "Geburtsdatum: ${item.birthDate.format(dateFormatter)}",
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(item.displayAddress, style = MaterialTheme.typography.bodySmall)
                // The line is left out entirely when there is no last documentation. Otherwise the
                // value is placed in the device's default time zone, reduced to a date and
                // formatted like the birth date.
                item.lastDocumentationAt?.let { lastDocumentationAt ->
                    Text(
                        "Letzte Dokumentation: ${
                            lastDocumentationAt.atZone(ZoneId.systemDefault())
                                .toLocalDate()
                                .format(dateFormatter)
                        }",
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The icon button only sets the flag, and the DropdownMenu reads it. Dismissing by
            // tapping outside resets the flag through onDismissRequest.
            Column {
                IconButton(onClick = { menuExpanded = true }) { MoreOptionsIcon() }
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                    // Continue does nothing for a patient without a documentation. Items
                    // receive onDismiss so the menu can close itself after an action.
                    PatientListItemMenu(
                        onEdit = onEdit,
                        onNewDocumentation = onNewDocumentation,
                        onContinueDocumentation = onContinueDocumentation,
                        onDeleteRequested = onDeleteRequested,
                        onDismiss = { menuExpanded = false },
                    )
                }
            }
        }
    }
}

@Composable
private fun PatientListTitle() {
    Text(stringResource(R.string.patient_list_title))
}

@Composable
private fun BackNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
    }
}

@Composable
private fun NewPatientLabel() {
    Text(stringResource(R.string.patient_list_new))
}

@Composable
private fun SearchLabel() {
    Text(stringResource(R.string.patient_list_search_hint))
}

@Composable
private fun MoreOptionsIcon() {
    Icon(Icons.Default.MoreVert, contentDescription = "Weitere Optionen")
}

/**
 * Emits the four actions of a card's overflow menu: edit, new documentation, continue and delete.
 * Each item calls onDismiss before its action, so the menu flag is reset even when the action
 * navigates away or opens a dialog.
 */
@Composable
private fun PatientListItemMenu(
    onEdit: () -> Unit,
    onNewDocumentation: () -> Unit,
    onContinueDocumentation: () -> Unit,
    onDeleteRequested: () -> Unit,
    onDismiss: () -> Unit,
) {
    DropdownMenuItem(
        text = { Text(stringResource(R.string.documentation_action_edit)) },
        onClick = {
            onDismiss()
            onEdit()
        },
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.documentation_list_new)) },
        onClick = {
            onDismiss()
            onNewDocumentation()
        },
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.documentation_action_continue)) },
        onClick = {
            onDismiss()
            onContinueDocumentation()
        },
    )
    DropdownMenuItem(
        text = { Text(stringResource(R.string.documentation_action_delete)) },
        onClick = {
            onDismiss()
            onDeleteRequested()
        },
    )
}

/**
 * Title of the dialog shown when the view model refuses to delete a patient.
 */
@Composable
private fun DeleteBlockedTitle() {
    Text(stringResource(R.string.patient_delete_blocked_title))
}

@Composable
private fun DeleteBlockedText() {
    Text(stringResource(R.string.patient_delete_blocked_text))
}

/**
 * Label of the single dialog button, which only dismisses the dialog.
 */
@Composable
private fun DeleteBlockedConfirmLabel() {
    Text(stringResource(R.string.action_confirm))
}
