/*
 * Builds the body of the signature dialog from state and callbacks passed in by the caller, so
 * every edit goes back up through an on…Change callback and returns as new parameters. Tapping a
 * suggested wound carer fills in the name and loads that carer's stored signature in the
 * background. While a preview bitmap is present it replaces the drawing pad; "redraw" clears it
 * and brings the pad back with any earlier strokes. Saving hands over the trimmed name and either
 * the preview bitmap or a bitmap rendered from the drawn strokes and the pad's last measured size.
 */
package de.valradex.wunddoku.ui.documentation.edit.signature

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import de.valradex.wunddoku.R
import de.valradex.wunddoku.domain.model.WoundCarer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The pad and the preview share the saved bitmap's shape, so strokes are not stretched. */
private const val SIGNATURE_ASPECT_RATIO = SIGNATURE_LOGICAL_WIDTH.toFloat() / SIGNATURE_LOGICAL_HEIGHT

/** Stateless body of [AddSignatureDialog]; all state lives in the dialog. */
@Composable
fun AddSignatureDialogContent(
    scope: CoroutineScope,
    loadWoundCarerSignatureBitmap: suspend (woundCarerId: String, signatureFileName: String?) -> Bitmap?,
    signerName: String,
    onSignerNameChange: (String) -> Unit,
    suggestions: List<WoundCarer>,
    previewOwnerName: String?,
    onPreviewOwnerNameChange: (String?) -> Unit,
    previewBitmap: Bitmap?,
    onPreviewBitmapChange: (Bitmap?) -> Unit,
    strokes: List<List<Offset>>,
    onStrokesChange: (List<List<Offset>>) -> Unit,
    canvasSize: Size,
    onCanvasSizeChange: (Size) -> Unit,
    onDismiss: () -> Unit,
    onSave: (signerName: String, signatureBitmap: Bitmap) -> Unit,
    canSave: Boolean,
) {
    // The column scrolls so the buttons stay reachable when the pad and suggestions are taller
    // than the dialog.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(stringResource(R.string.signature_dialog_title), style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            value = signerName,
            onValueChange = onSignerNameChange,
            label = { Text(stringResource(R.string.signature_dialog_name_label)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Each suggestion gets its own click handler that captures its carer, so a tap always
        // loads the signature of the row that was tapped.
        suggestions.forEach { carer ->
            WoundCarerSuggestion(
                carer = carer,
                onClick = {
                    // Owner and name are set together, so the dialog's name effect keeps the
                    // preview that the load below brings.
                    onSignerNameChange(carer.name)
                    onPreviewOwnerNameChange(carer.name)
                    scope.launch {
                        // The load runs in the caller's scope, so it can finish after
                        // recomposition; a null result sets the preview to null, which leaves the
                        // drawing pad on screen.
                        onPreviewBitmapChange(loadWoundCarerSignatureBitmap(carer.id, carer.signatureFileName))
                    }
                },
            )
        }
        // A preview wins over strokes: strokes stay in state while the preview shows and reappear
        // if the user chooses redraw.
        if (previewBitmap != null) {
            SignaturePreview(
                bitmap = previewBitmap,
                onRedraw = {
                    onPreviewBitmapChange(null)
                    onPreviewOwnerNameChange(null)
                },
            )
        } else {
            // Only this branch reports canvas sizes, so canvasSize holds the last size measured
            // while the pad was shown.
            SignatureDrawing(
                strokes = strokes,
                onStrokesChange = onStrokesChange,
                onCanvasSizeChange = onCanvasSizeChange,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, alignment = Alignment.End),
        ) {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.action_cancel))
            }
            // With a preview the bitmap is saved unchanged and any strokes are ignored; otherwise
            // the strokes are rendered with canvasSize. The name is trimmed first, so "  Ann " is
            // saved as "Ann".
            Button(
                onClick = {
                    onSave(signerName.trim(), previewBitmap ?: renderSignatureBitmap(strokes, canvasSize))
                },
                enabled = canSave,
            ) {
                Text(stringResource(R.string.signature_dialog_save))
            }
        }
    }
}

@Composable
private fun WoundCarerSuggestion(carer: WoundCarer, onClick: () -> Unit) {
    Text(
        carer.name,
        style = MaterialTheme.typography.bodyLarge,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(8.dp),
    )
}

@Composable
private fun SignaturePreview(bitmap: Bitmap, onRedraw: () -> Unit) {
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = "Unterschrift",
        modifier = Modifier.fillMaxWidth().aspectRatio(SIGNATURE_ASPECT_RATIO),
    )
    TextButton(onClick = onRedraw) {
        Text(stringResource(R.string.signature_dialog_redraw))
    }
}

@Composable
private fun SignatureDrawing(
    strokes: List<List<Offset>>,
    onStrokesChange: (List<List<Offset>>) -> Unit,
    onCanvasSizeChange: (Size) -> Unit,
) {
    // Using the same aspect ratio as the preview keeps pad and saved image the same shape, and
    // onSizeChanged runs again on every size change, e.g. after rotation.
    SignaturePad(
        strokes = strokes,
        onStrokesChanged = onStrokesChange,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(SIGNATURE_ASPECT_RATIO)
            .onSizeChanged { onCanvasSizeChange(it.toSize()) },
    )
    Text(
        stringResource(R.string.signature_dialog_single_stroke_hint),
        style = MaterialTheme.typography.bodySmall,
    )
    // Reset clears only the strokes; the measured canvas size is kept.
    TextButton(onClick = { onStrokesChange(emptyList()) }) {
        Text(stringResource(R.string.signature_dialog_reset))
    }
}
