/*
 * Publishes the set of attached HID devices as a flow of lists, using HID services that scan at a
 * fixed interval. Each raw snapshot is mapped to WiredDevice wrappers. The attachedHidDevicesFlow
 * extension seeds each collection with the devices already attached and then updates its own list
 * from listener callbacks. It counts live collections per services instance, so the services start
 * with each collection and stop only when the last one ends. pause and resume call stop and start
 * directly, outside that count.
 */
package com.fentatec.neuromultiplatform.infrastructure.wireddevice

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map
import org.hid4java.HidDevice
import org.hid4java.HidManager
import org.hid4java.HidServices
import org.hid4java.HidServicesListener
import org.hid4java.HidServicesSpecification
import org.hid4java.ScanMode
import org.hid4java.event.HidServicesEvent
import java.util.IdentityHashMap

class WiredDeviceMonitor {

    private val hidService: HidServices
    val devices : Flow<List<WiredDevice>>

    init {
        val hidSpec = HidServicesSpecification().apply {
            scanMode = ScanMode.SCAN_AT_FIXED_INTERVAL
        }

        val hidService = HidManager.getHidServices(hidSpec)
        this.hidService = hidService

        // Each emission creates new WiredDevice objects, so match devices across emissions with
        // equals, which compares id and name.
        this.devices = hidService.attachedHidDevicesFlow.map { attached ->
            attached.map { WiredDevice(it) }
        }
    }

    fun pause() {
        hidService.stop()
    }

    fun resume() {
        hidService.start()
    }
}

/**
 * Keyed by object identity rather than equals, this holds the number of live collections for each
 * services instance. Every access is synchronised on the map itself.
 */
private val activeCollectors = IdentityHashMap<HidServices, Int>()

/**
 * Each collection registers its own listener and starts the services; they are stopped when the
 * last active collection ends. Every emission is a separate snapshot list.
 */
internal val HidServices.attachedHidDevicesFlow: Flow<List<HidDevice>>
    get() = callbackFlow {
        val attachedDevices = attachedHidDevices
            .filterNotNull()
            .toMutableList()

        val listener =
            object : HidServicesListener {
                override fun hidDeviceAttached(event: HidServicesEvent) {
                    // Adds the device only when the event carries one, but sends a copy of the
                    // list either way, so the collector never holds the list this listener keeps
                    // changing.
                    event.hidDevice?.also(attachedDevices::add)
                    trySend(attachedDevices.toList())
                }

                override fun hidDeviceDetached(event: HidServicesEvent) {
                    // Detach and failure both remove the first matching entry.
                    event.hidDevice?.also(attachedDevices::remove)
                    trySend(attachedDevices.toList())
                }

                override fun hidFailure(event: HidServicesEvent) {
                    event.hidDevice?.also(attachedDevices::remove)
                    trySend(attachedDevices.toList())
                }

                override fun hidDataReceived(event: HidServicesEvent?) = Unit
            }

        // Sent before the listener is added, so a collector gets the current set at once.
        trySend(attachedDevices.toList())
        addHidServicesListener(listener)
        synchronized(activeCollectors) {
            activeCollectors[this@attachedHidDevicesFlow] =
                (activeCollectors[this@attachedHidDevicesFlow] ?: 0) + 1
            start()
        }

        awaitClose {
            removeHidServicesListener(listener)
            synchronized(activeCollectors) {
                // With two collectors, the first close takes the count from 2 to 1 and the
                // services keep running. The second close takes it to 0, removes the entry and
                // stops them. A missing entry counts as 1, so it also stops them.
                val remaining = (activeCollectors[this@attachedHidDevicesFlow] ?: 1) - 1
                if (remaining > 0) {
                    activeCollectors[this@attachedHidDevicesFlow] = remaining
                } else {
                    activeCollectors.remove(this@attachedHidDevicesFlow)
                    stop()
                }
            }
        }
    }
