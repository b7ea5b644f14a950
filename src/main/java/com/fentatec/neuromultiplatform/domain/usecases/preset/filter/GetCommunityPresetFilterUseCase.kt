/*
 * Exposes the community preset filter as a flow from the filter repository, either directly for
 * coroutine callers or through callbacks that return a Cancellable.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.filter

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.interfaces.FilterRepo
import com.fentatec.neuromultiplatform.domain.usecases.common.Cancellable
import com.fentatec.neuromultiplatform.domain.usecases.common.collect
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetCommunityPresetFilterUseCase : KoinComponent {
    /**
     * Koin resolves this at construction, so a FilterRepo binding must already exist.
     */
    private val filterRepo: FilterRepo = get()

    @NativeCoroutines
    fun execute(): Flow<PresetFilter> = filterRepo.communityPresetFilter

    /**
     * This wraps the same flow as the overload above, so both forms see the same filters.
     */
    fun execute(onEach: (PresetFilter) -> Unit, onCompletion: (Throwable?) -> Unit): Cancellable {
        return execute().collect(onEach, onCompletion)
    }
}
