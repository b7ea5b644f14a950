/*
 * Bundles one attached pedal into a single immutable value: its ids, pedal and type entities,
 * wired device with its connection, the API used to reach it, and an optional editor.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection

/**
 * As a data class, equals, hashCode and copy cover all eleven constructor properties, including
 * the API and editor objects.
 */
data class PedalConnection (
    val pedalId : String,
    val hostId : String? = null,
    val pedal: Pedal,
    val pedalTypeId: String,
    val pedalType: PedalType,
    val wiredDeviceId: String,
    val wiredDevice: WiredDevice,
    val wiredDeviceConnection: WiredDeviceConnection,
    val pedalApi: PedalApi,
    val hubPort: Int = -1,
    val editor: NewEditor? = null
)
