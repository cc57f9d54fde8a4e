/*
 * Builds the app's type-safe Compose navigation graph, where each destination is a Screen route
 * object and starts on the documentation list. Every screen gets plain callbacks, and this graph
 * turns each one into a navigate or popBackStack call on a single shared controller, so screens
 * never touch navigation themselves.
 */
package de.valradex.wunddoku.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import de.valradex.wunddoku.ui.documentation.edit.DocumentationEditScreen
import de.valradex.wunddoku.ui.documentation.list.DocumentationListScreen
import de.valradex.wunddoku.ui.patients.form.PatientFormScreen
import de.valradex.wunddoku.ui.patients.list.PatientListScreen

@Composable
fun WunddokuNavGraph() {
    // Remembered so the back stack survives recomposition; every callback below captures this one
    // instance.
    val navController = rememberNavController()

    NavHost(navController = navController, startDestination = Screen.DocumentationList) {

        composable<Screen.DocumentationList> {
            DocumentationListScreen(
                onOpenDocumentation = { id -> navController.navigate(Screen.DocumentationEdit(id)) },
                onNewDocumentation = { navController.navigate(Screen.PatientForm(patientId = null, startsNewDocumentation = true)) },
                onOpenPatients = { navController.navigate(Screen.PatientList) },
            )
        }

        composable<Screen.PatientList> {
            PatientListScreen(
                onEditPatient = { id -> navController.navigate(Screen.PatientForm(patientId = id, startsNewDocumentation = false)) },
                onNewPatient = { navController.navigate(Screen.PatientForm(patientId = null, startsNewDocumentation = false)) },
                onOpenDocumentation = { documentationId ->
                    navController.navigate(Screen.DocumentationEdit(documentationId))
                },
                onBack = { navController.popBackStack() },
            )
        }

        // A null patientId means a new patient; startsNewDocumentation is true only on the
        // documentation list's new-documentation path.
        composable<Screen.PatientForm> {
            PatientFormScreen(
                onPatientSavedOnly = { navController.popBackStack() },
                onDocumentationCreated = { documentationId ->
                    navController.navigate(Screen.DocumentationEdit(documentationId)) {
                        // Drops the form but keeps the list, so List, PatientList, PatientForm
                        // becomes List, DocumentationEdit and back skips the finished form.
                        popUpTo<Screen.DocumentationList> { inclusive = false }
                    }
                },
                onCancel = { navController.popBackStack() },
            )
        }

        composable<Screen.DocumentationEdit> {
            DocumentationEditScreen(
                onBack = {
                    // Replaces the back stack down to and including the list with a fresh list.
                    navController.navigate(Screen.DocumentationList) {
                        // Example: List, PatientList, DocumentationEdit collapses to a single
                        // List, skipping the patient list.
                        popUpTo<Screen.DocumentationList> { inclusive = true }
                    }
                },
            )
        }
    }
}
