package de.valradex.wunddoku.domain.error

import java.util.concurrent.CancellationException

/**
 * Kategorisiert einen Fehler anhand der Ausnahme selbst und ihrer
 * [Throwable.cause]-Kette, damit auch verpackte Speicher- oder
 * Arbeitsspeicherfehler erkannt werden.
 */
enum class FailureCategory {
    /** Arbeitsspeicher erschoepft (`OutOfMemoryError`). */
    OUT_OF_MEMORY,

    /** Geraetespeicher voll (`no space left on device`, `android.database.sqlite.SQLiteFullException`). */
    OUT_OF_STORAGE,

    /** Jeder andere Fehler. */
    OTHER;

    companion object {
        /**
         * Reine Funktion: laeuft die [Throwable.cause]-Kette von [throwable] ab
         * (Zyklen werden uebersprungen) und klassifiziert die erste passende Ausnahme:
         * - [OutOfMemoryError] -> [OUT_OF_MEMORY]
         * - Klasse `android.database.sqlite.SQLiteFullException` -> [OUT_OF_STORAGE];
         *   Vergleich ueber den Klassennamen, ohne Abhaengigkeit auf das Android-SDK.
         * - Meldung enthaelt (ohne Gross-/Kleinschreibung) `no space left on device`,
         *   `enospc`, `database or disk is full`, `disk full` oder `sqlite_full`
         *   -> [OUT_OF_STORAGE].
         * Alles andere -> [OTHER].
         */
        fun of(throwable: Throwable): FailureCategory {
            val visited = HashSet<Throwable>()
            var current: Throwable? = throwable
            // add() returns false for a throwable already seen, so a cycle in the cause chain ends
            // the walk instead of looping forever.
            while (current != null && visited.add(current)) {
                when {
                    // Each link is checked before its cause, so the outermost matching exception
                    // decides the category.
                    current is OutOfMemoryError -> return OUT_OF_MEMORY
                    // Exact class-name match: subclasses of this exception are not recognised.
                    current::class.java.name == SQLITE_FULL_EXCEPTION -> return OUT_OF_STORAGE
                    // A null message never matches. Lowercasing the message lets the lowercase
                    // markers match regardless of case.
                    current.message?.lowercase()?.let { message ->
                        STORAGE_FULL_MARKERS.any { message.contains(it) }
                    } == true -> return OUT_OF_STORAGE
                }
                current = current.cause
            }
            return OTHER
        }

        private const val SQLITE_FULL_EXCEPTION = "android.database.sqlite.SQLiteFullException"

        /**
         * Keep entries lowercase, because they are compared against the lowercased message.
         */
        private val STORAGE_FULL_MARKERS = listOf(
            "no space left on device",
            "enospc",
            "database or disk is full",
            "disk full",
            "sqlite_full",
        )
    }
}

/**
 * Fuehrt [block] aus und liefert wie [runCatching] ein [Result] — faengt aber
 * (anders als [runCatching]) keine [CancellationException]: sie muss zum
 * Koroutinengeruest weitergereicht werden. Nur [Exception]s werden gefangen,
 * [Error]s laufen weiter.
 */
fun <T> runCatchingCancellable(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    // Rethrown so that cancellation reaches the coroutine machinery. This clause must stay before
    // the Exception clause, which would otherwise catch it.
    throw e
} catch (e: Exception) {
    Result.failure(e)
}
