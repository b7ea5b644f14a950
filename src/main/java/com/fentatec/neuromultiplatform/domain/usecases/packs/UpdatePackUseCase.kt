/*
 * Forwards one pack to the packs repository's update and returns its Result as is; the repository
 * is resolved through Koin when the use case is built.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdatePackUseCase : KoinComponent {
    private val packsRepo: PacksRepo = get()

    @NativeCoroutines
    suspend fun execute(pack: Pack): Result<Unit> {
        return packsRepo.updatePack(pack)
    }
}
