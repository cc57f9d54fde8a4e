/*
 * Collects a signer name and a signature in a dialog, first prefilling the name and a stored
 * signature bitmap from the default wound carer if one loads. Once the typed name differs from
 * that carer's name, the preview is dropped and carers matching the name are searched as
 * suggestions. All state lives here and is handed to AddSignatureDialogContent with a setter for
 * each value, along with the coroutine scope and bitmap loader.
 */
package de.valradex.wunddoku.ui.documentation.edit.signature

import android.graphics.Bitmap
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import de.valradex.wunddoku.domain.model.WoundCarer

/** Hosts signature capture with optional autofill from the default wound carer's signature. */
@Composable
fun AddSignatureDialog(
    onDismiss: () -> Unit,
    onSave: (signerName: String, signatureBitmap: Bitmap) -> Unit,
    loadDefaultWoundCarer: suspend () -> WoundCarer?,
    searchWoundCarers: suspend (String) -> List<WoundCarer>,
    loadWoundCarerSignatureBitmap: suspend (woundCarerId: String, signatureFileName: String?) -> Bitmap?,
) {
    var signerName by remember { mutableStateOf("") }
    // Each inner list holds the points of one drawn stroke.
    var strokes by remember { mutableStateOf(listOf<List<Offset>>()) }
    var canvasSize by remember { mutableStateOf(Size.Zero) }
    var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // Name the preview bitmap was loaded for; null means no preview is tied to the current name.
    var previewOwnerName by remember { mutableStateOf<String?>(null) }
    var suggestions by remember { mutableStateOf(listOf<WoundCarer>()) }
    val scope = rememberCoroutineScope()

    // Runs once; with no default carer, the name and preview stay empty. Setting signerName here
    // restarts the effect below with a matching owner, so suggestions are cleared instead of
    // searched.
    LaunchedEffect(Unit) {
        loadDefaultWoundCarer()?.let { carer ->
            signerName = carer.name
            previewOwnerName = carer.name
            previewBitmap = loadWoundCarerSignatureBitmap(carer.id, carer.signatureFileName)
        }
    }

    // Restarts on each name change, cancelling any search still running. Example: preview owner
    // "Anna", typed "Ann" clears the preview and searches "Ann".
    LaunchedEffect(signerName) {
        // Drop the preloaded signature once the typed name no longer matches its owner.
        if (previewOwnerName != null && signerName != previewOwnerName) {
            previewBitmap = null
            previewOwnerName = null
        }
        suggestions = if (previewOwnerName == signerName) emptyList() else searchWoundCarers(signerName)
    }

    // A blank name such as "  " blocks saving even with strokes drawn.
    val canSave = signerName.trim().isNotEmpty() && (previewBitmap != null || strokes.isNotEmpty())
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            AddSignatureDialogContent(
                scope = scope,
                loadWoundCarerSignatureBitmap = loadWoundCarerSignatureBitmap,
                signerName = signerName,
                onSignerNameChange = { signerName = it },
                suggestions = suggestions,
                previewOwnerName = previewOwnerName,
                onPreviewOwnerNameChange = { previewOwnerName = it },
                previewBitmap = previewBitmap,
                onPreviewBitmapChange = { previewBitmap = it },
                strokes = strokes,
                onStrokesChange = { strokes = it },
                canvasSize = canvasSize,
                onCanvasSizeChange = { canvasSize = it },
                onDismiss = onDismiss,
                onSave = onSave,
                canSave = canSave,
            )
        }
    }
}
