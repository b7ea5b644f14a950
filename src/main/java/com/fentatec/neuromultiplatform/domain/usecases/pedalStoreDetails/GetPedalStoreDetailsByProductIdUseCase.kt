/*
 * Resolves a product id to a store id via the Koin-provided repository; a null id returns null
 * without a repository call.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedalStoreDetails

import com.fentatec.neuromultiplatform.data.repo.StorePedalRepoImpl
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GetPedalStoreDetailsByProductIdUseCase: KoinComponent {

    private val pedalsRepo: StorePedalRepoImpl = get()

    suspend fun execute(productId: Int?): String? = productId?.let { pedalsRepo.getStoreIdByProductId(it) }
}
