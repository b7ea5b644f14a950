package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetFullPedalParamsDataChunkCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.SendFullPedalParamsDataChunkCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

private const val CHUNK_SIZE = 16
private const val SEND_CHUNK_SIZE = 32

class PedalApiImpl : PedalApi, KoinComponent, FirmwareUpdateApi {

    private val connection: WiredDeviceConnection = get()

    private var pingDataCallback: ((PingResponse) -> Unit)? = null

    private var presetInfoCallback: ((CurrentPresetInfoResponse) -> Unit)? = null

    private val _presetInfoFlow: MutableStateFlow<CurrentPresetInfoResponse> =
        MutableStateFlow(CurrentPresetInfoResponse(null, null))

    private var previousPingChecksum = 0

    val mutex = Mutex()

    override suspend fun sendFullPedalParams(data: ByteArray) {
        // Rounds up, e.g. 70 bytes gives 3 chunks of 32, 32 and 6; empty data sends nothing, so no
        // final chunk goes out.
        val chunks = (data.size + SEND_CHUNK_SIZE - 1) / SEND_CHUNK_SIZE
        for (i in 0..chunks - 1) {
            val offset = i * SEND_CHUNK_SIZE
            // This is an exclusive end index clamped to the data length, not a chunk length.
            val size = (offset + SEND_CHUNK_SIZE).coerceAtMost(data.size)
            val command =
                SendFullPedalParamsDataChunkCommand(data.sliceArray(offset..size - 1), offset = offset, isFinal = i == chunks-1)
            write(command, connection)
            delay(20)
        }
    }

    override suspend fun getFullPedalParams(
        size: Int,
        pingType: PingType
    ): Result<ByteArray> {
        // Holds the lock for the whole ping-and-read sequence, so two reads never interleave
        // chunks or race on previousPingChecksum.
        mutex.withLock {
            if (disableReadBack)
                return Result.Error(ErrorEntity.Unknown)

            // NONE and PRODUCT_ID skip the ping entirely and always go straight to the chunk read.
            if (pingType != PingType.NONE && pingType != PingType.PRODUCT_ID) {
                val pingData = this.ping(pingType) ?: return Result.Error(ErrorEntity.Unknown)

                pingDataCallback?.invoke(pingData)

                if (pingType.hasHashCode) {
                    val info = CurrentPresetInfoResponse(
                        pingData.currentPresetNumber,
                        pingData.isPresetEdited
                    )
                    presetInfoCallback?.invoke(info)
                    _presetInfoFlow.tryEmit(info)
                    // An unchanged checksum since the last ping returns an error before any chunk
                    // is read; -1 never counts as a match, so it always forces a full read.
                    if (previousPingChecksum == pingData.checksum && pingData.checksum != -1)
                        return Result.Error(
                            ErrorEntity.Unknown
                        )

                    previousPingChecksum = pingData.checksum
                }
            }

            val data = ByteArray(size)
            val chunks = (size + CHUNK_SIZE - 1) / CHUNK_SIZE
            for (i in 0..chunks - 1) {
                val offset = i * CHUNK_SIZE
                // With size 40 this gives chunks of 16, 16 and 8; size 0 reads nothing and returns
                // an empty array.
                val chunkSize = (offset + CHUNK_SIZE).coerceAtMost(size) - offset
                val command =
                    GetFullPedalParamsDataChunkCommand(offset = offset, chunkSize = chunkSize)
                val chunk =
                    writeAndRead(
                        command,
                        connection,
                        1
                    ).getOrNull() ?: return Result.Error(
                        ErrorEntity.Unknown
                    )

                // Without a hash code in the ping, the preset info is taken from the chunk data
                if (!pingType.hasHashCode) {
                    // Bytes are read as unsigned; a chunk too short to hold them yields null
                    // rather than failing.
                    val isCurrentPresetEdited = chunk.getOrNull(32)?.toInt()?.let { it and 0xFF }?.equals(1)
                    var currentPresetNumber = chunk.getOrNull(33)?.toInt()?.let { it and 0xFF }

                    if (pingType == PingType.SA_24X) {
                        // For SA_24X the preset at index 0 maps to 3, 3 maps to 0, and so on;
                        // values outside 0..5 become null.
                        val presetRemap = arrayListOf(3, 4, 5, 0, 1, 2)
                        currentPresetNumber = currentPresetNumber?.let { presetRemap.getOrNull(it) }
                    }

                    val info = CurrentPresetInfoResponse(
                        currentPresetNumber,
                        isCurrentPresetEdited
                    )
                    presetInfoCallback?.invoke(info)
                    _presetInfoFlow.tryEmit(info)
                }

                // The response must hold at least chunkSize bytes, and any extra bytes are
                // ignored.
                chunk.copyInto(data, destinationOffset = offset, endIndex = chunkSize)
            }
            return Result.Success(data)
        }
    }

    override suspend fun getHardwareOptions(
        hardwareOptionsReadCommandType: HardwareOptionsReadCommandType
    ): Result<ByteArray> {
        val readCommand = hardwareOptionsReadCommandType.readCommand.let { command ->
            writeAndRead(command, connection, 1)
        }.getOrNull() ?: return Result.Error(ErrorEntity.Unknown)

        // The length check only guarantees the field fits; the returned bytes run from
        // responseOffset to the end of the response.
        if (readCommand.size < hardwareOptionsReadCommandType.responseOffset + hardwareOptionsReadCommandType.length) {
            return Result.Error(ErrorEntity.Unknown)
        }

        val hardwareOptionsData =
            readCommand.drop(hardwareOptionsReadCommandType.responseOffset).toByteArray()
        return Result.Success(hardwareOptionsData)
    }

    override fun hostID(): String? = null

    override fun setPingDataCallback(pingDataCallback: (PingResponse) -> Unit) {
        this.pingDataCallback = pingDataCallback
    }

    override fun setPresetInfoCallback(presetInfoCallback: (CurrentPresetInfoResponse) -> Unit) {
        this.presetInfoCallback = presetInfoCallback
    }

    override fun disableReadback() {
        disableReadBack = true
    }

    override fun enableReadback() {
        disableReadBack = false
    }

    override fun resetPingCheckSum() {
        // The next ping with any nonzero checksum will then count as changed and trigger a full
        // read.
        previousPingChecksum = 0
    }
}
