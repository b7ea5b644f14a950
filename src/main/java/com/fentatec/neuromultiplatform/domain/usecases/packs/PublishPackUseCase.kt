/*
 * Changes a pack's published flag through the repository by id and returns the repository's
 * Result.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PacksRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class PublishPackUseCase:KoinComponent {
    private val packsRepo: PacksRepo = get()
    /**
     * The suspend call is wrapped by KMP-NativeCoroutines for Swift callers.
     */
    @NativeCoroutines
    suspend fun execute(id:String, publish:Boolean): Result<Unit> = packsRepo.publishPack(id, publish)
}
