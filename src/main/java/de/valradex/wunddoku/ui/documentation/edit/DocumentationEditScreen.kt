/*
 * Shows one wound documentation from the view model's uiState and forwards every edit and action
 * back to that view model. The screen covers check items, photos, signatures, PDF export and
 * sharing. Results that arrive as state, such as an exported PDF, image files or a PDF to share,
 * are handled by LaunchedEffect blocks keyed on those values. The image and PDF shares are then
 * reported back with the handled callbacks. Camera capture writes to a cache file whose path
 * survives recreation; the captured image is handed over as a FileProvider Uri. Items with an
 * input spec keep several field values encoded in their free text, and bitmaps load lazily through
 * suspend loaders inside produceState.
 */
package de.valradex.wunddoku.ui.documentation.edit

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.valradex.wunddoku.R
import de.valradex.wunddoku.domain.model.CheckItem
import de.valradex.wunddoku.domain.model.DocumentationBlock
import de.valradex.wunddoku.domain.model.InputFieldDef
import de.valradex.wunddoku.domain.model.InputSpec
import de.valradex.wunddoku.domain.model.InputSpecCodec
import de.valradex.wunddoku.domain.model.Photo
import de.valradex.wunddoku.domain.model.Signature
import de.valradex.wunddoku.pdf.AndroidPdfImageSharer
import de.valradex.wunddoku.pdf.AndroidPdfOpener
import de.valradex.wunddoku.pdf.AndroidPdfSharer
import de.valradex.wunddoku.pdf.PdfImageShareResult
import de.valradex.wunddoku.pdf.PdfOpenResult
import de.valradex.wunddoku.pdf.PdfShareResult
import de.valradex.wunddoku.pdf.toUserMessage
import de.valradex.wunddoku.ui.documentation.edit.signature.AddSignatureDialog
import java.io.File

