/*
 * Robolectric UI tests of the patient list and the patient form. Each test starts a fresh
 * AppDriver and reaches these screens from the documentation list, as a user would. Patients and
 * documentations are seeded and checked directly through the app container's repositories with
 * runBlocking, while the screens are driven by their visible texts. Navigation cross-fades, so the
 * helpers wait for the old screen's texts to disappear before acting; otherwise a lookup could
 * land on a lingering node. SEARCH, the hint both lists share, serves as the marker that a list is
 * showing.
 */
package de.valradex.wunddoku.ui.patients

import de.valradex.wunddoku.AppDriver
import de.valradex.wunddoku.domain.model.Patient
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The patient list and the patient form, driven from the documentation list as a user does. */
@RunWith(RobolectricTestRunner::class)
class PatientScreensTest {

    @Test
    fun patientListShowsLastDocumentationSearchesAndDeletes() = AppDriver().use { app ->
        val anna = app.seedPatient("Anna", "Alt", LocalDate.of(1950, 3, 4))
        val bernd = app.seedPatient("Bernd", "Berg", LocalDate.of(1961, 7, 8))
        // Only Anna gets a documentation. This decides both her "Letzte Dokumentation" line and
        // whether deleting her is refused.
        runBlocking { app.app.container.documentationRepository.createEmpty(anna.id) }
        app.openPatientList()

        // createEmpty has just run, so the expected date is today, in the medium localized format
        // the card uses.
        val today = LocalDate.now().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
        val annaCard = AppDriver.textsOf(app.waitFor("Anna Alt"))
        // The card's texts serve as the assertion message, so a failure shows what was found.
        assertTrue(annaCard.toString(), "Letzte Dokumentation: $today" in annaCard)
        // Bernd has no documentation, so his card has no such line at all.
        assertFalse(AppDriver.textsOf(app.waitFor("Bernd Berg")).any { it.startsWith("Letzte Dokumentation") })

        app.type(SEARCH, "Berg")
        app.waitUntil("search to drop Anna") { !app.has("Anna Alt") }
        assertTrue(app.has("Bernd Berg"))

        // With a documentation, delete is refused with a dialog and the patient stays.
        app.type(SEARCH, "Alt")
        app.waitFor("Anna Alt")
        // After the search only Anna's card is shown, so the menu opened is hers.
        app.click("Weitere Optionen")
        app.click("Löschen")
        app.waitFor("Patient kann nicht gelöscht werden")
        app.click("Bestätigen")
        app.waitUntil("blocked dialog to close") { !app.has("Patient kann nicht gelöscht werden") }
        assertTrue(app.has("Anna Alt"))
        // She is still in the repository, not only on screen.
        assertNotNull(runBlocking { app.app.container.patientRepository.getById(anna.id) })

        // Without one, the patient is removed.
        app.type(SEARCH, "Berg")
        app.waitUntil("search to drop Anna") { !app.has("Anna Alt") }
        app.click("Weitere Optionen")
        app.click("Löschen")
        // Bernd was the last patient shown, so the list falls back to its empty text.
        app.waitFor("Noch keine Patienten.")
        assertFalse(app.has("Patient kann nicht gelöscht werden"))
        // getById gives null once the patient has been removed.
        assertNull(runBlocking { app.app.container.patientRepository.getById(bernd.id) })
    }

