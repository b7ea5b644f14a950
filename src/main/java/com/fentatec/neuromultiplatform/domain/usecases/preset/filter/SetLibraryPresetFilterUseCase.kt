/*
 * Hands a new library preset filter to the filter repository, the same repository that
 * GetLibraryPresetFilterUseCase reads the library filter from.
 */
package com.fentatec.neuromultiplatform.domain.usecases.preset.filter

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PresetFilter
import com.fentatec.neuromultiplatform.domain.interfaces.FilterRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SetLibraryPresetFilterUseCase : KoinComponent{
    private val filterRepo: FilterRepo = get()

    @NativeCoroutines
    fun execute(presetFilter: PresetFilter) {
        // The function returns Unit, so this return passes along only the repository call's Unit
        // result.
        return filterRepo.setLibraryPresetFilter(presetFilter)
    }
}
