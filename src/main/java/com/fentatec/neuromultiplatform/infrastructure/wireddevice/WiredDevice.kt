/*
 * Wraps one hid4java HID device with a readable identity and opens it into a
 * WiredDeviceConnection. Equality and hashing use only the id and the trimmed
 * manufacturer-plus-product name, so pid never affects comparison.
 */
package com.fentatec.neuromultiplatform.infrastructure.wireddevice

import org.hid4java.HidDevice

class WiredDevice internal constructor(private val hidDevice : HidDevice) {
    val id = hidDevice.id
    val pid: Int? = hidDevice.productId
    val name = "${hidDevice.manufacturer.trim()} ${hidDevice.product.trim()}"

    /**
     * Opening a device that is already open throws, rather than creating a second connection over
     * the same handle.
     */
    suspend fun open(): WiredDeviceConnection {
        if (!hidDevice.isClosed)
            throw IllegalStateException("WiredDevice $id is already open")
        hidDevice.open()

        return WiredDeviceConnection(hidDevice)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WiredDevice

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}
