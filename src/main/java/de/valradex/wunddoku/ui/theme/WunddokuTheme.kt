package de.valradex.wunddoku.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** The app's theme: material3's default colors, typography and shapes. */
@Composable
fun WunddokuTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
