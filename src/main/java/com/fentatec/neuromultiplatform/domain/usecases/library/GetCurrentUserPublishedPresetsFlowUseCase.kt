/*
 * Exposes the repository's flow of the current user's published presets, wrapped in DataState, as
 * a use case whose execute returns that flow unchanged.
 */
package com.fentatec.neuromultiplatform.domain.usecases.library

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Preset
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.interfaces.PublishedPresetRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetCurrentUserPublishedPresetsFlowUseCase: KoinComponent {
    private val publishedPresetRepo: PublishedPresetRepo = get()

    @NativeCoroutines
    fun execute(): Flow<DataState<ImmutableList<Preset>>> {
        // Nothing is collected here, so the caller starts the flow by collecting it.
        return publishedPresetRepo.getCurrentUserPublishedPresetsFlow()
    }
}
