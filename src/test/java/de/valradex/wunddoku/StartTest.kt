/*
 * Launches the real activity through AppDriver and checks three things: the empty documentation
 * list shows, the window carries FLAG_SECURE, and a screenshot of it can be written to disk.
 */
package de.valradex.wunddoku

import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts as Android starts it and opens on the documentation list. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsOnTheDocumentationList() = AppDriver().use { app ->
        app.waitFor("Dokumentationen")
        app.waitFor("Noch keine Dokumentationen.")
        app.scenario.onActivity { activity ->
            val flags = activity.window.attributes.flags
            // The mask keeps only the secure bit, so other window flags can't change the result.
            assertEquals(WindowManager.LayoutParams.FLAG_SECURE, flags and WindowManager.LayoutParams.FLAG_SECURE)
        }
        assertTrue(app.screenshot("documentation-list").length() > 0)
    }
}
