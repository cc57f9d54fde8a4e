package de.valradex.wunddoku.ui.navigation

import kotlinx.serialization.Serializable

// Screen defines the navigation routes of the app as type-safe serializable objects.
interface Screen {

    @Serializable
    data object PatientList : Screen

    /**
     * Both arguments have defaults, so PatientForm() is a valid route with a null patientId.
     */
    @Serializable
    data class PatientForm(
        val patientId: String? = null,
        val startsNewDocumentation: Boolean = false
    ) : Screen

    @Serializable
    data object DocumentationList : Screen

    @Serializable
    data class DocumentationEdit(val documentationId: String) : Screen
}
