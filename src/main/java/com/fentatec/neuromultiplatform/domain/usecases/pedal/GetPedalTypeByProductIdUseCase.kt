/*
 * Fetches the locally held PedalType for a product id in one suspending call to PedalTypeRepo. It
 * returns null unchanged when the repository has no type for that id.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalTypeByProductIdUseCase : KoinComponent {
    private val pedalTypeRepo = get<PedalTypeRepo>()

    @NativeCoroutines
    suspend fun execute(
        productId: Int,
    ): PedalType? = pedalTypeRepo.getLocalPedalTypeByProductId(
        productId = productId,
    )
}
