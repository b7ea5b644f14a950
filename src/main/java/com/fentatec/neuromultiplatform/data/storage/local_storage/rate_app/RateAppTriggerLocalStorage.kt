/*
 * Contract for the stored state of the rate-app prompt: reading it, recording the user's answer,
 * and setting each trigger counter.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.rate_app

import com.fentatec.neuromultiplatform.data.db.models.rate_app.RateAppInfoDBTO
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState

interface RateAppTriggerLocalStorage {
    suspend fun getRateAppInfo(): RateAppInfoDBTO?
    suspend fun setRateAppResult(result: RateAppRequestState.Result)

    /**
     * Each counter is set to the value given, not increased by it.
     */
    suspend fun updatePresetPublished(value: Int)
    suspend fun updateLikes(value: Int)
    suspend fun updateFollowings(value: Int)
    suspend fun updateBurns(value: Int)
    suspend fun updatePackShared(value: Int)
    suspend fun updateScPlays(value: Int)
}
