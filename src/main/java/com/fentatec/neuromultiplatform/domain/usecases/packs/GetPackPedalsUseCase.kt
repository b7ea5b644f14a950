/*
 * Pairs each requested product id with its catalog pedal type and a flag telling whether the
 * current user already owns a pedal of that product. It returns an empty list when there is no
 * current user or that user has no id. Otherwise it reads the first emission of both the pedal
 * catalog and the user's pedals, indexes them by product id and walks the requested ids in their
 * original order.
 */
package com.fentatec.neuromultiplatform.domain.usecases.packs

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.parse.entity.toPedalInfo
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.entities.toPedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.interfaces.ProfileRepo
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPackPedalsUseCase : KoinComponent {
    private val pedalTypeRepo: PedalTypeRepo = get()
    private val pedalRepo: PedalRepo = get()
    private val profileRepo: ProfileRepo = get()

    @NativeCoroutines
    suspend fun execute(productIds: ImmutableList<Int>): ImmutableList<Pair<Boolean, PedalType>> {
        val userId = profileRepo.getCurrentUser()?.id ?: return persistentListOf()
        // Product id 164 is never listed as a pack pedal
        val packPedalsProductIds = productIds
            .distinct()
            .filter { it != 164 }

        val pedalCatalog = pedalTypeRepo
            .getPedalCatalog()
            .first()
        val userPedals = pedalRepo.getPedalsByUserID(userId)
            .first()
        val userProductIds = userPedals.map { it.type.productId }.toSet()
        // If the catalog repeats a product id, the last type for it wins.
        val pedalTypeByProductId = pedalCatalog!!.pedalTypes
            .asSequence()
            .map { it.toPedalInfo().toPedalType() }
            .associateBy { it.productId }
        // Ids missing from the catalog are dropped. For example, ids [3, 164, 3, 9] with only 3 in
        // the catalog and the user owning 3 give [(true, type 3)].
        return packPedalsProductIds
            .mapNotNull { pid -> pedalTypeByProductId[pid]?.let { userProductIds.contains(pid) to it } }
            .toImmutableList()
    }
}
