/*
 * Starts a sync of the current user's published presets through the published preset repository.
 * It takes no arguments and returns nothing to its caller.
 */
package com.fentatec.neuromultiplatform.domain.usecases.library

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SyncCurrentUserPublishedPresetsUseCase: KoinComponent {
    private val publishedPresetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    suspend fun execute() {
        publishedPresetRepo.syncCurrentUserPublishedPresets()
    }
}
