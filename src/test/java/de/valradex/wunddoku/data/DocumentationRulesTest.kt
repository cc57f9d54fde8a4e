/*
 * Exercises the documentation and wound-carer repositories against the app's real Room database
 * and files directory under Robolectric. Each test checks one rule end to end: how a new
 * documentation is built from the catalog, what continuing copies, how signatures are checked and
 * fed into the wound-carer list, what deleting removes from tables and disk, and how the
 * wound-carer DAO searches. Row counts come straight from SQL through count, so leftover rows show
 * even where a repository query would hide them. closeDatabase after each test drops the database
 * singleton.
 */
package de.valradex.wunddoku.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import de.valradex.wunddoku.AppDriver
import de.valradex.wunddoku.WunddokuApplication
import de.valradex.wunddoku.data.database.AppDatabase
import de.valradex.wunddoku.data.entity.WoundCarerEntity
import de.valradex.wunddoku.domain.catalog.DocumentationCatalog
import de.valradex.wunddoku.domain.model.Documentation
import de.valradex.wunddoku.domain.model.InputSpecCodec
import de.valradex.wunddoku.domain.model.Patient
import java.io.File
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that creating, continuing, photos and signatures rest on, through AppContainer's repositories. */
@RunWith(RobolectricTestRunner::class)
class DocumentationRulesTest {
    private val app: WunddokuApplication = ApplicationProvider.getApplicationContext()
    /**
     * Getters, so each use reaches the container as it is at that moment rather than a reference
     * kept at construction.
     */
    private val docs get() = app.container.documentationRepository
    private val carers get() = app.container.woundCarerRepository

    @After
    fun tearDown() = AppDriver.closeDatabase()

    @Test
    fun createEmptyBuildsEveryCatalogBlockAndRefusesAnUnknownPatient() = runBlocking {
        // createEmpty needs a stored patient; an id it can't find is refused, as checked below.
        val doc = docs.createEmpty(newPatientId())
        // The catalog's orderIndex order is the order the documentation's blocks must come in.
        val blocks = DocumentationCatalog.blocks.sortedBy { it.orderIndex }
        assertEquals(blocks.map { it.id }, doc.blocks.map { it.definitionId })
        blocks.zip(doc.blocks).forEach { (definition, block) ->
            val items = definition.items.sortedBy { it.orderIndex }
            // Each block holds its catalog items in order, then one extra free-text item under the
            // block's freeTextDefinitionId, always last.
            assertEquals(items.map { it.id } + definition.freeTextDefinitionId, block.items.map { it.definitionId })
            // Items without an input spec store an empty string. The appended free-text item
            // stores one too, hence the trailing empty string.
            assertEquals(items.map { it.inputSpec?.let(InputSpecCodec::encode).orEmpty() } + "", block.items.map { it.inputSpec })
            assertTrue(block.items.last().isFreeText)
            // A new item starts checked exactly when it is a static hint. The label is the failure
            // message, so it names the item that broke the rule.
            block.items.forEach { assertEquals(it.label, it.isStaticHint, it.checked) }
        }
        // Guards the rule above: without a static hint anywhere in the catalog, that check would
        // only ever compare false with false.
        assertTrue(doc.blocks.any { block -> block.items.any { it.isStaticHint } })

        // Any exception counts. The next two lines check that the refused call left nothing
        // behind.
        assertTrue(runCatching { docs.createEmpty("unbekannt") }.isFailure)
        // Only the first documentation is listed, and block_states holds exactly one row per
        // catalog block, so the failed call wrote no partial rows.
        assertEquals(listOf(doc.id), docs.observeAll().first().map { it.id })
        assertEquals(blocks.size, count("block_states"))
    }

