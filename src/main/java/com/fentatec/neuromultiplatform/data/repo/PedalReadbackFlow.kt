/*
 * Polls a pedal for its full parameter block every 50 ms and emits each successful non-null reply,
 * until the coroutine is cancelled.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.infrastructure.communication.HostedDeviceApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PingType
import com.fentatec.neuromultiplatform.infrastructure.communication.disableReadBack
import com.fentatec.neuromultiplatform.infrastructure.log.logger
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

internal suspend fun FlowCollector<ByteArray>.emitReadback(pedalApi: PedalApi, dataSize: Int, pingType: PingType) {
    // Hosted devices are never polled for readback
    var isHosted = pedalApi is HostedDeviceApiImpl
    pedalApi.resetPingCheckSum()
    // Because isHosted is set once and never changes, a hosted device skips the loop entirely and
    // the function returns at once.
    while (currentCoroutineContext().isActive && !isHosted) {
        val result = pedalApi.getFullPedalParams(dataSize, pingType)
        if (result is Result.Success) {
            // Failures and null replies are skipped without ending the loop, and while
            // disableReadBack is set, replies are still fetched but dropped.
            if ((result.value != null)&&(!disableReadBack)) emit(result.value)
        }
        delay(50)
    }
    logger.d("jump out of readback")
}
