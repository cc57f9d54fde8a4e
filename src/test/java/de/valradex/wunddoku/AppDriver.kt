package de.valradex.wunddoku

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.valradex.wunddoku.data.database.AppDatabase
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/**
 * Drives MainActivity's Compose UI through compose-ui's own public test hooks, as there is no
 * compose ui-test here: every Compose root (activity, dialogs, popups) is collected when created,
 * and its merged semantics tree is read and acted on.
 */
class AppDriver : AutoCloseable {
    private val roots = mutableListOf<ViewRootForTest>()
    val scenario: ActivityScenario<MainActivity>

    init {
        resetComposeDispatcher()
        warmUpBitmapDecoding()
        ViewRootForTest.onViewCreatedCallback = { roots += it }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Frames at a fixed pace, driven by advancing the clock; idling alone can spin forever.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        settle()
    }

    val app: WunddokuApplication get() = ApplicationProvider.getApplicationContext()

    fun nodes(): List<SemanticsNode> = roots.filter { it.view.isAttachedToWindow }
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    fun texts(): List<String> = nodes().flatMap { textsOf(it) }

    fun advance(ms: Long = 16) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Lets frames and the app's background work (Room, IO) run for a moment. */
    fun settle(ms: Long = 400) {
        repeat((ms / 16).toInt()) {
            advance()
            Thread.sleep(2)
        }
    }

    fun waitUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what; shown: ${texts()}" }
            advance()
            Thread.sleep(5)
        }
        settle(100)
    }

    fun has(text: String, substring: Boolean = false) = find(text, substring) != null

    fun waitFor(text: String, substring: Boolean = false): SemanticsNode {
        waitUntil("'$text'") { has(text, substring) }
        return find(text, substring)!!
    }

    fun find(text: String, substring: Boolean = false): SemanticsNode? = nodes().firstOrNull { node ->
        textsOf(node).any { if (substring) it.contains(text) else it == text }
    }

    fun findAll(text: String, substring: Boolean = false): List<SemanticsNode> = nodes().filter { node ->
        textsOf(node).any { if (substring) it.contains(text) else it == text }
    }

    /** Clicks the node showing [text] (text or content description), or its nearest clickable parent. */
    fun click(text: String, substring: Boolean = false, index: Int = 0) {
        waitFor(text, substring)
        click(findAll(text, substring)[index])
    }

    fun click(node: SemanticsNode) {
        var target: SemanticsNode? = node
        while (target != null && target.config.getOrNull(SemanticsActions.OnClick) == null) {
            target = target.parent
        }
        checkNotNull(target) { "Nothing clickable at ${textsOf(node)}" }
        target.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types into the text field labelled [label]. */
    fun type(label: String, value: String) {
        waitUntil("field '$label'") { field(label) != null }
        field(label)!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

    fun field(label: String): SemanticsNode? = nodes().firstOrNull { node ->
        node.config.getOrNull(SemanticsActions.SetText) != null && textsOf(node).any { it == label }
    }

    fun fieldValue(label: String): String? =
        field(label)?.config?.getOrNull(SemanticsProperties.EditableText)?.text

    /**
     * Scrolls the screen's lazy list item by item until [text] shows in full: it composes only what
     * shows (and an unplaced next item). The last list found is the newest screen's, as the one
     * left may still fade out.
     */
    fun scrollTo(text: String) {
        var index = 0
        fun shown() = findAll(text).any { it.size.height > 0 && it.boundsInRoot.height >= it.size.height }
        while (!shown()) {
            val list = nodes().last {
                it.config.getOrNull(SemanticsActions.ScrollToIndex) != null &&
                    it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null
            }
            val range = list.config[SemanticsProperties.VerticalScrollAxisRange]
            if (index > 0 && range.value() >= range.maxValue()) break // at the end
            list.config[SemanticsActions.ScrollToIndex].action!!.invoke(index++)
            settle(100)
        }
        waitFor(text)
    }

    /** Drags one finger through [points], given in the coordinates of the Compose root showing [text]. */
    fun drag(text: String, points: List<Offset>) {
        val root = roots.last { root ->
            root.view.isAttachedToWindow &&
                root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).any { text in textsOf(it) }
        }
        val downTime = SystemClock.uptimeMillis()
        points.forEachIndexed { index, point ->
            val action = when (index) {
                0 -> MotionEvent.ACTION_DOWN
                points.lastIndex -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point.x, point.y, 0)
            root.view.dispatchTouchEvent(event)
            event.recycle()
            advance()
        }
        settle()
    }

    /** Draws the activity's window into a PNG under target/. */
    fun screenshot(name: String): File {
        lateinit var bitmap: Bitmap
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
        }
        val file = File("target/screenshots/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    override fun close() {
        scenario.close()
        ViewRootForTest.onViewCreatedCallback = null
        closeDatabase()
    }

    companion object {
        fun textsOf(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)

        /**
         * compose-ui's static Main dispatcher keeps its "scheduled" flags when Robolectric clears
         * the main looper between tests, and then never dispatches again.
         */
        fun resetComposeDispatcher() {
            val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
            for (flag in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) {
                AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }
                    .setBoolean(dispatcher, false)
            }
            val currentThread = AndroidUiDispatcher::class.java.getDeclaredField("currentThread")
                .apply { isAccessible = true }.get(null) as ThreadLocal<*>
            currentThread.remove()
        }

        /**
         * Robolectric's native graphics fill a JNI class cache when a file is first decoded. Left to
         * the photo thumbnails, decoded on background threads, that aborted the JVM ("JniConstants:
         * Class not found: java/nio/FloatBuffer"); a first decode on the test thread avoids it.
         */
        private fun warmUpBitmapDecoding() {
            val jpeg = File.createTempFile("warm-up", ".jpg")
            jpeg.outputStream().use {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
            }
            BitmapFactory.decodeFile(jpeg.path)
            jpeg.delete()
        }

        /** The database is a process-wide singleton: each test gets a fresh one. */
        fun closeDatabase() {
            val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
            (field.get(null) as AppDatabase?)?.close()
            field.set(null, null)
        }
    }
}
