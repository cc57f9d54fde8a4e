/*
 * Robolectric UI tests of the documentation list, together with helpers that the edit tests in
 * this package also use. seedDocumentation writes a patient and an empty documentation through the
 * app container's repositories, and storedDocumentation and storedDocumentations read back what
 * the screens stored. Each helper blocks with runBlocking, so its result can be compared at once
 * with what AppDriver finds on screen. Expected block counts and item labels come from
 * DocumentationCatalog rather than fixed numbers.
 */
package de.valradex.wunddoku.ui.documentation

import de.valradex.wunddoku.AppDriver
import de.valradex.wunddoku.domain.catalog.DocumentationCatalog
import de.valradex.wunddoku.domain.model.Documentation
import de.valradex.wunddoku.domain.model.Patient
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Setup only: a patient and an empty documentation, stored through the app's repositories. */
internal fun AppDriver.seedDocumentation(firstName: String, lastName: String): Documentation = runBlocking {
    val container = app.container
    // The documentation below is linked through the id of the patient that upsert returns.
    val patient = container.patientRepository.upsert(
        Patient(
            container.patientRepository.newId(), firstName, lastName, LocalDate.of(1950, 3, 1),
            "Hauptstraße 1", "12345", "Berlin", "0301234567", null, null, Instant.EPOCH, Instant.EPOCH,
        ),
    )
    // createEmpty is the lambda's last expression, so its documentation is what runBlocking and
    // the helper return.
    container.documentationRepository.createEmpty(patient.id)
}

/**
 * first() takes a single emission, so this is a snapshot at call time, not a live view.
 */
internal fun AppDriver.storedDocumentations() =
    runBlocking { app.container.documentationRepository.observeAll().first() }

/**
 * The !! turns an unknown id into a NullPointerException, which fails the test at once.
 */
internal fun AppDriver.storedDocumentation(id: String) =
    runBlocking { app.container.documentationRepository.getFullDocumentation(id)!! }

@RunWith(RobolectricTestRunner::class)
class DocumentationListTest {

    /** Newest first, search by patient name. */
    @Test
    fun listsNewestFirstAndSearchesByName() = AppDriver().use { app ->
        app.seedDocumentation("Anna", "Alt")
        Thread.sleep(5) // distinct creation times
        app.seedDocumentation("Bernd", "Berg")
        // The list keeps its first card in place when a newer one arrives above it.
        app.waitFor("Anna Alt")
        // The newer card arrives above the one kept in place and may be out of view, so it is
        // scrolled in before both positions are read.
        app.scrollTo("Bernd Berg")
        val older = app.waitFor("Anna Alt")
        val newer = app.waitFor("Bernd Berg")
        // A smaller top means higher on screen: Bernd, seeded last, must be above Anna.
        assertTrue(newer.boundsInRoot.top < older.boundsInRoot.top)
        assertTrue(app.has("In Bearbeitung"))

        // Lower-case "berg" is expected to match "Berg".
        app.type("Name oder Geburtsdatum suchen", "berg")
        // The filtered list may lag the typing, so the test waits for Anna to vanish before
        // checking Bernd.
        app.waitUntil("search result") { !app.has("Anna Alt") }
        assertTrue(app.has("Bernd Berg"))
    }

    /** FAB → patient form → save → editor of an empty documentation built from the catalog. */
    @Test
    fun newDocumentationGoesThroughThePatientFormIntoTheEditor() = AppDriver().use { app ->
        app.click("Neue Dokumentation")
        app.type("Vorname", "Clara")
        app.type("Nachname", "Clausen")
        // Eight bare digits, which the date field groups itself, as the patient form test checks.
        app.type("Geburtsdatum", "01031950")
        app.type("Straße", "Hauptstraße 1")
        app.type("PLZ", "12345")
        app.type("Ort", "Berlin")
        app.type("Telefon 1", "0301234567")
        app.click("Speichern")
        app.waitFor("0 von ${DocumentationCatalog.blocks.size} Blöcken bearbeitet")
        assertTrue(app.has("Clara Clausen"))

        // single() also proves that saving the form created exactly one documentation.
        val documentation = app.storedDocumentation(app.storedDocumentations().single().id)
        assertEquals(DocumentationCatalog.blocks.map { it.title }, documentation.blocks.map { it.title })
        documentation.blocks.zip(DocumentationCatalog.blocks).forEach { (block, definition) ->
            assertEquals(definition.items.map { it.label } + "Freitext", block.items.map { it.label })
            assertTrue(block.items.last().isFreeText)
        }
    }

    /** Continue copies into a new documentation; delete asks first. */
    @Test
    fun continuesAndDeletesAfterConfirmation() = AppDriver().use { app ->
        val source = app.seedDocumentation("Anna", "Alt")
        // Static hints are skipped. The item is checked directly in the repository, so the source
        // counts one edited block before it is continued.
        val checked = source.blocks.first().items.first { !it.isStaticHint }
        runBlocking { app.app.container.documentationRepository.setChecked(checked.checkItemStateId, true) }

        app.click("Fortführen")
        // "1 von N" in the copy's editor shows that the checked item was carried over.
        app.waitFor("1 von ${source.blocks.size} Blöcken bearbeitet")
        // Every stored documentation is loaded in full, and single() proves that continuing added
        // exactly one besides the source.
        val copy = app.storedDocumentations().map { app.storedDocumentation(it.id) }
            .single { it.id != source.id }
        assertEquals(source.id, copy.continuedFromDocumentationId)
        assertTrue(copy.blocks.first().items.single { it.label == checked.label }.checked)

        app.click("Zurück")
        app.waitUntil("two cards") { app.findAll("Anna Alt").size == 2 }
        // The first delete is cancelled, so the dialog must close with both cards left.
        app.click("Löschen")
        app.click("Abbrechen")
        assertFalse(app.has("Dokumentation löschen?"))
        assertEquals(2, app.findAll("Anna Alt").size)

        app.click("Löschen")
        app.waitFor("Diese Dokumentation mit allen Fotos und Unterschriften wird endgültig gelöscht.")
        app.click("Bestätigen")
        app.waitUntil("one card") { app.findAll("Anna Alt").size == 1 }
        // Only one documentation remains in the repository, not just on screen.
        assertEquals(1, app.storedDocumentations().size)
    }
}
