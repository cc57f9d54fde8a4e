/*
 * Renders the create-or-edit patient form from the view model's uiState and hands every user
 * action back to the view model. State is collected with lifecycle awareness, and each text field
 * mirrors one uiState property and forwards edits to a matching handler. Navigation is driven by
 * two state values observed in LaunchedEffect blocks, not by return values from save(). In create
 * mode, a search section lets the user pick an existing patient. A duplicateWarning in state opens
 * a dialog whose three exits each call a different view model method.
 */
package de.valradex.wunddoku.ui.patients.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.valradex.wunddoku.domain.model.PatientListItem
import de.valradex.wunddoku.ui.components.format.DATE_GROUP_SIZES
import de.valradex.wunddoku.ui.components.format.DigitGroupVisualTransformation
import de.valradex.wunddoku.ui.components.format.PHONE_GROUP_SIZES
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Built once at file level so recompositions reuse it; only PatientSearchResultRow formats with
 * it, using the localized medium date style.
 */
private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

/**
 * onPatientSavedOnly and onDocumentationCreated are called from state changes, while onCancel is
 * wired directly to the back arrow. The viewModel default comes from
 * PatientFormViewModel.factory(), so a caller can pass another instance instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PatientFormScreen(
    onPatientSavedOnly: () -> Unit,
    onDocumentationCreated: (String) -> Unit,
    onCancel: () -> Unit,
    viewModel: PatientFormViewModel = viewModel(factory = PatientFormViewModel.factory()),
) {
    // Collection stops while the lifecycle is below STARTED, and each new uiState recomposes the
    // whole screen, including the dialog below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the flag, so the effect restarts only when patientSaved changes value. A flag that
    // stays true across recompositions calls onPatientSavedOnly just once.
    LaunchedEffect(uiState.patientSaved) {
        if (uiState.patientSaved) onPatientSavedOnly()
    }

    // A null id does nothing. Each change to a new non-null id calls the callback once, but the
    // same id emitted again does not restart the effect.
    LaunchedEffect(uiState.createdDocumentationId) {
        uiState.createdDocumentationId?.let(onDocumentationCreated)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (uiState.isEditing) "Patient bearbeiten" else "Neuer Patient",
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onCancel) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Abbrechen")
                    }
                },
            )
        },
    ) { padding ->
        if (uiState.isLoading) {
            // Only the centered spinner is shown while loading, because the early return leaves
            // the content lambda before any form field is composed.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { CircularProgressIndicator() }
            return@Scaffold
        }

        // The scaffold padding is applied before verticalScroll and the 16.dp padding after it.
        // The insets therefore stay fixed while the inner padding scrolls with the fields.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The search for an existing patient is offered only when creating. In edit mode the
            // form starts directly with the name fields.
            if (!uiState.isEditing) {
                ExistingPatientSearchSection(
                    uiState = uiState,
                    viewModel = viewModel,
                )
            }

            OutlinedTextField(
                value = uiState.firstName,
                onValueChange = viewModel::onFirstNameChanged,
                label = { Text("Vorname") },
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = uiState.lastName,
                onValueChange = viewModel::onLastNameChanged,
                label = { Text("Nachname") },
                modifier = Modifier.fillMaxWidth(),
            )
            // The field value is passed to onBirthDateDigitsChanged without the visual grouping.
            // DigitGroupVisualTransformation inserts the '.' separators only for display, so they
            // never reach the view model.
            OutlinedTextField(
                value = uiState.birthDateDigits,
                onValueChange = viewModel::onBirthDateDigitsChanged,
                label = { Text("Geburtsdatum") },
                placeholder = { Text("TT.MM.JJJJ") },
                visualTransformation = DigitGroupVisualTransformation(DATE_GROUP_SIZES, separator = '.'),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = uiState.street,
                onValueChange = viewModel::onStreetChanged,
                label = { Text("Straße") },
                modifier = Modifier.fillMaxWidth(),
            )
            // Only the keyboard is numeric here, with no visual grouping, so the postal code is
            // shown exactly as stored.
            OutlinedTextField(
                value = uiState.postalCode,
                onValueChange = viewModel::onPostalCodeChanged,
                label = { Text("PLZ") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = uiState.city,
                onValueChange = viewModel::onCityChanged,
                label = { Text("Ort") },
                modifier = Modifier.fillMaxWidth(),
            )
            // All three phone fields share PHONE_GROUP_SIZES with a space separator. Like the date
            // field, the spaces exist only on screen and not in the value sent to the view model.
            OutlinedTextField(
                value = uiState.phone1,
                onValueChange = viewModel::onPhone1Changed,
                label = { Text("Telefon 1") },
                visualTransformation = DigitGroupVisualTransformation(PHONE_GROUP_SIZES, separator = ' '),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = uiState.phone2,
                onValueChange = viewModel::onPhone2Changed,
                label = { Text("Telefon 2") },
                visualTransformation = DigitGroupVisualTransformation(PHONE_GROUP_SIZES, separator = ' '),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = uiState.phone3,
                onValueChange = viewModel::onPhone3Changed,
                label = { Text("Telefon 3") },
                visualTransformation = DigitGroupVisualTransformation(PHONE_GROUP_SIZES, separator = ' '),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth(),
            )

            // The error appears directly above the save button and disappears once errorMessage
            // is null again.
            uiState.errorMessage?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
            }

            // save() returns nothing to the screen. Its outcome shows up only through uiState:
            // errorMessage above the button, duplicateWarning for the dialog, and the two values
            // watched by the LaunchedEffects.
            Button(
                onClick = { viewModel.save() },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Speichern")
            }
        }
    }

    // The dialog sits outside the Scaffold content, so it can overlay any state, including the
    // loading spinner. Dismissing keeps the form as it is. "createAnyway" and "useExistingPatient"
    // choose between a new record and the matching one.
    uiState.duplicateWarning?.let { duplicate ->
        AlertDialog(
            onDismissRequest = viewModel::dismissDuplicateWarning,
            confirmButton = {
                TextButton(onClick = viewModel::createAnyway) {
                    // The confirm slot creates a new record. The dismiss slot below is bound to
                    // useExistingPatient, not to dismissDuplicateWarning, so the dialog has three
                    // distinct outcomes.
                    Text("Trotzdem anlegen")
                }
            },
            dismissButton = {
                TextButton(onClick = viewModel::useExistingPatient) {
                    // In the message text, duplicate.birthDate is interpolated as is, without
                    // dateFormatter. It can therefore look different from the dates in the search
                    // result rows.
                    Text("Vorhandenen verwenden")
                }
            },
            title = { Text("Patient existiert bereits") },
            text = {
                Text(
                    "Es existiert bereits ein Patient mit diesem Namen und Geburtsdatum " +
                        "(${duplicate.fullName}, ${duplicate.birthDate}). Möchtest du diesen " +
                        "vorhandenen Patienten verwenden, oder trotzdem einen neuen Datensatz anlegen?",
                )
            },
        )
    }
}

/**
 * Either shows a compact "selected existing patient" banner with a button,
 * or — while nothing is selected yet — a search field with its result list.
 */
