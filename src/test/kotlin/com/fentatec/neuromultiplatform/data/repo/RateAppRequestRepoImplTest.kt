/*
 * Tests RateAppRequestRepoImpl when its backend can't be reached, and tests RateAppTrigger's
 * counting on its own. The repo gets a local storage that holds nothing and ignores every write,
 * so the results depend only on the repo and the unreachable URL. The trigger test needs no
 * storage at all.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.db.models.rate_app.RateAppInfoDBTO
import com.fentatec.neuromultiplatform.data.storage.local_storage.rate_app.RateAppTriggerLocalStorage
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState
import com.fentatec.neuromultiplatform.infrastructure.internet.InternetConnectivity
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class RateAppRequestRepoImplTest {
    /**
     * Reports no saved rate-app info and drops every update, so the repo starts from nothing and
     * nothing it records is kept.
     */
    private object NoStorage : RateAppTriggerLocalStorage {
        override suspend fun getRateAppInfo(): RateAppInfoDBTO? = null
        override suspend fun setRateAppResult(result: RateAppRequestState.Result) {}
        override suspend fun updatePresetPublished(value: Int) {}
        override suspend fun updateLikes(value: Int) {}
        override suspend fun updateFollowings(value: Int) {}
        override suspend fun updateBurns(value: Int) {}
        override suspend fun updatePackShared(value: Int) {}
        override suspend fun updateScPlays(value: Int) {}
    }

    @Test
    fun `with the backend out of reach the counts are refused and no prompt shows, nor can it be answered`() {
        // setProperty returns the previous value. The finally block restores that value, or clears
        // the property if there was none, so later tests see the original URL.
        val backend = System.setProperty("NEURO_PARSE_URL", "http://127.0.0.1:9/parse/") // nothing listens there
        try {
            // Unconfined runs the repo's coroutines in the calling thread up to their first
            // suspension. Each count increase returns Result.Error, the state stays DontShow, and
            // answering the prompt errors as well.
            val repo = RateAppRequestRepoImpl(Dispatchers.Unconfined, InternetConnectivity(), NoStorage)
            assertIs<Result.Error<Unit>>(repo.increasePresetPublish(isGuestUser = false))
            assertEquals(RateAppRequestState.DontShow, repo.rateAppRequestState)
            assertIs<Result.Error<Unit>>(repo.rateAppPositively())
        } finally {
            if (backend == null) System.clearProperty("NEURO_PARSE_URL") else System.setProperty("NEURO_PARSE_URL", backend)
        }
    }

    @Test
    fun `a trigger fires at its threshold, and a guest does not count where guests are excluded`() = runBlocking {
        // The threshold is 3 and guest actions don't count. Two member actions plus one guest
        // action give 2, below 3. A third member action reaches 3, and the flow then reports true.
        val following = RateAppTrigger(requiredActionsCount = 3, countGuestActions = false, resetOnInit = false)
        repeat(2) { following.increaseTriggerValue(isGuestUser = false) }
        following.increaseTriggerValue(isGuestUser = true)
        assertFalse(following.isShouldTriggerFlow.first())
        following.increaseTriggerValue(isGuestUser = false)
        assertTrue(following.isShouldTriggerFlow.first())
    }
}
