/*
 * Subscribes an email address to marketing by calling a server cloud function through ParseQuery,
 * then reduces the typed reply to success or failure. Transport errors pass through unchanged.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.marketing

import com.fentatec.neuromultiplatform.data.parse.core.ParseQuery
import com.fentatec.neuromultiplatform.data.parse.entity.ParseCloudFunction
import com.fentatec.neuromultiplatform.data.parse.entity.UserEmail
import com.fentatec.neuromultiplatform.data.parse.entity.UserMarketingSubscriptionResult
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.infrastructure.result.Result

class MarketingRemoteStorageImpl(
    private val parseQuery: ParseQuery
) : MarketingRemoteStorage {

    override suspend fun createMarketingSubscription(email: String): Result<Unit> {
        val result = parseQuery.cloudCodeWithParams<UserMarketingSubscriptionResult, UserEmail>(
            parseCloudFunction = ParseCloudFunction.SUBSCRIBE_USER_TO_MARKETING,
            params = UserEmail(email)
        )

        return when (result) {
            is Result.Success -> {
                // A call that succeeds in transport still fails here when the reply is null or its
                // flag is false or null. That case has no specific cause, so it maps to
                // ErrorEntity.Unknown.
                if (result.value?.isSuccessful == true) {
                    Result.Success(Unit)
                } else {
                    Result.Error(ErrorEntity.Unknown)
                }
            }
            is Result.Error -> Result.Error(result.error)
        }
    }
}
