/*
 * Turns a product id into a shopping cart through three injected repositories: the product id maps
 * to a store-details id, that id loads the store details, and their store product id goes to cart
 * creation. The cart call's result is returned unchanged, and an error from the details lookup is
 * passed through.
 */
package com.fentatec.neuromultiplatform.domain.usecases.store_cart

import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.fentatec.neuromultiplatform.data.repo.StorePedalRepoImpl
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.interfaces.PedalStoreDetailsRepo
import com.fentatec.neuromultiplatform.domain.interfaces.StoreCartRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class BuyPedalUseCase : KoinComponent {
    private val storePedalRepo: StorePedalRepoImpl = get()
    private val pedalStoreDetailsRepo: PedalStoreDetailsRepo = get()
    private val storeCartRepo: StoreCartRepo = get()

    @NativeCoroutines
    suspend fun execute(productId: Int): Result<String> {
        // A product with no store-details id stops here with an Unknown error, before any details
        // request is made.
        val pedalStoreDetailsId = storePedalRepo.getStoreIdByProductId(productId)
            ?: return Result.Error(ErrorEntity.Unknown)

        return when (val response =
            pedalStoreDetailsRepo.getPedalStoreDetailsById(pedalStoreDetailsId)) {
            is Result.Error -> Result.Error(response.error)

            is Result.Success -> {
                // A success whose store product id is null also yields Unknown, so createCart runs
                // only after both lookups produce ids.
                val storePedalId = response.value!!.storeProductId
                    ?: return Result.Error(ErrorEntity.Unknown)

                storeCartRepo.createCart(storePedalId)
            }

            else -> Result.Error(ErrorEntity.Unknown)
        }
    }
}
