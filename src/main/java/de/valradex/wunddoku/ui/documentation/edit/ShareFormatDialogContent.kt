/*
 * Renders a choice of share format: a title, a question asking whether to share as JPG images or
 * as a PDF, and a row of three buttons. The class itself is the composable function, so an
 * instance can be passed wherever a `@Composable () -> Unit` slot is expected and is invoked
 * during composition. It keeps no state of its own; each button only forwards to a callback given
 * at construction.
 */
package de.valradex.wunddoku.ui.documentation.edit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The three callbacks are fixed when the object is built and are not changed by rendering.
 */
internal class ShareFormatDialogContent(
    private val onDismiss: () -> Unit,
    private val onChooseImages: () -> Unit,
    private val onChoosePdf: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Teilen als",
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "Als Bilder (JPG) oder als PDF teilen?",
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Arrangement.End packs the buttons against the right edge, so they read cancel,
            // images, PDF from left to right with 8 dp gaps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Cancel only calls onDismiss and picks no format.
                TextButton(
                    onClick = onDismiss,
                    content = { Text("Abbrechen") }
                )
                Spacer(modifier = Modifier.width(8.dp))
                OutlinedButton(
                    onClick = onChooseImages,
                    content = { Text("Bilder") }
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The filled Button gives PDF the most visual weight, above the outlined image
                // option and the plain text cancel button.
                Button(
                    onClick = onChoosePdf,
                    content = { Text("PDF") }
                )
            }
        }
    }
}
