/*
 * Adds a preset to a pack by passing the pack, preset id, creator id and product id unchanged to
 * the packs repository and returning its Result.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class AddPresetToPackUseCase : KoinComponent {

    /**
     * Resolved from Koin when the use case is constructed.
     */
    private val packsRepo: PacksRepo = get()

    @NativeCoroutines
    suspend fun execute(
        pack: Pack,
        presetId: String,
        creatorId: String,
        productId: Int
    ): Result<Unit> = packsRepo.addPresetToPack(pack, presetId, creatorId, productId)
}