/**
 * Dialogs are composed after the Scaffold and only while their uiState flag, id or message is set,
 * so they appear above the list.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentationEditScreen(
    onBack: () -> Unit,
    viewModel: DocumentationEditViewModel = viewModel(factory = DocumentationEditViewModel.factory()),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen does not react to
    // updates while stopped.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on the Context, so the three helpers are rebuilt only when the Context changes, not on
    // every recomposition.
    val pdfOpener = remember(context) { AndroidPdfOpener(context) }
    val pdfSharer = remember(context) { AndroidPdfSharer(context) }
    val imageSharer = remember(context) { AndroidPdfImageSharer(context) }
    // Open and share failures come from the Android helpers, not from the view model, so their
    // message is held here.
    var actionMessage by remember { mutableStateOf<String?>(null) }
    // Plain remember, not saveable: the full-size view closes if the activity is recreated.
    var shownPhoto by remember { mutableStateOf<Photo?>(null) }

    // Every way of leaving the screen (system back, another destination, another app) stops it, so
    // text still waiting for the debounce is written then.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { viewModel.flushPendingChanges() }

    // When the picker is cancelled it returns an empty list. That list is still passed to
    // onPhotosPicked.
    val pickPhotos = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(),
    ) { uris -> viewModel.onPhotosPicked(uris) }
    // The path is saveable because the activity may be recreated while the camera app is in front.
    var cameraFilePath by rememberSaveable { mutableStateOf<String?>(null) }
    // The result is true only when the camera app reports that it wrote the image.
    val takePicture = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { saved ->
        val file = cameraFilePath?.let(::File) ?: return@rememberLauncherForActivityResult
        // Cleared before the handoff, so a later result cannot reuse this file.
        cameraFilePath = null
        if (saved) {
            // The view model gets a content Uri for the captured image plus a callback that
            // deletes the cache file, so the copy can be removed once it is handled.
            viewModel.onCameraPhotoCaptured(context.fileProviderUri(file)) { file.delete() }
        } else {
            // A cancelled capture may leave an empty file behind, which is removed here.
            file.delete()
        }
    }
    // Each capture gets its own file under cacheDir/camera, named with the current time in
    // milliseconds. The path is stored before launching so the result callback can find it.
    val onTakePhoto = {
        val dir = File(context.cacheDir, "camera").apply { mkdirs() }
        val file = File(dir, "foto_${System.currentTimeMillis()}.jpg")
        cameraFilePath = file.path
        try {
            // The camera app receives a FileProvider Uri rather than the path, because it cannot
            // write into this app's cache directly.
            takePicture.launch(context.fileProviderUri(file))
        } catch (_: ActivityNotFoundException) {
            cameraFilePath = null
            file.delete()
            viewModel.onCameraUnavailable()
        }
    }

    // The view model clears the file at the start of the next export, so each export opens once.
    LaunchedEffect(uiState.exportedPdfFile) {
        // Runs again only when the file value changes. A null value, before any export or after it
        // is cleared, does nothing.
        val file = uiState.exportedPdfFile ?: return@LaunchedEffect
        val result = pdfOpener.open(file)
        // Only failures produce a message; a successful open leaves the screen unchanged.
        if (result is PdfOpenResult.Failure) actionMessage = result.toUserMessage()
    }
    LaunchedEffect(uiState.imageFiles) {
        val files = uiState.imageFiles ?: return@LaunchedEffect
        // Shares the whole list of image files in one call.
        val result = imageSharer.share(files)
        if (result is PdfImageShareResult.Failure) actionMessage = result.toUserMessage()
        // Reported on success and on failure alike, so the view model can reset imageFiles either
        // way.
        viewModel.onImageShareHandled()
    }
    LaunchedEffect(uiState.sharePdfFile) {
        val file = uiState.sharePdfFile ?: return@LaunchedEffect
        val result = pdfSharer.share(file)
        if (result is PdfShareResult.Failure) actionMessage = result.toUserMessage()
        // As with images, reported after both outcomes so the share request does not stay pending.
        viewModel.onPdfShareHandled()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(uiState.documentation?.patientSnapshot?.fullName ?: "Dokumentation") },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            viewModel.flushPendingChanges()
                            onBack()
                        },
                    ) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Zurück")
                    }
                },
                actions = {
                    TextButton(onClick = viewModel::exportPdf) { Text("PDF") }
                    IconButton(onClick = viewModel::requestShareFormatChoice) {
                        Icon(Icons.Default.Share, contentDescription = "Teilen")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // One bar stands for both a running export and a running share.
            if (uiState.isExportingPdf || uiState.isSharing) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            val documentation = uiState.documentation
            // Loading wins over everything else. A missing documentation then shows loadError, or
            // blank text when that is null, and only a loaded documentation shows the list.
            when {
                uiState.isLoading -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }
                documentation == null -> Text(
                    text = uiState.loadError.orEmpty(),
                    modifier = Modifier.padding(16.dp),
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Example: 3 edited blocks out of 10 fill the progress string with 3 and 10.
                    item {
                        Text(
                            stringResource(
                                R.string.documentation_edit_progress,
                                uiState.editedBlockCount,
                                uiState.blockCount,
                            ),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Keyed by blockStateId so rows keep their identity across updates. Only the
                    // block whose id equals expandedBlockId is open, so at most one shows its
                    // items.
                    items(documentation.blocks, key = { it.blockStateId }) { block ->
                        BlockCard(
                            block = block,
                            expanded = uiState.expandedBlockId == block.blockStateId,
                            onToggle = { viewModel.toggleBlockExpanded(block.blockStateId) },
                            onCheckedChanged = viewModel::onCheckedChanged,
                            onFreeTextChanged = viewModel::onFreeTextChanged,
                        )
                    }
                    item {
                        PhotosSection(
                            photos = documentation.photos,
                            importing = uiState.isImportingPhotos,
                            loadThumbnail = viewModel::loadPhotoThumbnail,
                            onAddPhotos = {
                                pickPhotos.launch(
                                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                                )
                            },
                            onTakePhoto = onTakePhoto,
                            onShowPhoto = { shownPhoto = it },
                            onDeletePhoto = { viewModel.requestDeletePhoto(it.id) },
                        )
                    }
                    item {
                        SignaturesSection(
                            signatures = documentation.signatures,
                            loadSignature = viewModel::loadSignatureBitmap,
                            onAddSignature = viewModel::requestAddSignature,
                            onDeleteSignature = { viewModel.requestDeleteSignature(it.id) },
                        )
                    }
                }
            }
        }
    }

    // The display's width and height in pixels go to loadPhotoFullSize, which can use them as the
    // target size for the full-size image.
    shownPhoto?.let { photo ->
        val metrics = context.resources.displayMetrics
        // Tapping outside the dialog or on the image itself closes the view.
        Dialog(onDismissRequest = { shownPhoto = null }) {
            LoadedBitmap(
                key = photo.id,
                load = {
                    viewModel.loadPhotoFullSize(
                        photo.documentationId,
                        photo.fileName,
                        metrics.widthPixels,
                        metrics.heightPixels,
                    )
                },
                contentDescription = "Foto",
                failedText = stringResource(R.string.documentation_edit_photo_load_failed),
                modifier = Modifier.fillMaxWidth().clickable { shownPhoto = null },
                contentScale = ContentScale.Fit,
            )
        }
    }

    // Deletion waits for confirmation. The id sits in uiState until confirmDeletePhoto or
    // dismissDeletePhoto is called.
    if (uiState.pendingDeletePhotoId != null) {
        ConfirmDialog(
            title = stringResource(R.string.documentation_edit_delete_photo_confirm_title),
            text = stringResource(R.string.documentation_edit_delete_photo_confirm_text),
            onConfirm = viewModel::confirmDeletePhoto,
            onDismiss = viewModel::dismissDeletePhoto,
        )
    }
    // Same confirmation step as for photos, driven by pendingDeleteSignatureId.
    if (uiState.pendingDeleteSignatureId != null) {
        ConfirmDialog(
            title = stringResource(R.string.documentation_edit_delete_signature_confirm_title),
            text = stringResource(R.string.documentation_edit_delete_signature_confirm_text),
            onConfirm = viewModel::confirmDeleteSignature,
            onDismiss = viewModel::dismissDeleteSignature,
        )
    }
    if (uiState.showAddSignature) {
        // The dialog receives the view model's lookups as callbacks, so it can preselect a default
        // carer, search carers by name and preview a carer's stored signature.
        AddSignatureDialog(
            onDismiss = viewModel::dismissAddSignature,
            onSave = viewModel::saveSignature,
            loadDefaultWoundCarer = viewModel::getDefaultWoundCarer,
            searchWoundCarers = viewModel::searchWoundCarers,
            loadWoundCarerSignatureBitmap = { woundCarerId, fileName ->
                fileName?.let { viewModel.loadWoundCarerSignatureBitmap(woundCarerId, it) }
            },
        )
    }
    if (uiState.showShareFormatDialog) {
        Dialog(onDismissRequest = viewModel::dismissShareFormatDialog) {
            Surface(shape = RoundedCornerShape(16.dp)) {
                // The trailing () invokes what ShareFormatDialogContent returns, inside the
                // rounded Surface.
                ShareFormatDialogContent(
                    onDismiss = viewModel::dismissShareFormatDialog,
                    onChooseImages = viewModel::shareAsImages,
                    onChoosePdf = viewModel::shareAsPdf,
                )()
            }
        }
    }

    // Composed after the add-signature dialog, so its error shows on top while that dialog stays
    // open.
    uiState.signatureError?.let { MessageDialog(it, viewModel::dismissSignatureError) }
    // Each message has its own dialog and its own dismiss callback. If several are set at once,
    // each one composed later sits on top.
    uiState.photoImportError?.let { MessageDialog(it, viewModel::dismissPhotoImportError) }
    uiState.exportMessage?.let { MessageDialog(it, viewModel::dismissPdfExportMessage) }
    uiState.shareError?.let { MessageDialog(it, viewModel::dismissShareMessage) }
    uiState.saveError?.let { MessageDialog(it, viewModel::dismissSaveError) }
    // This message lives only in this composable, so dismissing it just clears the local state.
    actionMessage?.let { MessageDialog(it) { actionMessage = null } }
}

/**
 * A card whose header row toggles the block open and shut; its check items are composed only while
 * the block is expanded.
 */
