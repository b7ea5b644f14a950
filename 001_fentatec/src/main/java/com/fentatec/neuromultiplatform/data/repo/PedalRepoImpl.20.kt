package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Hub
import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.interfaces.PedalTypeRepo
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.infrastructure.communication.HubApiImpl
import com.fentatec.neuromultiplatform.infrastructure.log.logger
import com.fentatec.neuromultiplatform.infrastructure.log.toHexString
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlin.random.Random
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

internal class PedalRepoImpl(
    private val pedalTypeRepo: PedalTypeRepo,
    private val getCurrentUserIdUseCase: GetCurrentUserIdUseCase
) : PedalRepo {
    private val connectedHubs = MutableStateFlow<List<HubConnection>>(listOf())

    private val syncedHubPresetSlots = mutableSetOf<String>()

    // Connects a wired hub device: fetches the pedal type, sets up the hardware, reads or assigns
    // the pedal id, loads the hub and its preset slots, and registers the connection.
    private suspend fun connectHubDevice(
        wiredDevice: WiredDevice,
        connection: WiredDeviceConnection,
    ) {
        // A failed lookup or an empty result ends the connection without registering it.
        val pedalType = when (val pedalTypes = pedalTypeRepo.getPedalTypeByProductId(164)) {
            is Result.Success -> pedalTypes.value.firstOrNull()
            is Result.Error -> null
        } ?: return
        val hardwareSetup = pedalType.pedalHardwareSetup ?: return
        // A device without a pid is stored as 0.
        hardwareSetup.usbPID = wiredDevice.pid ?: 0
        val hubApi = HubApiImpl(connection).also { it.setHardwareSetup(hardwareSetup) }

        delay(connectionInitDelay)
        val idOnPedal = hubApi.getPedalId().getOrNull()
        // A pedal without a stored id gets 20 random bytes written to it, and those bytes become
        // its id.
        val pedalIdBytes = if (idOnPedal == null) {
            val idBytes = Random.nextBytes(20)
            logger.d { "setting pedal id to ${idBytes.toHexString()}" }
            val setResult = hubApi.setPedalId(idBytes)

            // Only an Error that carries a non-null error aborts the connection; an Error with a
            // null error continues with the generated id.
            if (setResult is Result.Error && setResult.error != null) {
                logger.d { "connection failed, couldn't set pedal id" }
                return
            }

            idBytes
        } else idOnPedal

        // This string is the hub id, the server id and the key in syncedHubPresetSlots.
        val pedalId = pedalIdBytes.decodeToString()

        // A known hub is reused; a new one belongs to the current user, and connecting throws if
        // no user id is set.
        val currentHub = getHub(pedalId).first() ?: Hub(
            id = pedalId,
            isVolatile = null,
            serverId = pedalId,
            name = "My Pedal",
            ownerId = getCurrentUserIdUseCase.execute().first() ?: throw IllegalArgumentException("current user id is null"),
            pedalType = pedalType,
            localState = Pedal.ConnectionState.Connected,
            selectedPresetSlot = null,
            message = null,
            presetSlots = persistentListOf()
        )

        // Slot i holds scene i's name, or "" when that scene is missing, so 128 entries keep
        // indexes 0..127 aligned.
        val presetSlots: ImmutableList<String> = mutableListOf<String>().apply {
            // todo constant
            repeat(128) {
                val scene = hubApi.sceneExists(it)
                add(if (scene.exists) scene.name else "")
            }
        }.toImmutableList()
        currentHub.presetSlots = presetSlots
        syncedHubPresetSlots.add(pedalId)

        connectedHubs.update { connections ->
            connections + HubConnection(
                pedalId = pedalId,
                hub = currentHub,
                pedalType = pedalType,
                deviceStableId = wiredDevice.id,
                wiredDevice = wiredDevice,
                connection = connection,
                hubApi = hubApi,
                connectedAmps = mutableListOf(),
            )
        }
        logger.d { "connection succeed" }
    }
}
