/*
 * Passes the repository's flow of saved pack-detail stacks straight through to callers; Koin
 * supplies the repository when the use case is constructed.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.fentatec.neuromultiplatform.data.repo.PackDetailState
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetSavedPackStackUseCase:KoinComponent{
    private val packsRepo: PacksRepo = get()

    fun execute(): Flow<ImmutableList<PackDetailState>?>
            = packsRepo.getSavedPackStack()
}
