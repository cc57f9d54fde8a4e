package de.valradex.wunddoku.pdf

import java.io.File

interface PdfImageSharer {
    /**
     * Every outcome comes back as Success or one Failure case.
     */
    fun share(imageFiles: List<File>): PdfImageShareResult
}
