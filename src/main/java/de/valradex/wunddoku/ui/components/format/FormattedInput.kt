package de.valradex.wunddoku.ui.components.format

import java.time.LocalDate

internal const val DATE_MAX_DIGITS = 8
internal const val PHONE_MAX_DIGITS = 15
internal const val POSTAL_CODE_MAX_DIGITS = 5

/** Group sizes for German date digits rendering: day (2), month (2), year (4). */
internal val DATE_GROUP_SIZES = listOf(2, 2, 4)

/** Group sizes for phone digits rendering: split into a leading 5-digit group, rest follows. */
internal val PHONE_GROUP_SIZES = listOf(5)

/**
 * isDigit accepts any Unicode digit, not only ASCII. Non-digits are dropped before truncating, so
 * pasted "12.03.2024" keeps all eight digits.
 */
internal fun String.filterDigits(maxDigits: Int): String =
    filter { it.isDigit() }.take(maxDigits)

internal fun String.germanDateDigitsToLocalDateOrNull(): LocalDate? {
    if (length != DATE_MAX_DIGITS) return null
    return try {
        val day = substring(0, 2).toInt()
        val month = substring(2, 4).toInt()
        val year = substring(4, 8).toInt()
        LocalDate.of(year, month, day)
    } catch (_: Exception) {
        null
    }
}

internal fun LocalDate.toGermanDateDigits(): String =
    "%02d%02d%04d".format(dayOfMonth, monthValue, year)
