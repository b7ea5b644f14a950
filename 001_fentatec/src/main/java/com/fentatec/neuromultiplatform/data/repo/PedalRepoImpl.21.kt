package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.domain.entities.Pedal
import com.fentatec.neuromultiplatform.domain.entities.PedalType
import com.fentatec.neuromultiplatform.domain.interfaces.PedalRepo
import com.fentatec.neuromultiplatform.domain.usecases.appsettings.GetCurrentUserIdUseCase
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApi
import com.fentatec.neuromultiplatform.infrastructure.communication.PedalApiImpl
import com.fentatec.neuromultiplatform.infrastructure.log.logger
import com.fentatec.neuromultiplatform.infrastructure.log.toHexString
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDevice
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlin.random.Random

class PedalRepoImpl(
    private val getCurrentUserIdUseCase: GetCurrentUserIdUseCase,
    private val connectedPedalDevices: MutableStateFlow<List<PedalConnection>>,
) : PedalRepo {
companion object{
    var lastReedBackMap: Map<String, Long> = mapOf()
    var lastSendAll: Map<String, Long> = mapOf()
}
    // Opens a wired pedal, resolves or creates its id and registers it as a connected pedal.
    private suspend fun connectAndAddPedal(wiredDevice: WiredDevice) {
        // A wired device that is already registered is not opened a second time.
        val alreadyConnected = connectedPedalDevices.value.contains { it.wiredDeviceId == wiredDevice.id }
        if (alreadyConnected) return
        val connection = kotlin.runCatching { wiredDevice.open() }.getOrElse {
            return
        }

        // product id 256 is a hub, handled separately
        if(wiredDevice.pid == 256) return connectHubDevice(wiredDevice, connection)

        val pedalApi = PedalApiImpl(connection)
        // Wait before the first query so the freshly opened connection is ready to answer.
        delay(connectionInitDelay)
        val name = wiredDevice.name
        val pid = wiredDevice.pid
        val pedalType = determinePedalType(pedalApi, name, pid)
        // Pedals whose type cannot be determined are never registered.
        if (pedalType == null) {
            return
        }

        logger.d("connected, getting/setting pedal id")
        var pedalId: ByteArray? = null
        // In boot mode the id is never read, so a fresh random id is generated below and not
        // written back to the pedal.
        if(!pedalApi.getBootMode()) {
            // Up to three reads, stopping at the first success; if all fail, pedalId stays null
            // and a new id is generated.
            for (i in 0 until 3) {
                val idResult = pedalApi.getPedalId()
                pedalId = idResult.getOrNull()
                if (idResult.isSuccess) break
            }
        }
        if (pedalId == null) {
            pedalId = Random.nextBytes(
                20
            )
            logger.d("generated new pedal id")
            logger.d("setting pedal id to ${pedalId.toHexString()}")
            if(!pedalApi.getBootMode()) {
                val setIdResult = pedalApi.setPedalId(pedalId)
                // Only an Error carrying a non-null error aborts; any other outcome keeps the
                // generated id.
                if (setIdResult is Result.Error && setIdResult.error != null) {
                    logger.d("connection failed, couldn't set pedal id")
                    return
                }
            }
        }
        // The raw id bytes are decoded as a string, which becomes the pedal's key.
        val pedalIdString = pedalId.decodeToString()
        // a pedal that is already known gets updated, otherwise a new one is created
        val pedal: Pedal = getPedal(pedalIdString).first()?.also {
            updatePedal(pedalIdString) { known -> known.copy(connectionState = Pedal.ConnectionState.Connected) }
        } ?: Pedal(
            pedalIdString,
            null,
            pedalIdString,
            "My Pedal",
            getCurrentUserIdUseCase.execute().first()
                ?: throw IllegalArgumentException("current user id is null"),
            pedalType,
            Pedal.ConnectionState.Connected,
        )
        // The list is copied and extended inside update, so the flow emits a new list.
        connectedPedalDevices.update { connections ->
            val connectedPedalDevices =
                connections.toMutableList()

            connectedPedalDevices +=
                PedalConnection(
                    pedalId = pedalIdString,
                    pedal = pedal,
                    pedalTypeId = pedalType.id,
                    pedalType = pedalType,
                    wiredDeviceId = wiredDevice.id,
                    wiredDevice = wiredDevice,
                    connection = connection,
                    pedalApi = pedalApi,
                )
            connectedPedalDevices
        }
        logger.d("connection succeed")
        // Presets are not synced while the pedal is in boot mode.
        if(!pedalApi.getBootMode()) {
            updatePedalPresets( pedalIdString, pedalApi, pedalType )
        }
    }
}
