/*
 * Looks up the stored pedal JSON for a product id with a plain call to PedalTypeLocalStorage, and
 * passes null through unchanged when storage has none.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.storage.local_storage.pedal_type.PedalTypeLocalStorage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalJsonByProductIdUseCase : KoinComponent {
    private val pedalTypeLocalStorage: PedalTypeLocalStorage = get()

    @NativeCoroutines
    fun execute(
        productId: Int,
    ): String? = pedalTypeLocalStorage.getPedalJsonByProductId(productId)
}
