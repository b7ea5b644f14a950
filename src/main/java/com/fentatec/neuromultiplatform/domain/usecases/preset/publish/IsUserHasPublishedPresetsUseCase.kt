/*
 * Reports whether the repository resolved through Koin returns any published presets, reducing its
 * Result to a plain Boolean for callers.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class IsUserHasPublishedPresetsUseCase: KoinComponent {
    private val publishedPresetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    suspend fun execute(): Boolean {
        // Errors yield false, as does a successful empty list; only a list holding at least one
        // preset yields true.
        return when (val res = publishedPresetRepo.getPublishedPresets()!!) {
            is Result.Success -> {
                res.value!!.isEmpty().not()
            }
            is Result.Error -> false
        }
    }
}