@Composable
private fun BlockCard(
    block: DocumentationBlock,
    expanded: Boolean,
    onToggle: () -> Unit,
    onCheckedChanged: (String, Boolean) -> Unit,
    onFreeTextChanged: (String, String) -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(block.title, style = MaterialTheme.typography.titleMedium)
                // The edited label appears only for blocks that report isEdited.
                if (block.isEdited) {
                    Text(
                        stringResource(R.string.documentation_edit_block_edited),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            Icon(
                if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = null,
            )
        }
        // Collapsed blocks compose no item rows at all.
        if (expanded) {
            Column(modifier = Modifier.fillMaxWidth().padding(start = 8.dp, end = 16.dp, bottom = 16.dp)) {
                block.items.forEach { item ->
                    CheckItemRow(item, onCheckedChanged, onFreeTextChanged)
                }
            }
        }
    }
}

/**
 * Picks one of three layouts for a check item: plain text for a static hint, input fields for an
 * item with a decodable spec, or a checkbox with optional free text.
 */
@Composable
private fun CheckItemRow(
    item: CheckItem,
    onCheckedChanged: (String, Boolean) -> Unit,
    onFreeTextChanged: (String, String) -> Unit,
) {
    // Decoding is remembered per spec string. A null result sends the item to the plain checkbox
    // branch.
    val spec = remember(item.inputSpec) { InputSpecCodec.decode(item.inputSpec) }
    when {
        // Static hints are checked first, so a hint never shows a checkbox or input fields.
        item.isStaticHint -> Text(
            item.label,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(8.dp),
        )
        spec != null -> InputSpecItem(item, spec, onCheckedChanged, onFreeTextChanged)
        else -> {
            CheckRow(item, onCheckedChanged)
            // The free text field is shown whether or not the item is checked.
            if (item.isFreeText) {
                OutlinedTextField(
                    value = item.freeTextValue,
                    onValueChange = { onFreeTextChanged(item.checkItemStateId, it) },
                    label = { Text(stringResource(R.string.documentation_edit_free_text_label)) },
                    modifier = Modifier.fillMaxWidth().padding(start = 48.dp),
                )
            }
        }
    }
}

