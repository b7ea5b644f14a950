package com.fentatec.neuromultiplatform.infrastructure.wireddevice

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.hid4java.HidManager
import org.hid4java.HidServices
import org.hid4java.HidServicesSpecification
import org.hid4java.ScanMode

class WiredDeviceMonitor {

    private val hidService: HidServices
    val devices : Flow<List<WiredDevice>>

    /**
     * The scan runs at a fixed interval to detect attach and detach changes.
     */
    init {
        val hidSpec = HidServicesSpecification().apply {
            scanMode = ScanMode.SCAN_AT_FIXED_INTERVAL
        }

        val hidService = HidManager.getHidServices(hidSpec)
        this.hidService = hidService

        // Each emitted list builds new WiredDevice wrappers; callers should compare them with
        // equals, not by reference.
        this.devices = hidService.attachedHidDevicesFlow.map { attached ->
            attached.map { WiredDevice(it) }
        }
    }

    /**
     * Pauses the scan until resume is called.
     */
    fun pause() {
        hidService.stop()
    }

    fun resume() {
        hidService.start()
    }
}
