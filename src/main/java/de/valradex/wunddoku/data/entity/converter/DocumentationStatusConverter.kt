/*
 * Lets Room store DocumentationStatus as its enum constant name and read it back.
 */
package de.valradex.wunddoku.data.entity.converter

import androidx.room.TypeConverter
import de.valradex.wunddoku.domain.model.DocumentationStatus

class DocumentationStatusConverter {
    @TypeConverter
    fun fromStatus(status: DocumentationStatus): String = status.name

    /**
     * valueOf throws IllegalArgumentException if the stored text matches no constant, for example
     * after a constant is renamed.
     */
    @TypeConverter
    fun toStatus(value: String): DocumentationStatus = DocumentationStatus.valueOf(value)
}
