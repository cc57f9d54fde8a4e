/*
 * Creates the app-wide AppContainer once per process, then starts a background deletion of stale
 * exported files.
 */
package de.valradex.wunddoku

import android.app.Application
import de.valradex.wunddoku.di.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class WunddokuApplication : Application() {

    lateinit var container: AppContainer
        private set

    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Must be assigned before the launch below, because the coroutine reads container, and a
        // lateinit read before assignment throws.
        container = AppContainer(this)
        // Delete stale exported files in the background.
        applicationScope.launch {
            container.exportedFilesCleaner.deleteStaleFiles()
        }
    }
}
