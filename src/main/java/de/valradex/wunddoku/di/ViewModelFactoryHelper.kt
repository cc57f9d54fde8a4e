/*
 * Casts the Application in ViewModel creation extras to WunddokuApplication; throws if absent or
 * of another type.
 */
package de.valradex.wunddoku.di

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import de.valradex.wunddoku.WunddokuApplication

fun CreationExtras.wunddokuApplication(): WunddokuApplication =
    this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as WunddokuApplication
