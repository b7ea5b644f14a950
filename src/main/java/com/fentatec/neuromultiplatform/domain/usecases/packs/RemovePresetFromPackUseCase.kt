/*
 * Removes one preset from a pack through the repository, suspending until the repository returns
 * its Result.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.packs.Pack
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class RemovePresetFromPackUseCase:KoinComponent {
    private val packsRepo: PacksRepo = get()
    /**
     * All four arguments are passed unchanged, so the repository must check any mismatch between
     * the pack and the creator or product ids.
     */
    @NativeCoroutines
    suspend fun execute(pack:Pack, presetId: String, creatorId: String, productId: Int): Result<Unit> = packsRepo.removePresetFromPack(pack, presetId, creatorId, productId)
}