@Composable
private fun ExistingPatientSearchSection(
    uiState: PatientFormUiState,
    viewModel: PatientFormViewModel,
) {
    // Whether the banner or the search is shown depends only on this id being non-null, not on the
    // search query or the result list.
    val selectedPatientId = uiState.selectedExistingPatientId

    if (selectedPatientId != null) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        "Bestehender Patient ausgewählt",
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // The name comes from the live form fields, not from the selected search item.
                    // Editing the first or last name after selecting changes the banner text too.
                    Text(
                        "${uiState.firstName} ${uiState.lastName}",
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                // Clearing the selection lets the view model null the id, which switches this
                // section back to the search field.
                IconButton(onClick = viewModel::clearSelectedExistingPatient) {
                    Icon(Icons.Default.Clear, contentDescription = "Auswahl aufheben")
                }
            }
        }
    } else {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            OutlinedTextField(
                value = uiState.patientSearchQuery,
                onValueChange = viewModel::onPatientSearchQueryChanged,
                label = { Text("Bestehenden Patienten suchen") },
                placeholder = { Text("Name, Geburtsdatum oder Ort") },
                modifier = Modifier.fillMaxWidth(),
            )
            // A query of only whitespace counts as blank, so neither the hint nor the results
            // appear until a visible character is typed.
            if (uiState.patientSearchQuery.isNotBlank()) {
                // The "no matches" hint appears only for a non-blank query with an empty result
                // list.
                if (uiState.patientSearchResults.isEmpty()) {
                    Text(
                        "Keine passenden Patienten gefunden.",
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 4.dp),
                    )
                } else {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column {
                            // Dividers go between rows only, since the first row (index 0) gets
                            // none; for example, three results produce two dividers.
                            uiState.patientSearchResults.forEachIndexed { index, item ->
                                if (index > 0) HorizontalDivider()
                                // A tap passes only item.id to the view model. Any change of the
                                // form fields after selecting is up to onExistingPatientSelected.
                                PatientSearchResultRow(
                                    item = item,
                                    onClick = { viewModel.onExistingPatientSelected(item.id) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows one search hit as two lines: the full name, then the formatted birth date and the display
 * address joined by a middle dot.
 */
@Composable
private fun PatientSearchResultRow(
    item: PatientListItem,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the whole row including its 12.dp padding is the tap
    // target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        Text(item.fullName, style = MaterialTheme.typography.bodyLarge)
        // birthDate must be a java.time type that accepts a DateTimeFormatter, because it is
        // formatted through the shared localized dateFormatter.
        Text(
            "${item.birthDate.format(dateFormatter)} · ${item.displayAddress}",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
