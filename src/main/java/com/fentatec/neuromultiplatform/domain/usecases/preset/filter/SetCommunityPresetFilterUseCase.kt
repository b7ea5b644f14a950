/*
 * Hands a new community preset filter to the filter repository, the same repository that
 * GetCommunityPresetFilterUseCase reads the community filter from.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.filter

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.interfaces.FilterRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetCommunityPresetFilterUseCase : KoinComponent {
    private val filterRepo: FilterRepo = get()

    @NativeCoroutines
    fun execute(presetFilter: PresetFilter) {
        // The function returns Unit, so this return passes along only the repository call's Unit
        // result.
        return filterRepo.setCommunityPresetFilter(presetFilter)
    }
}
