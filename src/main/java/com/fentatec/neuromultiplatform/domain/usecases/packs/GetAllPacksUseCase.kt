/*
 * Streams all packs wrapped in a DataState from the packs repository, dropping null emissions so
 * collectors only receive non-null states.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAllPacksUseCase : KoinComponent {

    private val packsRepo: PacksRepo = get()

    /**
     * filterNotNull is what lets the declared non-null Flow type hold, since getAllPacks may emit
     * nulls.
     */
    @NativeCoroutines
    fun execute(): Flow<DataState<ImmutableList<Pack>>> = packsRepo.getAllPacks().filterNotNull()
}
