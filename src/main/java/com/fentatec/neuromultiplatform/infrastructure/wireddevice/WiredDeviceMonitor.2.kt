package com.fentatec.neuromultiplatform.infrastructure.wireddevice

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import org.hid4java.HidDevice
import org.hid4java.HidServices
import org.hid4java.HidServicesListener
import org.hid4java.event.HidServicesEvent
import java.util.IdentityHashMap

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
                    event.hidDevice?.also(attachedDevices::add)
                    // Copied so later mutations never change a list already emitted.
                    trySend(attachedDevices.toList())
                }

                override fun hidDeviceDetached(event: HidServicesEvent) {
                    event.hidDevice?.also(attachedDevices::remove)
                    trySend(attachedDevices.toList())
                }

                override fun hidFailure(event: HidServicesEvent) {
                    event.hidDevice?.also(attachedDevices::remove)
                    trySend(attachedDevices.toList())
                }

                override fun hidDataReceived(event: HidServicesEvent?) = Unit
            }

        // Sent before any attach or detach event so collectors get the current devices
        // immediately.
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
