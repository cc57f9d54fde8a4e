/*
 * Runs the whole app in one activity. onCreate turns on edge-to-edge drawing and marks the window
 * secure, then hands the screen to Compose, where WunddokuApp shows the navigation graph.
 */
package de.valradex.wunddoku

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import de.valradex.wunddoku.ui.navigation.WunddokuNavGraph
import de.valradex.wunddoku.ui.theme.WunddokuTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Disable screenshots and screen recording.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContent {
            WunddokuApp()
        }
    }
}

@Composable
fun WunddokuApp() {
    // The theme wraps the navigation graph, so every destination the graph shows uses the same
    // theme.
    WunddokuTheme {
        WunddokuNavGraph()
    }
}
