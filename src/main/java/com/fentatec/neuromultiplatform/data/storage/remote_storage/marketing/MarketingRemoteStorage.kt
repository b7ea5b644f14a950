/*
 * Contract for subscribing an email address to marketing mail on the server.
 */
package com.fentatec.neuromultiplatform.data.storage.remote_storage.marketing

import com.fentatec.neuromultiplatform.infrastructure.result.Result

interface MarketingRemoteStorage {
    suspend fun createMarketingSubscription(email: String): Result<Unit>
}
