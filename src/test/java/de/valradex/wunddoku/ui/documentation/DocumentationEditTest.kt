package de.valradex.wunddoku.ui.documentation

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.exifinterface.media.ExifInterface
import de.valradex.wunddoku.AppDriver
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocumentationEditTest {

    private fun AppDriver.openDocumentation(): String {
        val id = seedDocumentation("Anna", "Alt").id
        click("Bearbeiten")
        waitFor("0 von 25 Blöcken bearbeitet")
        return id
    }

    /** A choice field is read-only, so it has no SetText and AppDriver.field misses it. */
    private fun AppDriver.choice(label: String) = nodes().first {
        it.config.getOrNull(SemanticsProperties.EditableText) != null && label in AppDriver.textsOf(it)
    }

    private fun AppDriver.enabled(text: String) =
        find(text)!!.config.getOrNull(SemanticsProperties.Disabled) == null

    /** Block accordion, check, number and choice fields, progress, and the flush on leaving. */
    @Test
    fun storesEditsAndFlushesUnsavedTextOnLeaving() = AppDriver().use { app ->
        val id = app.openDocumentation()
        app.click("Wundart")
        app.click("Decubitus")
        app.waitFor("1 von 25 Blöcken bearbeitet")
        assertTrue(app.has("Bearbeitet"))

        // Opening another block closes the first. A number field keeps digits and one separator,
        // and refuses more than its digits.
        app.scrollTo("Größe")
        app.click("Größe")
        assertFalse(app.has("Decubitus"))
        app.type("Länge (cm)", "12,5x")
        app.type("Länge (cm)", "123456")
        assertEquals("12,5", app.fieldValue("Länge (cm)"))
        app.scrollTo("Fistel / Tasche")
        app.click("Fistel / Tasche")
        app.click(app.choice("Tiefe"))
        app.click("2 cm")
        assertEquals("2 cm", app.choice("Tiefe").config[SemanticsProperties.EditableText].text)
        app.scrollTo("3 von 25 Blöcken bearbeitet") // a value checks its item

        // Text typed and left at once, before the debounce has run, is still stored.
        app.scrollTo("Wundart")
        app.click("Wundart")
        app.field("Freitext")!!.config[SemanticsActions.SetText].action!!(AnnotatedString("gerötet"))
        app.find("Zurück")!!.config[SemanticsActions.OnClick].action!!.invoke()
        // Only real time passes now, so the debounce (on the paused main clock) cannot write it.
        fun storedText() = app.storedDocumentation(id).blocks.first().items
            .single { it.label == "Erscheint wie" }.freeTextValue
        val end = System.currentTimeMillis() + 5_000
        while (storedText() != "gerötet" && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("gerötet", storedText())

        // Reopened, the editor shows what was stored.
        app.waitUntil("the editor gone") { !app.has("Zurück") }
        app.click("Bearbeiten")
        app.waitFor("3 von 25 Blöcken bearbeitet")
        app.click("Wundart")
        assertEquals(ToggleableState.On, app.find("Decubitus")!!.config[SemanticsProperties.ToggleableState])
        assertEquals("gerötet", app.fieldValue("Freitext"))
        app.scrollTo("Größe")
        app.click("Größe")
        assertEquals("12,5", app.fieldValue("Länge (cm)"))
        app.scrollTo("Fistel / Tasche")
        app.click("Fistel / Tasche")
        assertEquals("2 cm", app.choice("Tiefe").config[SemanticsProperties.EditableText].text)
    }

    /** Picked images become upright, downsampled photos with thumbnails; failures are counted. */
    @Test
    fun importsPickedPhotosAndDeletesThem() = AppDriver().use { app ->
        val id = app.openDocumentation()
        val dir = app.app.cacheDir
        // Left half red, right half blue, stored sideways: EXIF says turn it 90° clockwise.
        val rotated = jpeg(File(dir, "rotated.jpg"), 300, 100) { x ->
            if (x < 150) Color.RED else Color.BLUE
        }
        ExifInterface(rotated.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        val large = jpeg(File(dir, "large.jpg"), 4000, 400) { Color.GREEN }
        val text = File(dir, "notes.txt").apply { writeText("kein Bild") }
        fun storedPhotos() =
            app.storedDocumentation(id).photos.map { File(app.app.filesDir, "photos/$id/${it.fileName}") }

        app.scrollTo("Unterschriften") // the photo row above it shows too
        app.pickPhotos(rotated, large)
        app.waitUntil("the import") { !app.has("Noch keine Fotos.") }
        app.showPhotosAnew()
        app.waitUntil("two thumbnails") { app.findAll("Foto").size == 2 }
        val stored = storedPhotos().map { BitmapFactory.decodeFile(it.path) }
        assertEquals(setOf(100 to 300, 2000 to 200), stored.map { it.width to it.height }.toSet())
        val upright = stored.single { it.width == 100 }
        assertTrue(Color.red(upright.getPixel(50, 20)) > 200 && Color.blue(upright.getPixel(50, 20)) < 60)
        assertTrue(Color.blue(upright.getPixel(50, 280)) > 200 && Color.red(upright.getPixel(50, 280)) < 60)

        app.pickPhotos(large, text)
        app.waitFor("1 von 2 Bild(ern) konnten nicht importiert werden.")
        app.click("OK")
        assertEquals(3, storedPhotos().size)

        val before = storedPhotos()
        app.showPhotosAnew()
        app.click("Foto löschen")
        app.waitFor("Das Foto wird endgültig gelöscht.")
        app.click("Bestätigen")
        app.waitUntil("the deletion") { storedPhotos().size == 2 }
        assertEquals(before.filter { it.exists() }, storedPhotos())
        app.showPhotosAnew()
        assertEquals(2, app.findAll("Foto").size)
    }

    /** Name and pad are both required; the saved carer prefills the next dialog; delete asks. */
    @Test
    fun savesListsPrefillsAndDeletesSignatures() = AppDriver().use { app ->
        val id = app.openDocumentation()
        val name = "Name der Wundexpertin / des Wundexperten"
        app.scrollTo("Unterschrift hinzufügen")
        app.click("Unterschrift hinzufügen")
        app.type(name, "Erika Muster")
        assertFalse(app.enabled("Speichern"))

        // The pad lies between the name field and the hint below it, as wide as the field.
        val field = app.field(name)!!.boundsInRoot
        val y = (field.bottom + app.find("Bitte in einem Zug unterschreiben.")!!.boundsInRoot.top) / 2
        val stroke = (0..10).map {
            Offset(field.left + 20f + it * (field.width - 40f) / 10, y + (it % 2) * 10f)
        }
        app.drag(name, stroke)
        assertTrue(app.enabled("Speichern"))
        app.type(name, "   ")
        assertFalse(app.enabled("Speichern"))
        app.type(name, "Erika Muster")
        app.click("Speichern")
        app.waitUntil("dialog closed") { !app.has("Bitte in einem Zug unterschreiben.") }
        app.waitFor("Erika Muster")
        app.waitFor("Unterschrift")
        val signature = app.storedDocumentation(id).signatures.single()
        val file = File(app.app.filesDir, "signatures/$id/${signature.fileName}")
        assertTrue(file.exists())

        app.click("Unterschrift hinzufügen")
        app.waitUntil("prefill") { app.fieldValue(name) == "Erika Muster" && app.has("Neu zeichnen") }
        assertTrue(app.enabled("Speichern"))
        app.click("Abbrechen")

        app.click("Unterschrift löschen")
        app.waitFor("Die Unterschrift wird endgültig gelöscht.")
        app.click("Bestätigen")
        app.waitFor("Noch keine Unterschriften.")
        assertTrue(app.storedDocumentation(id).signatures.isEmpty())
        assertFalse(file.exists())
    }

    private fun jpeg(file: File, width: Int, height: Int, color: (x: Int) -> Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(width * height) { color(it % width) }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return file
    }

    /**
     * Under Robolectric the photo row inside the shown list item keeps its old size when the
     * photos change; composing the item anew measures it again.
     */
    private fun AppDriver.showPhotosAnew() {
        scrollTo("Wundart")
        scrollTo("Unterschriften")
    }

    /** Answers the system photo picker, which the screen starts, with [files]. */
    private fun AppDriver.pickPhotos(vararg files: File) {
        click("Fotos hinzufügen")
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            val request = shadow.nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_PICK_IMAGES, request.action)
            val clip = ClipData.newRawUri(null, Uri.fromFile(files.first()))
            files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
            shadow.receiveResult(request, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
        settle()
    }
}
