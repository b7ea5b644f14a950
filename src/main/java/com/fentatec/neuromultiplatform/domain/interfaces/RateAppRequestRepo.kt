/*
 * Rate-app prompt contract: the request state and its result are exposed both as Flows and as
 * current values, and the current result is nullable. Six increase methods, one per trigger kind,
 * each take whether the user is a guest. Rating positively or negatively and dismissing the
 * request each return Result, while setRateAppRequestResult records a result directly.
 */
package com.fentatec.neuromultiplatform.domain.interfaces

import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.Flow

interface RateAppRequestRepo {
    val rateAppRequestStateFlow: Flow<RateAppRequestState>
    val rateAppRequestResultFlow: Flow<RateAppRequestState.Result>
    val rateAppRequestState: RateAppRequestState
    val rateAppRequestResult: RateAppRequestState.Result?
    fun rateAppPositively(): Result<Unit>
    fun rateAppNegatively(): Result<Unit>
    fun increasePresetPublish(isGuestUser: Boolean): Result<Unit>
    fun increasePresetLikes(isGuestUser: Boolean): Result<Unit>
    fun increaseFollowing(isGuestUser: Boolean): Result<Unit>
    fun increaseBurns(isGuestUser: Boolean): Result<Unit>
    fun increasePackShare(isGuestUser: Boolean): Result<Unit>
    fun increaseScPlays(isGuestUser: Boolean): Result<Unit>
    fun dismissRateRequest(): Result<Unit>
    fun setRateAppRequestResult(rateAppResult: RateAppRequestState.Result)
}
