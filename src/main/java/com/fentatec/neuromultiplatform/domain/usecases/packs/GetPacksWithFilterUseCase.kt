/*
 * Passes on the packs repository's filtered pack stream as a flow of DataState lists, with null
 * emissions removed by filterNotNull before they reach the caller.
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

class GetPacksWithFilterUseCase : KoinComponent {
    /**
     * Resolved through Koin when the use case is built, so a missing PacksRepo binding fails at
     * construction, not when execute runs.
     */
    private val packsRepo: PacksRepo = get()

    /**
     * KMP-NativeCoroutines generates native-callable wrappers for this flow so that Swift code can
     * collect it.
     */
    @NativeCoroutines
    fun execute(): Flow<DataState<ImmutableList<Pack>>> {
        // The repository flow is returned unchanged, so every DataState it emits reaches the
        // caller as is.
        return packsRepo.getPacksWithFilter().filterNotNull()
    }
}
