package de.valradex.wunddoku.scratch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import de.valradex.wunddoku.AppDriver
import de.valradex.wunddoku.WunddokuApplication
import de.valradex.wunddoku.domain.model.Patient
import de.valradex.wunddoku.pdf.PdfExportResult
import java.io.File
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchPdfTest {
    @After fun tearDown() = AppDriver.closeDatabase()

    @Test
    fun run() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<WunddokuApplication>()
        val container = app.container
        val patient = container.patientRepository.upsert(
            Patient(
                container.patientRepository.newId(), "Jörg", "Müller", LocalDate.of(1950, 3, 4),
                "Lindenweg 1", "12345", "Hausen", "0301234567", null, null, Instant.EPOCH, Instant.EPOCH,
            ),
        )
        val repository = container.documentationRepository
        val documentation = repository.createEmpty(patient.id)
        val item = documentation.blocks.flatMap { it.items }.first { it.label == "Decubitus" }
        repository.setChecked(item.checkItemStateId, true)
        val signature = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            Canvas(this).drawLine(20f, 80f, 280f, 20f, Paint().apply { strokeWidth = 6f })
        }
        repository.saveSignature(documentation.id, "Anna Pflege", signature)
        val file = File(app.cacheDir, "photo.jpg")
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        Canvas(photo).apply {
            drawColor(Color.rgb(200, 120, 100))
            drawCircle(200f, 150f, 100f, Paint().apply { color = Color.rgb(150, 20, 30) })
        }
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        repository.addPhoto(documentation.id, Uri.fromFile(file))
        val t0 = System.currentTimeMillis()
        val result = repository.exportPdf(documentation.id)
        println("SCRATCH export $result in ${System.currentTimeMillis() - t0} ms")
        val pdf = (result as PdfExportResult.Success).file
        pdf.copyTo(File("/tmp/pdf-tests-check/export.pdf"), overwrite = true)
        val t1 = System.currentTimeMillis()
        try {
            println("SCRATCH convert " + de.valradex.wunddoku.pdf.AndroidPdfToImagesConverter(app).convert(documentation.id, pdf) + " in ${System.currentTimeMillis() - t1} ms")
            val pfd = android.os.ParcelFileDescriptor.open(pdf, android.os.ParcelFileDescriptor.MODE_READ_ONLY)
            val r = android.graphics.pdf.PdfRenderer(pfd)
            println("SCRATCH pages ${r.pageCount}")
            val p = r.openPage(0)
            println("SCRATCH size ${p.width} ${p.height}")
            val b = Bitmap.createBitmap(100, 140, Bitmap.Config.ARGB_8888)
            p.render(b, null, null, 1)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
