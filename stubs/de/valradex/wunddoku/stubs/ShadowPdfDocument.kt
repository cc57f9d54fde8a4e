// A stand-in for Android's PDF engine (PdfDocument), which Robolectric lacks: used only under
// Robolectric, registered in src/test/resources/robolectric.properties. Each page is drawn into a
// bitmap and written as an image page of a real PDF through PDFBox.
package de.valradex.wunddoku.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private var document: PDDocument? = null
    private var currentBitmap: Bitmap? = null

    /** Skips the native document the real constructor would create. */
    @Implementation
    protected fun __constructor__() {
        document = PDDocument()
    }

    /**
     * Android's PdfDocument throws an IllegalStateException when a page is started before the
     * previous one is finished. This stub starts the new page anyway and drops the unfinished
     * bitmap.
     */
    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        // Drawn at 2 pixels per point, so text stays readable in the page image.
        val bitmap = Bitmap.createBitmap(
            pageInfo.pageWidth * SCALE,
            pageInfo.pageHeight * SCALE,
            Bitmap.Config.ARGB_8888,
        )
        bitmap.eraseColor(Color.WHITE)
        val canvas = Canvas(bitmap).apply { scale(SCALE.toFloat(), SCALE.toFloat()) }
        currentBitmap = bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo),
        )
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        val bitmap = checkNotNull(currentBitmap) { "no page started" }
        currentBitmap = null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
        bitmap.recycle()

        val document = document!!
        val width = page.info.pageWidth.toFloat()
        val height = page.info.pageHeight.toFloat()
        val pdfPage = PDPage(PDRectangle(width, height))
        document.addPage(pdfPage)
        PDPageContentStream(document, pdfPage).use { content ->
            content.drawImage(LosslessFactory.createFromImage(document, image), 0f, 0f, width, height)
        }
    }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        check(currentBitmap == null) { "current page not finished!" }
        document!!.save(out)
    }

    @Implementation
    protected fun close() {
        document?.close()
        document = null
    }

    private companion object {
        const val SCALE = 2
    }
}
