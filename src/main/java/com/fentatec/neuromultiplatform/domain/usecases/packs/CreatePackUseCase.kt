/*
 * Creates a pack from a name and description via the packs repository, returning a Result that
 * carries a String on success.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class CreatePackUseCase  : KoinComponent {

    /**
     * Fetched from Koin at construction time.
     */
    private val packsRepo: PacksRepo = get()

    @NativeCoroutines
    suspend fun execute(name: String, description: String): Result<String> =
        packsRepo.createPack(name, description)
}
