/*
 * Asks the repository for packs suggested from a given pack and returns its flow of data states
 * unchanged, including any null emissions.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetSuggestedPacksUseCase:KoinComponent {
    private val packsRepo: PacksRepo = get()
    /**
     * KMP-NativeCoroutines generates a Swift-friendly wrapper for this flow.
     */
    @NativeCoroutines
    fun execute(pack: Pack): Flow<DataState<ImmutableList<Pack>>?> {
        return packsRepo.getSuggestedPacks(pack)
    }
}