    @Test
    fun continueDocumentationCopiesRowsAndPhotosAndKeepsTheSource() = runBlocking {
        val source = docs.createEmpty(newPatientId())
        val firstBlock = source.blocks.first()
        // Edits one checkbox item and the block's free-text item, so the copy must carry both
        // kinds of state.
        docs.setChecked(firstBlock.items.first().checkItemStateId, true)
        docs.updateFreeText(firstBlock.items.last().checkItemStateId, "Rötung")
        val photo = docs.addPhoto(source.id, jpegUri())
        // Read again after the edits, as source still holds the state createEmpty returned.
        val before = docs.getFullDocumentation(source.id)!!

        val copy = docs.continueDocumentation(source.id)
        assertNotEquals(source.id, copy.id)
        assertEquals(source.id, copy.continuedFromDocumentationId)
        // Block and item content, order and checked state must match once withoutIds blanks the
        // ids.
        assertEquals(withoutIds(before), withoutIds(copy))
        val ids = { d: Documentation -> d.blocks.flatMap { b -> b.items.map { it.checkItemStateId } + b.blockStateId } }
        // The copy gets rows of its own: no block or item state id is shared with the source.
        assertTrue(ids(before).intersect(ids(copy).toSet()).isEmpty())
        val copiedPhoto = copy.photos.single()
        assertNotEquals(photo.id, copiedPhoto.id)
        // The photo gets a new id and a file under the copy's own folder with the same bytes.
        assertArrayEquals(photoFile(source.id, photo.fileName).readBytes(), photoFile(copy.id, copiedPhoto.fileName).readBytes())
        // Continuing leaves the source exactly as it was.
        assertEquals(before, docs.getFullDocumentation(source.id))
    }

    @Test
    fun saveSignatureRefusesBlankInputAndRecordsTheWoundCarer() = runBlocking {
        val doc = docs.createEmpty(newPatientId())
        val signatureDir = File(app.filesDir, "signatures/${doc.id}")
        // A blank name is refused with IllegalArgumentException. So is a pad with no stroke, which
        // signature(drawn = false) gives.
        assertTrue(runCatching { docs.saveSignature(doc.id, "  ", signature()) }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { docs.saveSignature(doc.id, "Anna Pflege", signature(drawn = false)) }.exceptionOrNull() is IllegalArgumentException)
        // Neither refused attempt left a file or a wound carer behind.
        assertTrue(signatureDir.list().isNullOrEmpty())
        assertNull(carers.getMostRecentlyUsed())

        val saved = docs.saveSignature(doc.id, " Anna Pflege ", signature())
        // Spaces around the signer name are trimmed before storing.
        assertEquals("Anna Pflege", saved.signerName)
        assertTrue(File(signatureDir, saved.fileName).exists())
        val carer = carers.getMostRecentlyUsed()!!
        assertEquals("Anna Pflege", carer.name)
        // The carer keeps its own copy of the signature in a folder named after its id, apart from
        // the documentation's file.
        val carerFile = File(app.filesDir, "wound_carer_signatures/${carer.id}/${carer.signatureFileName}")
        assertTrue(carerFile.exists())

        // Signing again under the same name updates that carer rather than adding one. The id
        // stays, the signature gets a new file name, and the old file is deleted.
        docs.saveSignature(doc.id, "Anna Pflege", signature())
        val again = carers.search("Anna").single()
        assertEquals(carer.id, again.id)
        assertNotEquals(carer.signatureFileName, again.signatureFileName)
        assertFalse(carerFile.exists())
        assertTrue(File(app.filesDir, "wound_carer_signatures/${again.id}/${again.signatureFileName}").exists())
        assertTrue(carers.loadSignatureBitmap(again.id, again.signatureFileName) != null)
        // Each signature of a documentation takes the next orderIndex: 0, then 1.
        assertEquals(listOf(0, 1), docs.getFullDocumentation(doc.id)!!.signatures.map { it.orderIndex })
    }

