/*
 * Adds a pedal through the pedal repository while throttling calls: the mutex makes callers run
 * one at a time, and the timestamp of the last accepted call rejects any call that arrives within
 * 3000 ms with an Unknown error.
 */
package com.fentatec.neuromultiplatform.domain.usecases.pedal

import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class AddNewPedalUseCase : KoinComponent {
    private val pedalRepo: PedalRepo = get()

    private val mutex = Mutex()
    /**
     * Epoch milliseconds of the last accepted call; starting at 0 lets the first call pass.
     */
    private var lastCallTimestamp = 0L

    suspend fun execute(pedal: Pedal): Result<String> {
        return mutex.withLock {
            // Rejects a call made within 3 seconds of the previous accepted one
            val currentTime = Clock.System.now().toEpochMilliseconds()
            // Example: last accepted at 10000 and now 12500 gives 10000 > 9500, so the call is
            // rejected; at 13001, 10000 > 10001 is false, so it proceeds.
            val isTooSoon = lastCallTimestamp > currentTime - 3000L
            if (isTooSoon)
                return Result.Error(ErrorEntity.Unknown)

            // The time is stored before the repository call, so a call that fails still blocks
            // calls in the next 3 seconds.
            lastCallTimestamp = currentTime
            val response = pedalRepo.addNewPedal(pedal)
            response!!
        }
    }
}
