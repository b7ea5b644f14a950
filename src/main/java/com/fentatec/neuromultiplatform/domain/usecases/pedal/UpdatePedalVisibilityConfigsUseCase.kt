/*
 * Updates pedal visibility configs for one platform and version through PedalTypeRepo and hands
 * back the Result it produces.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PlatformType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class UpdatePedalVisibilityConfigsUseCase : KoinComponent {
    private val pedalTypeRepo: PedalTypeRepo = get()

    /**
     * The trailing !! throws a NullPointerException if the repo yields null, so any value that
     * does come back is a non-null Result.
     */
    @NativeCoroutines
    suspend fun execute(
        platform: PlatformType,
        version: String
    ): Result<Unit> = pedalTypeRepo.updatePedalVisibilityConfigs(platform, version)!!
}
