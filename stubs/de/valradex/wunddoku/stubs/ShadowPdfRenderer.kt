// A stand-in for Android's PDF engine (PdfRenderer and its Page), which Robolectric lacks: used
// only under Robolectric, registered in src/test/resources/robolectric.properties. PDFBox reads
// the file and renders each page into the given bitmap.
package de.valradex.wunddoku.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    lateinit var document: PDDocument
        private set

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // The stream is not closed: that would close the descriptor, which its owner closes.
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    protected fun getPageCount(): Int = document.numberOfPages

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, realRenderer),
        ClassParameter.from(Int::class.javaPrimitiveType, index),
    )

    @Implementation
    protected fun close() {
        document.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var renderer: ShadowPdfRenderer
    private var index = 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        this.renderer = Shadow.extract(renderer)
        this.index = index
    }

    /** In points, as Android gives it. */
    @Implementation
    protected fun getWidth(): Int = renderer.document.getPage(index).cropBox.width.toInt()

    @Implementation
    protected fun getHeight(): Int = renderer.document.getPage(index).cropBox.height.toInt()

    /** Without a clip and a transform, as the app calls it: the page fills the bitmap. */
    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val width = destination.width
        val height = destination.height
        val pixels = IntArray(width * height)
        destination.getPixels(pixels, 0, width, 0, 0, width, height)
        // Drawn over the bitmap's own content, as Android's renderer does.
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, width, height, pixels, 0, width)
        val graphics = image.createGraphics()
        try {
            PDFRenderer(renderer.document).renderPageToGraphics(
                index,
                graphics,
                width / getWidth().toFloat(),
                height / getHeight().toFloat(),
            )
        } finally {
            graphics.dispose()
        }
        image.getRGB(0, 0, width, height, pixels, 0, width)
        destination.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    protected fun close() {}
}
