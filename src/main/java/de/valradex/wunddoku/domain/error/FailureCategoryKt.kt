@file:JvmName("FailureCategoryKt")

package de.valradex.wunddoku.domain.error

import java.util.concurrent.CancellationException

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
