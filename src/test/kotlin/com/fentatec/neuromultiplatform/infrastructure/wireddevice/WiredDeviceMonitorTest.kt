package com.fentatec.neuromultiplatform.infrastructure.wireddevice

import com.fentatec.neuromultiplatform.data.repo.filterPedals
import com.fentatec.neuromultiplatform.infrastructure.communication.PingType
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals

/** hid4java with the stand-in hidapi library (stubs/hidapi) on jna.library.path: a pedal and a hub. */
class WiredDeviceMonitorTest {

    @Test
    fun listsTheAttachedPedalAndHubAndPingsTheHub() = runBlocking {
        val devices = withTimeout(10_000) { WiredDeviceMonitor().devices.first { it.filterPedals().size == 2 } }
        assertEquals(setOf(263, 256), devices.map { it.pid }.toSet())

        val connection = devices.first { it.pid == 256 }.open()
        val ping = PingCommand().writeAndRead(connection, 1).getOrNull()?.let { PingResponse.parse(it, PingType.PRODUCT_ID) }
        connection.close()
        assertEquals(164, ping?.productId)
    }
}
