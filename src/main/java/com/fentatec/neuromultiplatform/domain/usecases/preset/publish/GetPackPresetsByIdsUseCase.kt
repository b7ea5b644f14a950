/*
 * Loads published presets for a list of ids through the injected PublishedPresetRepo and returns
 * them in the order the ids were requested. A repository error is passed on as a new Result.Error
 * with the same error.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.publish

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPackPresetsByIdsUseCase : KoinComponent {

    private val publishedPresetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    suspend fun execute(presetIds: ImmutableList<String>): Result<ImmutableList<Preset>> {
        return when (val result = publishedPresetRepo.getPublishedPresetsByIds(presetIds)!!) {
            is Result.Success -> {
                val presets = result.value!!
                val presetsById = presets.associateBy { it.id }
                // The requested ids are walked, not the repo's list, so the caller's order wins.
                // Ids the repo did not return are skipped, and a repeated id repeats its preset.
                // For example, ids [b, a, c] with repo results [a, b] give [b, a].
                val sortedPresets = presetIds.mapNotNull { presetsById[it] }.toImmutableList()
                Result.Success(sortedPresets)
            }

            is Result.Error -> {
                Result.Error(result.error)
            }
        }
    }
}
