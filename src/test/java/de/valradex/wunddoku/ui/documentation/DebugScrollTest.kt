package de.valradex.wunddoku.ui.documentation

import androidx.compose.ui.semantics.getAllSemanticsNodes
import de.valradex.wunddoku.AppDriver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugScrollTest {
    @Test
    fun dump() = AppDriver().use { app ->
        app.seedDocumentation("Anna", "Alt")
        app.click("Bearbeiten")
        app.waitFor("0 von 25 Blöcken bearbeitet")
        app.nodes().forEach { n -> System.err.println("NODE ${n.id} ${n.config.map { it.key.name }} ${AppDriver.textsOf(n)}") }
    }
}