/**
 * The whole row toggles as one control. Accessibility services report it as a single checkbox.
 */
@Composable
private fun CheckRow(item: CheckItem, onCheckedChanged: (String, Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = item.checked,
                role = Role.Checkbox,
                onValueChange = { onCheckedChanged(item.checkItemStateId, it) },
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onCheckedChange is null, so clicks reach the row's toggleable and the checkbox only
        // displays the state.
        Checkbox(checked = item.checked, onCheckedChange = null, modifier = Modifier.padding(12.dp))
        Text(item.label, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * The values are stored encoded as the item's free text. Without an own checkbox the item counts
 * as checked exactly while a value is entered, because the PDF only prints checked items.
 */
@Composable
private fun InputSpecItem(
    item: CheckItem,
    spec: InputSpec,
    onCheckedChanged: (String, Boolean) -> Unit,
    onFreeTextChanged: (String, String) -> Unit,
) {
    // Decoded on every recomposition from freeTextValue, giving one value per entry in
    // spec.fields, in the same order.
    val values = spec.decodeValues(item.freeTextValue)
    // Replaces the value at one index in a copy of the list, re-encodes all values and sends the
    // result as the item's new free text.
    val onValueChanged = { index: Int, value: String ->
        val encoded = spec.encodeValues(values.toMutableList().also { it[index] = value })
        onFreeTextChanged(item.checkItemStateId, encoded)
        val hasValue = spec.hasAnyValue(encoded)
        if (!spec.isSentenceEnd && hasValue != item.checked) {
            onCheckedChanged(item.checkItemStateId, hasValue)
        }
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        // Sentence-end items show a checkbox row; the others show their label as plain text.
        if (spec.isSentenceEnd) {
            CheckRow(item, onCheckedChanged)
        } else {
            Text(
                item.label,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(8.dp),
            )
        }
        // Each field is indented under the label and receives its own value by index.
        spec.fields.forEachIndexed { index, field ->
            val fieldModifier = Modifier.fillMaxWidth().padding(start = 48.dp, bottom = 4.dp)
            when (field) {
                is InputFieldDef.Choice -> ChoiceField(
                    field = field,
                    value = values[index],
                    onValueChange = { onValueChanged(index, it) },
                    modifier = fieldModifier,
                )
                is InputFieldDef.Number -> OutlinedTextField(
                    value = values[index],
                    onValueChange = { raw ->
                        field.filter(raw)?.let { onValueChanged(index, it) }
                    },
                    label = { Text(field.label) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (field.allowsDecimal) KeyboardType.Decimal else KeyboardType.Number,
                    ),
                    modifier = fieldModifier,
                )
            }
        }
    }
}

/**
 * Keeps digits and, where decimals are allowed, one separator. Returns null (the edit is refused)
 * when the text would exceed maxDigits digits.
 */
private fun InputFieldDef.Number.filter(raw: String): String? {
    // Makes sure only the first ',' or '.' survives and any later separator is dropped. Example
    // with decimals allowed: "1,2.5" becomes "1,25".
    var separatorSeen = false
    val kept = raw.filter { char ->
        when {
            // Example: "12a34" keeps the four digits and becomes "1234"; with maxDigits 3 that
            // result is refused.
            char.isDigit() -> true
            allowsDecimal && (char == ',' || char == '.') && !separatorSeen -> {
                separatorSeen = true
                true
            }
            else -> false
        }
    }
    // Only digits count toward maxDigits, not the separator. Example with maxDigits 3: "1,25" has
    // three digits and is kept.
    return kept.takeIf { text -> text.count { it.isDigit() } <= maxDigits }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ChoiceField(
    field: InputFieldDef.Choice,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Open state is local to this field; selecting an entry or dismissing the menu closes it.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier,
    ) {
        // Read-only and anchored with PrimaryNotEditable, so tapping opens the menu instead of the
        // keyboard.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text(field.label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        // The empty entry appears as "–" but sends "", which InputSpecItem then treats as no value
        // for this field.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // An empty entry first, so a chosen value can be taken back.
            (listOf("") + field.options).forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.ifEmpty { "–" }) },
                    onClick = {
                        onValueChange(option)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * A header with gallery and camera buttons, a progress bar while an import runs, then either an
 * empty-state text or a horizontal row of thumbnails.
 */
@Composable
private fun PhotosSection(
    photos: List<Photo>,
    importing: Boolean,
    loadThumbnail: suspend (String, String) -> Bitmap?,
    onAddPhotos: () -> Unit,
    onTakePhoto: () -> Unit,
    onShowPhoto: (Photo) -> Unit,
    onDeletePhoto: (Photo) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
        Text(
            stringResource(R.string.documentation_edit_photos_title),
            style = MaterialTheme.typography.titleMedium,
        )
        Row {
            // Opens the system photo picker through the launcher held by the screen.
            TextButton(onClick = onAddPhotos) {
                Text(stringResource(R.string.documentation_edit_add_photos))
            }
            TextButton(onClick = onTakePhoto) { Text("Kamera") }
        }
        if (importing) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        if (photos.isEmpty()) {
            Text(stringResource(R.string.documentation_edit_no_photos))
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Keyed by photo id so thumbnails keep their loaded state when the list changes.
                items(photos, key = { it.id }) { photo ->
                    Box {
                        // Square 96 dp thumbnail, cropped to fill. Tapping it opens the full-size
                        // dialog.
                        LoadedBitmap(
                            key = photo.id,
                            load = { loadThumbnail(photo.documentationId, photo.fileName) },
                            contentDescription = "Foto",
                            failedText = stringResource(R.string.documentation_edit_photo_load_failed),
                            modifier = Modifier.size(96.dp).clickable { onShowPhoto(photo) },
                            contentScale = ContentScale.Crop,
                        )
                        // Overlaid at the top end of the thumbnail. It only asks for confirmation
                        // and does not delete directly.
                        IconButton(
                            onClick = { onDeletePhoto(photo) },
                            modifier = Modifier.align(Alignment.TopEnd),
                        ) {
                            Icon(Icons.Default.Delete, contentDescription = "Foto löschen")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lists signatures as an image, the signer's name and a delete button. The add button always stays
 * at the end, even when the list is empty.
 */
@Composable
private fun SignaturesSection(
    signatures: List<Signature>,
    loadSignature: suspend (String, String) -> Bitmap?,
    onAddSignature: () -> Unit,
    onDeleteSignature: (Signature) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
        Text(
            stringResource(R.string.documentation_edit_signatures_title),
            style = MaterialTheme.typography.titleMedium,
        )
        if (signatures.isEmpty()) {
            Text(stringResource(R.string.documentation_edit_no_signatures))
        }
        // A plain loop rather than a lazy list, because the section itself is a single item of the
        // outer LazyColumn.
        signatures.forEach { signature ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // failedText is empty, so a signature that fails to load leaves a blank space next
                // to the name.
                LoadedBitmap(
                    key = signature.id,
                    load = { loadSignature(signature.documentationId, signature.fileName) },
                    contentDescription = "Unterschrift",
                    failedText = "",
                    modifier = Modifier.height(64.dp).weight(1f),
                    contentScale = ContentScale.Fit,
                )
                // Image and name split the row width equally through their weights.
                Text(signature.signerName, modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
                IconButton(onClick = { onDeleteSignature(signature) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Unterschrift löschen")
                }
            }
        }
        TextButton(onClick = onAddSignature) {
            Text(stringResource(R.string.documentation_edit_add_signature))
        }
    }
}

/**
 * Shows the bitmap once [load] returns it; nothing while loading, and [failedText] when it returns
 * null.
 */
@Composable
private fun LoadedBitmap(
    key: String,
    load: suspend () -> Bitmap?,
    contentDescription: String,
    failedText: String,
    modifier: Modifier,
    contentScale: ContentScale,
) {
    // The outer null means still loading, the inner null a failed load.
    val result by produceState<Result<Bitmap?>?>(initialValue = null, key) {
        // Restarts only when key changes. A new load lambda for the same key does not reload the
        // image.
        value = Result.success(load())
    }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // Until load returns, the Box stays empty while keeping its modifier's size.
        val loaded = result ?: return@Box
        // Only success is ever wrapped, so getOrNull simply yields the loaded bitmap or null.
        val bitmap = loaded.getOrNull()
        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = contentDescription,
                contentScale = contentScale,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Text(failedText, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun ConfirmDialog(title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Tapping outside counts as cancel and calls onDismiss, just like the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.action_confirm)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
        title = { Text(title) },
        text = { Text(text) },
    )
}

@Composable
private fun MessageDialog(message: String, onDismiss: () -> Unit) {
    // The OK button and tapping outside both call onDismiss, so every way of closing clears the
    // message.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("OK") } },
        text = { Text(message) },
    )
}

/** The authority is the FileProvider registered under the app's package name. */
private fun Context.fileProviderUri(file: File): Uri =
    FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
