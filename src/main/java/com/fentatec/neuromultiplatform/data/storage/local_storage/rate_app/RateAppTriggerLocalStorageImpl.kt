/*
 * Persists the rate-app state as a single RateAppInfoDBTO row in a Realm database named "RateApp".
 * Every write goes through updateInfo, which finds that row or creates it in the same transaction.
 * The trigger setters go one level further, to the nested counters object, and create that too
 * when it is absent. Reads return the first row, or null when there is none.
 */
package com.fentatec.neuromultiplatform.data.storage.local_storage.rate_app

import com.fentatec.neuromultiplatform.data.db.models.rate_app.RateAppInfoDBTO
import com.fentatec.neuromultiplatform.data.db.models.rate_app.RateAppResultInfoDBTO
import com.fentatec.neuromultiplatform.data.db.models.rate_app.RateAppTriggersValuesDBTO
import com.fentatec.neuromultiplatform.domain.entities.rate_app.RateAppRequestState
import com.fentatec.neuromultiplatform.infrastructure.realm.createRealmConfiguration
import com.fentatec.neuromultiplatform.infrastructure.realm.openRealmSafely
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant

/**
 * One stored RateAppInfoDBTO holds the trigger counts and the last answer.
 */
internal class RateAppTriggerLocalStorageImpl : RateAppTriggerLocalStorage {
    private val realm = openRealmSafely(
        createRealmConfiguration(
            name = "RateApp",
            schema = setOf(RateAppInfoDBTO::class, RateAppTriggersValuesDBTO::class, RateAppResultInfoDBTO::class),
        )
    )

    override suspend fun getRateAppInfo(): RateAppInfoDBTO? = realm.query(RateAppInfoDBTO::class).first().find()

    // Stored as the names fromDbtoString reads, with the time in epoch milliseconds (UTC).
    override suspend fun setRateAppResult(result: RateAppRequestState.Result) = updateInfo {
        rateAppResultInfo = RateAppResultInfoDBTO().apply {
            rateAppResult = when (result) {
                is RateAppRequestState.Result.ShownYes -> "shown_yes"
                is RateAppRequestState.Result.ShownNo -> "shown_no"
            }
            // The date is read as a UTC wall-clock time, so 1970-01-01T00:00:01 is stored as 1000.
            lastRateAppTimestampInMs = result.date.toInstant(TimeZone.UTC).toEpochMilliseconds()
        }
    }

    override suspend fun updatePresetPublished(value: Int) = updateTriggers { presetsPublished = value }
    override suspend fun updateLikes(value: Int) = updateTriggers { likes = value }
    override suspend fun updateFollowings(value: Int) = updateTriggers { followings = value }
    override suspend fun updateBurns(value: Int) = updateTriggers { burns = value }
    override suspend fun updatePackShared(value: Int) = updateTriggers { packsShared = value }
    override suspend fun updateScPlays(value: Int) = updateTriggers { scPlays = value }

    private suspend fun updateInfo(block: RateAppInfoDBTO.() -> Unit) {
        realm.write {
            // On first use no row exists, so one is created and the block is applied to it in the
            // same transaction.
            val info = query(RateAppInfoDBTO::class).first().find() ?: copyToRealm(RateAppInfoDBTO())
            info.block()
        }
    }

    private suspend fun updateTriggers(block: RateAppTriggersValuesDBTO.() -> Unit) = updateInfo {
        if (rateAppTriggersValues == null) rateAppTriggersValues = RateAppTriggersValuesDBTO()
        // The safe call is needed only because the property is nullable; the line above has
        // already set it.
        rateAppTriggersValues?.block()
    }
}
