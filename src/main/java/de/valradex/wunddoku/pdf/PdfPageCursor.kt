package de.valradex.wunddoku.pdf

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

/**
 * Schreibt fortlaufend PDF-Seiten in ein [PdfDocument].
 *
 * Verwaltet die Cursor-Position (`cursorY`) ueber mehrere Seiten. Hier nur
 * Mechanik: Text per [StaticLayout] umbrechen und seitenweise ausgeben,
 * Bilder skaliert zeichnen, Trennlinien und Seitenwechsel. Jede beendete
 * Seite erhaelt eine Fusszeile mit der Seitennummer.
 */
class PdfPageCursor(
    private val document: PdfDocument,
    private val pageWidthPt: Int,
    private val pageHeightPt: Int,
    private val marginLeftPt: Float,
    private val marginTopPt: Float,
    private val marginRightPt: Float,
    private val marginBottomPt: Float
) {

    /**
     * Incremented before each startPage, so the first page is number 1. The footer prints the same
     * value.
     */
    private var pageNumber = 0
    private var currentPage: PdfDocument.Page? = null
    private var canvas: Canvas? = null

    /** Aktuelle Y-Position (oben = [marginTopPt]), wachst nach unten. */
    private var cursorY = marginTopPt

    /**
     * Truncated to Int, e.g. 595 - 36.5 - 36.5 = 522.
     */
    val contentWidth: Int
        get() = (pageWidthPt - marginLeftPt - marginRightPt).toInt()

    private val contentBottom: Float
        get() = pageHeightPt - marginBottomPt

    private val dividerPaint = Paint().apply {
        color = Color.LTGRAY
        strokeWidth = 1f
    }

    private val footerPaint = Paint().apply {
        color = Color.GRAY
        textSize = 9f
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    /**
     * Verfuegbare Hoehe von [cursorY] bis zum unteren Rand, in derselben Seite.
     * Beginnt bei Bedarf die erste Seite.
     */
    val remainingHeight: Float
        get() {
            // Reading this property opens the first page as a side effect.
            startIfNeeded()
            // Clamped because the cursor can reach or pass contentBottom, e.g. after
            // drawBitmapFitted.
            return (contentBottom - cursorY).coerceAtLeast(0f)
        }

    /** Erzwingt einen Seitenwechsel. */
    fun forceNewPage() {
        startNewPage()
    }

    /**
     * Beendet die letzte Seite. WICHTIG: ohne finish() landet die letzte
     * Seite nie im Dokument.
     */
    fun finish() {
        finishCurrentPageIfOpen()
    }

    fun drawDivider(spaceBeforePt: Float = 0f, spaceAfterPt: Float = 0f) {
        startIfNeeded()
        // Checked before adding spaceBeforePt, so the spacing and the 1-unit line land on the same
        // page.
        ensureSpace(spaceBeforePt + 1f)
        cursorY += spaceBeforePt
        val c = canvas!!
        c.drawLine(marginLeftPt, cursorY, pageWidthPt - marginRightPt, cursorY, dividerPaint)
        cursorY += 1f + spaceAfterPt
    }

    /**
     * Reserviert [height] Pixel "Luft" — vollständig oder gar nicht; passt
     * der Block nicht mehr auf die aktuelle Seite, beginnt eine neue. Nötig
     * für zusammenhängende Zeichenblöcke, die nicht per Text-Umbruch
     * aufteilbar sind. Macht [ensureSpace] für externe Aufrufer zugänglich.
     */
    fun ensureBlockSpace(height: Float) = ensureSpace(height)

    /** Misst die Gesamthöhe eines Textblocks (ohne an eine Seite zu heften). */
    fun measureTextHeight(text: String, paint: TextPaint, indent: Float = 0f): Float {
        val width = (contentWidth - indent).toInt().coerceAtLeast(1)
        return buildLayout(text, paint, width).height.toFloat()
    }

    /**
     * Zeichnet ein Bild mit fester Breite (höchstens der Inhaltsbreite) und
     * proportionaler Höhe, linksbündig [spaceBeforePt] unter dem aktuellen
     * Cursor. Gibt die gezeichnete Höhe zurück.
     */
    fun drawBitmapFixedWidth(bitmap: Bitmap, widthPt: Float, paint: Paint, spaceBeforePt: Float = 0f): Float {
        startIfNeeded()
        // There is no space check here. Reserve the height with ensureBlockSpace first, or the
        // image runs past contentBottom.
        if (bitmap.width <= 0 || bitmap.height <= 0) return 0f
        val width = widthPt.coerceAtMost(contentWidth.toFloat())
        // Keeps the aspect ratio: 800x600 at width 400 gives height 300.
        val height = bitmap.height * width / bitmap.width
        val left = marginLeftPt
        val top = cursorY + spaceBeforePt
        canvas!!.drawBitmap(bitmap, null, RectF(left, top, left + width, top + height), paint)
        cursorY = top + height
        return height
    }

    /** Eine kurze, nicht über die volle Breite reichende horizontale Linie. */
    fun drawShortLine(widthPt: Float, spaceAfterPt: Float = 0f) {
        startIfNeeded()
        canvas!!.drawLine(marginLeftPt, cursorY, marginLeftPt + widthPt, cursorY, dividerPaint)
        cursorY += 1f + spaceAfterPt
    }

    /**
     * Skaliert ein Bild passend in den verfuegbaren Bereich der aktuellen
     * Seite, horizontal zentriert. Bei [maxWidthFactor] < 1 oben am Cursor,
     * sonst auch vertikal zentriert. Danach ist die Seite voll.
     */
    fun drawBitmapFitted(bitmap: Bitmap, paint: Paint, maxWidthFactor: Float = 1f) {
        startIfNeeded()
        val maxWidth = contentWidth.toFloat()
        val maxHeight = remainingHeight
        if (maxWidth <= 0f || maxHeight <= 0f) return
        if (bitmap.width <= 0 || bitmap.height <= 0) return

        // Example: 515 wide, 700 left, bitmap 1000x1000, maxWidthFactor 0.8 gives min(0.515, 0.7)
        // * 0.8 = 0.412, drawn as 412x412.
        val scale = minOf(maxWidth / bitmap.width, maxHeight / bitmap.height) * maxWidthFactor
        val drawWidth = bitmap.width * scale
        val drawHeight = bitmap.height * scale
        val left = marginLeftPt + (maxWidth - drawWidth) / 2f
        val top = if (maxWidthFactor < 1f) cursorY else cursorY + (maxHeight - drawHeight) / 2f
        canvas!!.drawBitmap(bitmap, null, RectF(left, top, left + drawWidth, top + drawHeight), paint)
        // Marks the page as full, so the next drawText or ensureSpace moves to a new page.
        cursorY = contentBottom
    }

    /**
     * Zeichnet Text mit [TextPaint] und umbricht ihn bei Bedarf auf mehrere
     * Seiten.
     *
     * Mechanik: Der ganze Text wird einmal gemessen; pro Seite werden nur
     * die Zeilen gezeichnet, die vollstaendig auf den Reststreifen passen.
     * Der Seitenwechsel wird nur ausgeloest, wenn nicht einmal eine einzige
     * Zeile auf den Reststreifen passt.
     *
     * @param leadingMark optionaler Callback (z.B. Absatz-Ziffer), der nach
     *   dem Zeichnen des ersten Teils mit Canvas, linkem Rand sowie oberem
     *   und unterem Rand der ersten Zeile gerufen wird.
     * @param spaceBeforePt zusaetzlicher vertikaler Abstand vor der ersten
     *   Textzeile; entfaellt, wenn diese auf eine neue Seite umbricht.
     */
    fun drawText(
        text: String,
        paint: TextPaint,
        spaceBeforePt: Float = 0f,
        indentPt: Float = 0f,
        leadingMark: ((canvas: Canvas, x: Float, y: Float, bottom: Float) -> Unit)? = null
    ) {
        // At least 1 because StaticLayout needs a positive width. An indent wider than the content
        // would otherwise give zero or less.
        val width = (contentWidth - indentPt).toInt().coerceAtLeast(1)
        val measured = buildLayout(text, paint, width)
        var firstLineOfElement = 0
        var leadingMarkDrawn = false
        startIfNeeded()
        cursorY += spaceBeforePt

        while (firstLineOfElement < measured.lineCount) {
            startIfNeeded()

            val available = contentBottom - cursorY
            var lastLineExclusive = firstLineOfElement
            var heightOnThisPage = 0f
            while (lastLineExclusive < measured.lineCount) {
                val lineHeight = measured.getLineBottom(lastLineExclusive) -
                    measured.getLineTop(lastLineExclusive)
                if (heightOnThisPage + lineHeight > available) break
                heightOnThisPage += lineHeight
                lastLineExclusive += 1
            }

            if (lastLineExclusive == firstLineOfElement) {
                // Keine Zeile passt mehr: sauber umbrechen statt
                // bereits geschriebene Zeilen zu ueberdecken.
                startNewPage()
                // Retries the same first line with the full height of the new page.
                continue
            }

            val chunkStart = measured.getLineStart(firstLineOfElement)
            val chunkEnd = measured.getLineEnd(lastLineExclusive - 1)
            // Only the fitting lines are laid out again at the same width, so the chunk starts at
            // its own top and is drawn at cursorY.
            val chunk = buildLayout(
                text.substring(chunkStart, chunkEnd),
                paint,
                width
            )
            val c = canvas!!
            c.save()
            c.translate(marginLeftPt + indentPt, cursorY)
            chunk.draw(c)
            c.restore()

            if (!leadingMarkDrawn && leadingMark != null) {
                val firstLineHeight = chunk.getLineBottom(0) - chunk.getLineTop(0)
                // x is marginLeftPt, not the indented edge, so the mark can sit in the indent.
                // It is called for the first chunk only.
                leadingMark(c, marginLeftPt, cursorY, cursorY + firstLineHeight)
                leadingMarkDrawn = true
            }

            cursorY += heightOnThisPage
            firstLineOfElement = lastLineExclusive
        }
    }

    private fun buildLayout(text: String, paint: TextPaint, width: Int): StaticLayout {
        val safeWidth = width.coerceAtLeast(1)
        // measureTextHeight and drawText share these settings (5% extra line spacing, no font
        // padding), so measured and drawn heights agree.
        return StaticLayout.Builder
            .obtain(text, 0, text.length, paint, safeWidth)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1.05f)
            .setIncludePad(false)
            .build()
    }

    // --- Seitensteuerung ---

    private fun startIfNeeded() {
        if (currentPage == null) {
            startNewPage()
        }
    }

    /**
     * Stellt sicher, dass noch mindestens [height] Pixel auf der aktuellen
     * Seite verfuegbar sind -- sonst Seitenwechsel.
     */
    private fun ensureSpace(height: Float) {
        startIfNeeded()
        if (cursorY + height > contentBottom) {
            startNewPage()
        }
    }

    private fun startNewPage() {
        // PdfDocument allows only one open page, so the previous page is finished first.
        finishCurrentPageIfOpen()
        pageNumber += 1
        val page = document.startPage(
            PdfDocument.PageInfo.Builder(pageWidthPt, pageHeightPt, pageNumber).create()
        )
        currentPage = page
        canvas = page.canvas
        cursorY = marginTopPt
    }

    private fun finishCurrentPageIfOpen() {
        val page = currentPage ?: return
        // Drawn before finishPage because the canvas is unusable afterwards. The baseline sits at
        // half the bottom margin, e.g. 842 - 20 = 822.
        canvas?.drawText(
            "Seite $pageNumber",
            pageWidthPt / 2f,
            pageHeightPt - marginBottomPt / 2f,
            footerPaint
        )
        document.finishPage(page)
        // Clearing both makes a second finish() do nothing and lets startIfNeeded open a fresh
        // page.
        currentPage = null
        canvas = null
    }
}
