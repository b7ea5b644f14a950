/*
 * Creates a store cart through an Apollo GraphQL mutation with one cart line and reduces the
 * response to the cart's checkout URL. createCart builds the mutation with getCreateCartMutation,
 * executes it on the injected client, and maps the result to Success or Error.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.store_cart

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.fentatec.neuro.multiplatform.CreateCartMutation
import com.fentatec.neuro.multiplatform.type.CartLineInput
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.infrastructure.result.Result

class StoreCartRemoteStorageImpl(
    private val client: ApolloClient
) : StoreCartRemoteStorage {

    override suspend fun createCart(variantId: String, quantity: Int): Result<String> {
        val response = client.mutation(getCreateCartMutation(variantId, quantity)).execute()

        // A null anywhere along data, cartCreate, cart or checkoutUrl gives
        // Error(ErrorEntity.Unknown); otherwise the URL is turned into a string.
        return response.data?.cartCreate?.cart?.checkoutUrl?.let {
            com.fentatec.neuromultiplatform.infrastructure.result.Result.Success(it.toString())
        } ?: com.fentatec.neuromultiplatform.infrastructure.result.Result.Error(ErrorEntity.Unknown)
    }

    private fun getCreateCartMutation(
        variantId: String,
        quantity: Int
    ): Mutation<CreateCartMutation.Data> {
        val cartLineInput = CartLineInput(
            merchandiseId = variantId,
            quantity = Optional.present(quantity)
        )
        return CreateCartMutation(Optional.present(listOf(cartLineInput)))
    }
}
