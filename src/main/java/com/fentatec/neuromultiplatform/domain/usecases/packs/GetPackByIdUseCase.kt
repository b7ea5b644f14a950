/*
 * Passes on one pack's DataState flow from the Koin-provided pack repository, failing on null
 * emissions.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.entities.states.DataState
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPackByIdUseCase : KoinComponent {

    /**
     * Resolved from Koin when the use case is built, so a PacksRepo binding must already exist.
     */
    private val packsRepo: PacksRepo = get()

    /**
     * A null emission makes !! throw NullPointerException, ending collection with that error.
     */
    @NativeCoroutines
    fun execute(packId: String): Flow<DataState<Pack?>> = packsRepo.getPackById(packId).map { it!! }
}