    @Test
    fun patientFormValidatesSavesAndEdits() = AppDriver().use { app ->
        app.openPatientList()
        app.click("Neuer Patient")
        app.awaitGone(SEARCH)
        app.type("Vorname", "Clara")
        app.type("Nachname", "Cramer")
        app.fillAddress()
        // Digits only, at most eight, shown grouped; 31.02. is no date.
        app.type("Geburtsdatum", "31.02.1980x9")
        // Dots and the x are dropped, leaving the digits 310219809. Only the first eight,
        // 31021980, are kept, and they are shown grouped as 31.02.1980.
        assertEquals("31.02.1980", app.fieldValue("Geburtsdatum"))
        app.click("Speichern")
        // February has no 31st, so saving is refused with the date message.
        app.waitFor("Bitte ein gültiges Geburtsdatum eingeben (TT.MM.JJJJ).")

        app.type("Geburtsdatum", "01021980")
        // A single space counts as an empty first name.
        app.type("Vorname", " ")
        app.click("Speichern")
        app.waitFor("Vor- und Nachname dürfen nicht leer sein.")
        // Neither refused save wrote a patient.
        assertTrue(app.patients().isEmpty())

        app.type("Vorname", "Clara")
        app.saveBackToList()
        app.waitFor("Clara Cramer")
        val saved = app.patients().single()
        // 01021980 is read as day, month and year, giving 1 February 1980.
        assertEquals(LocalDate.of(1980, 2, 1), saved.birthDate)
        assertEquals("0301234567", saved.phone1)

        // Clicking the card edits the patient: the form loads it and saves onto the same record.
        app.click("Clara Cramer")
        app.waitFor("Patient bearbeiten")
        // The form loads the patient after it opens, so its fields are read only once the first
        // name has arrived.
        app.waitUntil("patient to load") { app.fieldValue("Vorname") == "Clara" }
        assertEquals("01.02.1980", app.fieldValue("Geburtsdatum"))
        assertEquals("Hausen", app.fieldValue("Ort"))
        app.type("Nachname", "Cramer-Ost")
        app.saveBackToList()
        app.waitFor("Clara Cramer-Ost")
        val edited = app.patients().single()
        // The same id shows that editing updated the record instead of adding one.
        assertEquals(saved.id, edited.id)
        assertEquals("Cramer-Ost", edited.lastName)
    }

    @Test
    fun patientFormWarnsOfDuplicatesAndTakesOverSearchResults() = AppDriver().use { app ->
        val dora = app.seedPatient("Dora", "Dahl", LocalDate.of(1960, 5, 6))

        // From "Neue Dokumentation", using the existing patient documents her and adds no patient.
        app.click("Neue Dokumentation")
        // The documentation list's title must be gone before typing, so the input reaches the
        // form.
        app.awaitGone("Dokumentationen")
        app.fillDora()
        app.click("Speichern")
        // Entering the same data as the seeded Dora brings up the duplicate warning.
        app.waitFor("Patient existiert bereits")
        app.click("Vorhandenen verwenden")
        // "Teilen" belongs to the editor, so its appearance shows that the documentation was
        // opened.
        app.waitFor("Teilen")
        val documentations = runBlocking { app.app.container.documentationRepository.observeAll().first() }
        // The only documentation belongs to the seeded Dora, and the patient count stays at one.
        assertEquals(listOf(dora.id), documentations.map { it.patientId })
        assertEquals(1, app.patients().size)
        app.click("Zurück")
        app.waitFor("Dokumentationen")

        // Picking a search result takes the patient over: saving updates her, without a warning.
        app.openPatientList()
        app.click("Neuer Patient")
        app.awaitGone(SEARCH)
        // This is the form's own search for existing patients, not the list's SEARCH field.
        app.type("Bestehenden Patienten suchen", "Dah")
        app.click("Dora Dahl")
        app.waitFor("Bestehender Patient ausgewählt")
        // Choosing the result fills the form with her stored data, with the birth date shown as
        // day.month.year.
        assertEquals("06.05.1960", app.fieldValue("Geburtsdatum"))
        app.type("Telefon 1", "0409999")
        app.saveBackToList()
        assertFalse(app.has("Patient existiert bereits"))
        // There is still one patient, now with the changed phone number.
        assertEquals("0409999", app.patients().single().phone1)

        // "Trotzdem anlegen" adds a second patient with the same data.
        app.click("Neuer Patient")
        app.awaitGone(SEARCH)
        app.fillDora()
        app.click("Speichern")
        // The test confirms the warning instead of using the existing patient.
        app.click("Trotzdem anlegen")
        app.awaitGone("Speichern")
        app.waitUntil("two Doras") { app.findAll("Dora Dahl").size == 2 }
        assertEquals(2, app.patients().size)
    }

