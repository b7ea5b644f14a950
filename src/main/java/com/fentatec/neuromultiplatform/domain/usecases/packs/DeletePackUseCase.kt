/*
 * Deletes the pack with the given id through the packs repository and passes back its Result
 * without further handling.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class DeletePackUseCase : KoinComponent {

    private val packsRepo: PacksRepo = get()

    /**
     * The annotation generates wrappers so Swift code can call this suspend function.
     */
    @NativeCoroutines
    suspend fun execute(id: String): Result<Unit> = packsRepo.deletePack(id)
}
