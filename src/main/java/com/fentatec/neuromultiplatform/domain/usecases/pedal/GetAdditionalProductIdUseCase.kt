/*
 * Asks the pedal repository for the additional product id linked to a given product id.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetAdditionalProductIdUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    @NativeCoroutines
    fun execute(productId: Int): Int? {
        return pedalRepo.getAdditionalProductId(productId)
    }
}