    @Test
    fun deleteCascadesRowsAndRemovesTheFiles() = runBlocking {
        val doc = docs.createEmpty(newPatientId())
        docs.addPhoto(doc.id, jpegUri())
        docs.saveSignature(doc.id, "Anna Pflege", signature())
        // PDF and page files are written by hand, as this test doesn't export; delete must remove
        // those folders too.
        listOf("pdf/${doc.id}/Wunddoku.pdf", "pdf_images/${doc.id}/seite_01.jpg").forEach {
            File(app.filesDir, it).apply { parentFile!!.mkdirs() }.writeText("x")
        }
        val dirs = listOf("photos", "signatures", "pdf", "pdf_images").map { File(app.filesDir, "$it/${doc.id}") }
        val tables = listOf("documentations", "block_states", "check_item_states", "photos", "signatures")
        // Every folder and table starts with content, so the checks after delete show removal
        // rather than pass on empty data.
        assertTrue(dirs.all { it.list()!!.isNotEmpty() } && tables.all { count(it) > 0 })

        docs.delete(doc.id)
        assertNull(docs.getFullDocumentation(doc.id))
        // Removing the documentation row must also empty the block, item, photo and signature
        // tables; the table name is the failure message.
        tables.forEach { assertEquals(it, 0, count(it)) }
        dirs.forEach { assertFalse(it.path, it.exists()) }
    }

    @Test
    fun woundCarerQueriesMatchByNamePrefixAndRecency() = runBlocking {
        // Uses the DAO directly, so last-use times can be set by hand.
        val dao = AppDatabase.getInstance(app).woundCarerDao()
        assertNull(dao.getMostRecentlyUsed())
        // The fourth constructor argument is the time the queries sort by: Anton 400 is newest,
        // then Anna Berg 300, Annabell 200, Annette 100 and Berta Ann 50.
        listOf("Annette" to 100L, "Anna Berg" to 300L, "Annabell" to 200L, "Berta Ann" to 50L, "Anton" to 400L)
            .forEach { (name, at) -> dao.insertOrUpdate(WoundCarerEntity("id-$name", name, "$name.png", at)) }

        assertEquals("id-Anna Berg", dao.findByName("Anna Berg")?.id)
        // findByName matches the whole name, case included: a prefix or a different case finds
        // nothing.
        assertNull(dao.findByName("Anna"))
        assertNull(dao.findByName("anna berg"))
        // The prefix 'Ann' matches three names; Berta Ann (whose 'Ann' is not at the start) and
        // Anton don't match. Newest first gives Anna Berg 300, Annabell 200, Annette 100, and
        // limit 2 keeps the first two.
        assertEquals(listOf("Anna Berg", "Annabell"), dao.searchByNamePrefix("Ann", 2).map { it.name })
        assertEquals(listOf("Anna Berg", "Annabell", "Annette"), dao.searchByNamePrefix("Ann", 10).map { it.name })
        // Most recent across all carers: Anton at 400.
        assertEquals("Anton", dao.getMostRecentlyUsed()?.name)
    }

    /**
     * Stores a fresh patient and returns its id for createEmpty.
     */
    private suspend fun newPatientId(): String {
        val patients = app.container.patientRepository
        return patients.upsert(
            Patient(
                patients.newId(), "Erika", "Muster", LocalDate.of(1950, 3, 7), "Hauptstr. 1", "12345",
                "Berlin", "030 123", null, null, Instant.EPOCH, Instant.EPOCH,
            ),
        ).id
    }

    /** The block and item ids are new in a continuation; everything else must match. */
    private fun withoutIds(doc: Documentation) =
        doc.blocks.map { block -> block.copy(blockStateId = "", items = block.items.map { it.copy(checkItemStateId = "") }) }

    /**
     * Photo files live under photos/, in a folder per documentation id.
     */
    private fun photoFile(documentationId: String, fileName: String) = File(app.filesDir, "photos/$documentationId/$fileName")

    /**
     * A small red JPEG in the cache dir, passed as a file Uri for addPhoto; every call overwrites
     * the same file.
     */
    private fun jpegUri(): Uri {
        val file = File(app.cacheDir, "source.jpg")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /** A white pad, as the drawing pad gives it, with one stroke unless [drawn] is false. */
    private fun signature(drawn: Boolean = true) = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        // One horizontal stroke across the middle at y 40. Without it the pad is plain white and
        // saveSignature refuses it.
        if (drawn) Canvas(this).drawLine(10f, 40f, 190f, 40f, Paint().apply { strokeWidth = 4f })
    }

    /**
     * Counts rows with raw SQL through Room's open helper, reading the tables directly; table is
     * always one of this file's constant names.
     */
    private fun count(table: String) = AppDatabase.getInstance(app).openHelper.readableDatabase
        .query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }
}
