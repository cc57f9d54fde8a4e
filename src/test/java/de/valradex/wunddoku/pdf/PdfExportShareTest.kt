/*
 * Seeds a documentation through the repositories, opens it in the editor with AppDriver and
 * presses the export and share buttons, taking each intent the app starts from Robolectric's
 * queue. The export test checks the file name, the FileProvider URI and the bytes served through
 * it, then reads the PDF with PDFBox. The share test checks the chooser intents for the PDF and
 * for its pages as JPEGs. Pages are told apart by colour: the content page has no red or blue, and
 * the photo pages show the red photo, then the blue one.
 */
package de.valradex.wunddoku.pdf

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.core.content.FileProvider
import de.valradex.wunddoku.AppDriver
import de.valradex.wunddoku.domain.model.Documentation
import de.valradex.wunddoku.domain.model.Patient
import java.awt.image.BufferedImage
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * PDF export, opening and sharing through the editor as a user reaches it: a documentation with
 * a checked item, a signature and two photos (red, then blue), exported, opened and shared. The
 * PDF's pages are images under Robolectric (see stubs/), so the pages are checked by size and
 * colour.
 */
@RunWith(RobolectricTestRunner::class)
class PdfExportShareTest {

    /** FileProvider caches its roots per authority, and so keeps an earlier test's files dir. */
    @Before
    fun forgetFileProviderRoots() {
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as HashMap<*, *>).clear()
    }

    @Test
    fun exportWritesOnePagePerPhotoAfterTheContentAndOpensItThroughTheFileProvider() = AppDriver().use { app ->
        val documentation = app.seedAndOpen()
        // The export button writes the PDF and starts a viewer for it.
        app.click("PDF")
        val view = app.nextStartedActivity()

        // The file name uses the creation day in the system time zone, so the test computes it the
        // same way.
        val createdOn = documentation.createdAt.atZone(ZoneId.systemDefault()).toLocalDate()
        val dir = File(app.app.filesDir, "pdf/${documentation.id}")
        // Creation day, first name, last name and birth day are joined by underscores, with the
        // umlauts written as oe and ue; the folder holds only this file.
        assertEquals(listOf("${createdOn}_Joerg_Mueller_1950-03-04.pdf"), dir.list()!!.toList())
        val pdf = dir.listFiles()!!.single()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/pdf", view.type)
        // The viewer gets the FileProvider content URI for the file's path under filesDir, with
        // read permission granted.
        assertEquals(providerUri("pdf/${documentation.id}/${pdf.name}"), view.data)
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading that URI back through the content resolver must give the file's bytes, so the
        // provider maps it to this file.
        val served = app.app.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes() }
        assertArrayEquals(pdf.readBytes(), served)

        Loader.loadPDF(pdf).use { document ->
            assertEquals(3, document.numberOfPages)
            document.pages.forEach { page ->
                assertEquals(595f to 842f, page.mediaBox.width to page.mediaBox.height)
            }
            val renderer = PDFRenderer(document)
            // Rendered at a quarter of full size, which is enough to measure colour shares.
            val pages = (0 until 3).map { renderer.renderImage(it, 0.25f) }
            // The content page has under 1% red and under 1% blue, since share truncates, so
            // neither photo is placed on it.
            assertEquals(listOf(0, 0), listOf(pages[0].share(Color.RED), pages[0].share(Color.BLUE)))
            assertTrue(pages[1].share(Color.RED) > 5)
            assertTrue(pages[2].share(Color.BLUE) > 5)
        }
    }

    @Test
    fun shareSendsThePdfOrItsPagesAsJpegs() = AppDriver().use { app ->
        val documentation = app.seedAndOpen()
        // Opens the share dialog, which offers the PDF or images.
        app.click("Teilen")
        app.waitFor("Teilen als")
        // The top bar's export button reads "PDF" as well; the dialog's comes later.
        app.click(app.findAll("PDF").last())
        // Sharing wraps its send intent in a chooser, so the send intent is read from
        // EXTRA_INTENT.
        val pdfChooser = app.nextStartedActivity()
        assertEquals(Intent.ACTION_CHOOSER, pdfChooser.action)
        val send = pdfChooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        val pdf = File(app.app.filesDir, "pdf/${documentation.id}").listFiles()!!.single()
        assertEquals(
            providerUri("pdf/${documentation.id}/${pdf.name}"),
            send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java),
        )
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // The dialog closed with the first choice, so it is opened again for images.
        app.click("Teilen")
        app.click("Bilder")
        val imagesChooser = app.nextStartedActivity()
        assertEquals(Intent.ACTION_CHOOSER, imagesChooser.action)
        val sendMultiple = imagesChooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sendMultiple.action)
        assertEquals("image/jpeg", sendMultiple.type)
        // One JPEG per PDF page, numbered with two digits.
        val names = listOf("seite_01.jpg", "seite_02.jpg", "seite_03.jpg")
        val dir = File(app.app.filesDir, "pdf_images/${documentation.id}")
        assertEquals(names, dir.list()!!.sorted())
        // The stream list follows page order. clipData carries three items, so the read grant
        // reaches each URI.
        assertEquals(
            names.map { providerUri("pdf_images/${documentation.id}/$it") },
            sendMultiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java),
        )
        assertEquals(3, sendMultiple.clipData!!.itemCount)
        assertTrue(sendMultiple.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Each page is rendered at 200 dpi, the last one showing the second photo.
        val lastPage = BitmapFactory.decodeFile(File(dir, names.last()).path)
        // At 200 dpi, 595 points give 595 / 72 × 200 ≈ 1653 pixels, and 842 points give ≈ 2339.
        assertEquals(1653 to 2339, lastPage.width to lastPage.height)
        val pixels = IntArray(lastPage.width * lastPage.height)
        lastPage.getPixels(pixels, 0, lastPage.width, 0, 0, lastPage.width, lastPage.height)
        // Over 5% of the last page is near blue, the second photo.
        assertTrue(pixels.count { it.isNear(Color.BLUE) } * 100 / pixels.size > 5)
    }

    /**
     * A documentation of Jörg Müller with "Decubitus" checked, a signature and two photos, opened in
     * the editor from the documentation list.
     */
    private fun AppDriver.seedAndOpen(): Documentation = runBlocking {
        // Repository calls suspend, hence runBlocking; the clicks in also run after it has
        // returned.
        val container = app.container
        val patient = container.patientRepository.upsert(
            Patient(
                container.patientRepository.newId(), "Jörg", "Müller", LocalDate.of(1950, 3, 4),
                "Lindenweg 1", "12345", "Hausen", "0301234567", null, null, Instant.EPOCH, Instant.EPOCH,
            ),
        )
        val repository = container.documentationRepository
        val documentation = repository.createEmpty(patient.id)
        // The first item labelled Decubitus in any block, checked so the content page has a
        // finding to show.
        val item = documentation.blocks.flatMap { it.items }.first { it.label == "Decubitus" }
        repository.setChecked(item.checkItemStateId, true)
        val signature = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            Canvas(this).drawLine(20f, 80f, 280f, 20f, Paint().apply { strokeWidth = 6f })
        }
        repository.saveSignature(documentation.id, "Anna Pflege", signature)
        // Red is added before blue, and the tests expect the photo pages in that order.
        for (color in listOf(Color.RED, Color.BLUE)) {
            val file = File(app.cacheDir, "photo_$color.jpg")
            val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            repository.addPhoto(documentation.id, Uri.fromFile(file))
        }
        // The value createEmpty returned, from before the edits; callers use only its id and
        // createdAt.
        documentation
    }.also {
        // Opens the documentation from the list by the patient's row, then waits for a label the
        // editor shows.
        click("Jörg Müller")
        waitFor("Wundart")
    }

    private fun AppDriver.nextStartedActivity(): Intent {
        var intent: Intent? = null
        // Export renders pages before starting anything, hence the longer timeout.
        // nextStartedActivity takes the intent off Robolectric's queue, so each started activity
        // is returned once.
        waitUntil("an activity to start", timeoutMs = 60_000) {
            intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /**
     * The app's FileProvider authority followed by the file's path under filesDir.
     */
    private fun providerUri(path: String) = Uri.parse("content://de.valradex.wunddoku.fileprovider/$path")

    /** Percentage of the image's pixels near [color]. */
    private fun BufferedImage.share(color: Int): Int {
        // Reads every pixel as a packed ARGB int; the result is a whole percentage, truncated.
        val pixels = getRGB(0, 0, width, height, null, 0, width)
        return pixels.count { it.isNear(color) } * 100 / pixels.size
    }

    /**
     * Near means red, green and blue (shifts 16, 8 and 0) are each within 39 of the target, and
     * alpha is ignored, so pixels changed by JPEG compression still count.
     */
    private fun Int.isNear(color: Int) = listOf(16, 8, 0).all { shift ->
        Math.abs((this shr shift and 0xff) - (color shr shift and 0xff)) < 40
    }
}