    @Test
    fun patientListStartsAndContinuesDocumentations() = AppDriver().use { app ->
        val frida = app.seedPatient("Frida", "Fuchs", LocalDate.of(1970, 1, 2))
        app.openPatientList()
        val docs = app.app.container.documentationRepository

        // Continue without a documentation stays on the list.
        app.click("Weitere Optionen")
        app.click("Fortführen")
        // This gives any navigation time to happen. Afterwards the list must still show, no editor
        // may be open and no documentation may exist.
        app.settle(1000)
        assertTrue(app.has(SEARCH))
        assertFalse(app.has("Teilen"))
        assertTrue(runBlocking { docs.observeAll().first() }.isEmpty())

        app.click("Weitere Optionen")
        app.click("Neue Dokumentation")
        app.awaitEditor()
        // single() proves that exactly one documentation was created, and it belongs to Frida.
        val created = runBlocking { docs.observeAll().first() }.single()
        assertEquals(frida.id, created.patientId)
        app.waitFor("Frida Fuchs")
        app.click("Zurück")
        app.waitFor("Dokumentationen")

        // The continuation takes the patient's current name, so its title tells it from the source.
        runBlocking { app.app.container.patientRepository.upsert(frida.copy(lastName = "Falk")) }
        app.openPatientList()
        app.waitFor("Frida Falk")
        app.click("Weitere Optionen")
        app.click("Fortführen")
        app.awaitEditor()
        app.waitFor("Frida Falk")
        val all = runBlocking { docs.observeAll().first() }
        assertEquals(2, all.size)
        // The new documentation, not the first one, carries her current name, Frida Falk.
        assertTrue(all.any { it.id != created.id && it.patientFullName == "Frida Falk" })
    }

    /**
     * The address and phone match the values fillAddress types, so seeded and typed patients have
     * the same data. Both timestamps are the epoch.
     */
    private fun AppDriver.seedPatient(firstName: String, lastName: String, birthDate: LocalDate): Patient =
        runBlocking {
            val repository = app.container.patientRepository
            repository.upsert(
                Patient(
                    repository.newId(), firstName, lastName, birthDate, "Lindenweg 1", "12345", "Hausen",
                    "0301234567", null, null, Instant.EPOCH, Instant.EPOCH,
                ),
            )
        }

    private fun AppDriver.patients(): List<Patient> = runBlocking {
        val repository = app.container.patientRepository
        // The observed list supplies the ids, and getById loads each patient in full; its !! fails
        // the test if one is missing.
        repository.observeAll().first().map { repository.getById(it.id)!! }
    }

    /** The documentation list's Person icon; the search field's hint is the same on both lists. */
    private fun AppDriver.openPatientList() {
        // Both lists share the SEARCH hint, so the documentation list's title must disappear
        // before SEARCH can mark the patient list.
        click("Patienten")
        awaitGone("Dokumentationen")
        waitFor(SEARCH)
    }

    /** Navigation cross-fades, so the previous screen's texts linger for a while. */
    private fun AppDriver.awaitGone(text: String) = waitUntil("'$text' to go") { !has(text) }

    /** The list's texts (its back icon is "Zurück" too) linger while the editor fades in. */
    private fun AppDriver.awaitEditor() {
        waitFor("Teilen")
        awaitGone(SEARCH)
    }

    private fun AppDriver.saveBackToList() {
        // The save button must leave before SEARCH is looked for, so the lingering form is not
        // mistaken for the list.
        click("Speichern")
        awaitGone("Speichern")
        waitFor(SEARCH)
    }

    private fun AppDriver.fillAddress() {
        type("Straße", "Lindenweg 1")
        type("PLZ", "12345")
        type("Ort", "Hausen")
        type("Telefon 1", "0301234567")
    }

    private fun AppDriver.fillDora() {
        type("Vorname", "Dora")
        type("Nachname", "Dahl")
        // Eight bare digits give 06.05.1960, Dora's seeded birth date.
        type("Geburtsdatum", "06051960")
        fillAddress()
    }

    private companion object {
        /**
         * SEARCH is the search hint shared by the documentation list and the patient list.
         */
        const val SEARCH = "Name oder Geburtsdatum suchen"
    }
}
