/*
 * Builds a per-product pedal list from the repository's full pedal Flow and filters each emission
 * again into an ImmutableList. Both branches use the same product match, and the caller's
 * isTrsConnected flag picks the second condition: TRS capability or a live connection.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.aboutPedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetConnectedPedalsForBurnUseCase: KoinComponent  {

    private val pedalConnectionRepository: PedalRepo = get()

    // Pedals matching the product (or listing it as compatible) that are TRS-capable or currently connected
    @NativeCoroutines
    fun execute(productId: Int, isTrsConnected: Boolean = false): Flow<ImmutableList<Pedal>> {
        // The TRS branch ignores connection state, so a pedal whose type supports TRS is kept even
        // when it is disconnected. For example, productId 5 keeps a type with productId 7 whose
        // aboutPedal lists compatiblePedals [5]. A null aboutPedal or compatiblePedals gives null,
        // which the == true check rejects.
        return if (isTrsConnected) {
            pedalConnectionRepository.getPedals().map { list ->
                list.filter { pedal ->
                    (productId == pedal.type.productId ||
                            pedal.type.aboutPedal?.compatiblePedals?.contains(productId) == true)
                            &&
                            PedalType.ConnectionType.TRS in pedal.type.availableConnectionTypes
                }.toImmutableList()
            }
        } else {
            // The default branch ignores available connection types and keeps only matched pedals
            // whose connectionState reports connected, so the list changes as pedals connect or
            // disconnect.
            pedalConnectionRepository.getPedals().map { list ->
                list.filter { pedal ->
                    (productId == pedal.type.productId ||
                            pedal.type.aboutPedal?.compatiblePedals?.contains(productId) == true)
                            &&
                            pedal.connectionState.isConnected
                }.toImmutableList()
            }
        }
    }
}
