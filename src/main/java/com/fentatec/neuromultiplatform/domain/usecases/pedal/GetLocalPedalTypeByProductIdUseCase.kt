/*
 * Resolves a product ID to a PedalType by reading PedalTypeLocalStorage directly, without going
 * through PedalRepo.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type.PedalTypeLocalStorage
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetLocalPedalTypeByProductIdUseCase : KoinComponent {
    private val pedalTypeLocalStorage: PedalTypeLocalStorage = get()

    @NativeCoroutines
    fun execute(productId: Int): PedalType? =
        pedalTypeLocalStorage.getLocalPedalTypeByProductId(productId)
}
