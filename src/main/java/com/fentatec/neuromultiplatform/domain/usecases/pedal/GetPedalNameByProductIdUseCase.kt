/*
 * Builds a list that pairs each catalog pedal type's product id with its PedalType. The catalog is
 * the first non-null one that PedalTypeRepo emits.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import kotlinx.coroutines.flow.filterNotNull
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.parse.entity.toPedalInfo
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.toPedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalNameByProductIdUseCase : KoinComponent {
    private val pedalTypeRepo: PedalTypeRepo = get()

    @NativeCoroutines
    suspend fun execute(): ImmutableList<Pair<Int, PedalType>> {
        // first() suspends until a non-null catalog arrives, and throws NoSuchElementException if
        // the flow completes without one.
        return pedalTypeRepo
            .getPedalCatalog()
            .filterNotNull().first()
            .pedalTypes
            .map {
                Pair(
                    it.productId,
                    it.toPedalInfo().toPedalType(),
                )
            }
            .filterNot {
                // Drops every entry whose product id is 164 and keeps catalog order and
                // duplicates. For example, ids 12, 164, 30 yield pairs for 12 and 30 only.
                it.first == 164
            }
            .toImmutableList()
    }
}
