/*
 * Captures a handwritten signature as lists of touch points and turns it into a fixed-size image.
 * SignaturePad draws the caller's strokes plus the one under the finger on a white Compose canvas,
 * and reports a finished drag through its callback, so strokes stay visible only if the caller
 * passes them back in. renderSignatureBitmap later rescales the same point lists from the
 * on-screen canvas size onto a 1000 by 400 bitmap using Android's native canvas. Both drawers skip
 * strokes with fewer than two points.
 */
package de.valradex.wunddoku.ui.documentation.edit.signature

import android.graphics.Bitmap
import android.graphics.Canvas as AndroidCanvas
import android.graphics.Color as AndroidColor
import android.graphics.Paint
import android.graphics.Path as AndroidPath
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput

/**
 * State-less drawing area. The caller owns the stroke list; this just renders white canvas
 * + the user's strokes in black with round caps and accepts new strokes via drag.
 */
@Composable
fun SignaturePad(
    strokes: List<List<Offset>>,
    onStrokesChanged: (List<List<Offset>>) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Stroke currently being drawn; cleared once the drag ends or is cancelled.
    var pendingStroke by remember { mutableStateOf<List<Offset>>(emptyList()) }

    // onDragStart seeds pendingStroke with the touch-down point and each onDrag appends one
    // position, so a drag that never moves stays at one point and is discarded at the end.
    val pointerHandler = remember(onStrokesChanged) {
        PointerInputEventHandler {
            detectDragGestures(
                onDragStart = { offset ->
                    pendingStroke = listOf(offset)
                },
                onDragEnd = {
                    if (pendingStroke.size > 1) {
                        onStrokesChanged(listOf(pendingStroke))
                    }
                    pendingStroke = emptyList()
                },
                onDragCancel = {
                    pendingStroke = emptyList()
                },
                onDrag = { change, _ ->
                    change.consume()
                    pendingStroke = pendingStroke + change.position
                },
            )
        }
    }

    // The lambda is rebuilt only when strokes changes, but it reads pendingStroke during drawing,
    // so the stroke in progress still redraws as it grows.
    val onDraw: DrawScope.() -> Unit = remember(strokes) {
        {
            for (stroke in strokes) drawSignatureStroke(stroke)
            if (pendingStroke.size > 1) drawSignatureStroke(pendingStroke)
        }
    }

    Canvas(
        modifier = modifier
            .background(Color.White)
            .pointerInput(Unit, pointerHandler),
        onDraw = onDraw,
    )
}

private fun DrawScope.drawSignatureStroke(points: List<Offset>) {
    // A single point gives no visible path, so at least two are needed.
    if (points.size < 2) return
    val path = Path().apply {
        moveTo(points.first().x, points.first().y)
        for (i in 1 until points.size) lineTo(points[i].x, points[i].y)
    }
    drawPath(
        path = path,
        color = Color.Black,
        style = Stroke(
            width = SIGNATURE_UI_STROKE_WIDTH_PX,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        ),
    )
}

/**
 * Render [strokes] (given in [canvasSize] UI coordinates) to a fixed-size bitmap
 * ([SIGNATURE_LOGICAL_WIDTH]x[SIGNATURE_LOGICAL_HEIGHT]). Coordinates are scaled from
 * the UI canvas to the logical bitmap.
 */
fun renderSignatureBitmap(
    strokes: List<List<Offset>>,
    canvasSize: Size,
): Bitmap {
    val out = Bitmap.createBitmap(
        SIGNATURE_LOGICAL_WIDTH,
        SIGNATURE_LOGICAL_HEIGHT,
        Bitmap.Config.ARGB_8888,
    )
    val canvas = AndroidCanvas(out)
    canvas.drawColor(AndroidColor.WHITE)

    // A zero or negative size would make the scales below infinite or negative, so the blank white
    // bitmap is returned instead.
    if (canvasSize.width <= 0f || canvasSize.height <= 0f) return out

    // Each axis scales on its own, so the aspect ratio is not kept. A 500 by 400 canvas gives
    // scaleX 2 and scaleY 1, which maps the point (250, 200) to (500, 200).
    val scaleX = SIGNATURE_LOGICAL_WIDTH / canvasSize.width
    val scaleY = SIGNATURE_LOGICAL_HEIGHT / canvasSize.height

    val paint = Paint().apply {
        isAntiAlias = true
        color = AndroidColor.BLACK
        style = Paint.Style.STROKE
        // The width is not multiplied by the scale, so lines are 6 bitmap pixels thick whatever
        // the screen size.
        strokeWidth = SIGNATURE_LOGICAL_STROKE_WIDTH
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    for (stroke in strokes) {
        if (stroke.size < 2) continue
        val path = AndroidPath().apply {
            moveTo(stroke.first().x * scaleX, stroke.first().y * scaleY)
            for (i in 1 until stroke.size) {
                lineTo(stroke[i].x * scaleX, stroke[i].y * scaleY)
            }
        }
        canvas.drawPath(path, paint)
    }
    return out
}

const val SIGNATURE_LOGICAL_WIDTH = 1000
const val SIGNATURE_LOGICAL_HEIGHT = 400
private const val SIGNATURE_LOGICAL_STROKE_WIDTH = 6f
/**
 * On-screen stroke width in canvas pixels, separate from the bitmap's stroke width.
 */
private const val SIGNATURE_UI_STROKE_WIDTH_PX = 5f
