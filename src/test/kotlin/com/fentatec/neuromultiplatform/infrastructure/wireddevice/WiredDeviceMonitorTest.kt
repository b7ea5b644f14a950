/*
 * Runs WiredDeviceMonitor against HID devices seen through hid4java and drives a pedal and a hub
 * end to end. It waits until both are listed, opens each and talks to it through PedalApiImpl or
 * HubApiImpl. The pedal path writes a control and reads the full parameter block back to find
 * where the value lands. The hub gets its hardware setup right after opening and only then lists
 * the pedals it hosts.
 */
package com.fentatec.neuromultiplatform.infrastructure.wireddevice

import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.repo.filterPedals
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.domain.entities.SendType
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApiImpl
import com.fentatec.neuromultiplatform.infrastructure.communication.PingType
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals

/** hid4java with the stand-in hidapi library (stubs/hidapi) on jna.library.path: a pedal and a hub. */
class WiredDeviceMonitorTest {

    @Test
    fun listsThePedalAndHubAndTalksToThemThroughTheirApis() = runBlocking {
        // devices is a flow, and first suspends until a list holds two entries that filterPedals
        // keeps. withTimeout fails the test after 10 seconds if no such list arrives.
        val devices = withTimeout(10_000) { WiredDeviceMonitor().devices.first { it.filterPedals().size == 2 } }
        // The whole list, not only what filterPedals keeps, must hold exactly these two product
        // ids: 263 for the pedal and 256 for the hub.
        assertEquals(setOf(263, 256), devices.map { it.pid }.toSet())

        // As PedalRepoImpl opens them: PedalApiImpl(connection), HubApiImpl(connection) with its setup.
        val pedal = PedalApiImpl(devices.first { it.pid == 263 }.open())
        // The ping carries one product id byte.
        assertEquals(263 and 0xFF, pedal.ping(PingType.COLLIDER_263)?.productId)
        val time = ParametricSendInfo(1, SendType.CONTROL_16BIT_SA26X, null)
        pedal.setControlValue(PedalParameterDescription("time", 0, 65535, 1000, time), 0x1234)
        // The cast throws if the read returns anything other than Result.Success, which fails the
        // test there.
        val params = pedal.getFullPedalParams(8, PingType.COLLIDER_263) as Result.Success
        // Bytes 1 and 2 of the block match the 1 in the send info and hold 0x1234 as 0x34 then
        // 0x12.
        assertEquals(listOf(0x34, 0x12), params.value!!.slice(1..2).map { it.toInt() and 0xFF }) // low byte first, as sendAll lays it out

        val hub = HubApiImpl(devices.first { it.pid == 256 }.open()).also { it.setHardwareSetup(HardwareSetup(usbPID = 256)) }
        val hosted = hub.updateConnectedPedals() as Result.Success
        // Exactly one hosted pedal is expected, product 263 on hub port 1.
        assertEquals(listOf(263 to 1), hosted.value!!.map { it.product_id to it.hubPort })
    }
}
