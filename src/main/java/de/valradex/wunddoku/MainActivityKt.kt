package de.valradex.wunddoku

import androidx.compose.runtime.Composable
import de.valradex.wunddoku.ui.navigation.WunddokuNavGraph
import de.valradex.wunddoku.ui.theme.WunddokuTheme

/**
 * Root composable set by MainActivity; all app screens render inside WunddokuTheme.
 */
@Composable
fun WunddokuApp() {
    WunddokuTheme {
        WunddokuNavGraph()
    }
}
