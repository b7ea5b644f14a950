/*
 * Decides whether the clip banner should show by fetching published presets from a Koin-resolved
 * repository and checking whether any of them has a default clip.
 */
package com.fentatec.neuromultiplatform.domain.usecases.community

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetShowClipBannerInfoUseCase : KoinComponent {
    private val publishedPresetRepo: PublishedPresetRepo = get()

    // True when any published preset has a default clip; false on error.
    @NativeCoroutines
    suspend fun execute(): Boolean {
        // A null result, or a null value inside Success, throws NullPointerException instead of
        // returning false.
        return when (val result = publishedPresetRepo.getPublishedPresets()!!) {
            is Result.Success -> result.value!!.any { it.defaultClipId != null }
            is Result.Error -> false
        }
    }
}
