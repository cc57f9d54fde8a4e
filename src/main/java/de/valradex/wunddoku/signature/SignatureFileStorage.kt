/*
 * Contract for saving signature bitmaps under generated file names, then resolving or deleting
 * them by that name.
 */
package de.valradex.wunddoku.signature

import android.graphics.Bitmap
import java.io.File
import java.io.FileNotFoundException

interface SignatureFileStorage {
    @Throws(FileNotFoundException::class)
    suspend fun save(bitmap: Bitmap): String

    suspend fun delete(fileName: String)

    fun resolve(fileName: String): File
}
