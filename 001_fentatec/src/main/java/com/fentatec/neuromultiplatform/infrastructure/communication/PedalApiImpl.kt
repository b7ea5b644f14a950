package com.fentatec.neuromultiplatform.infrastructure.communication

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate
import com.fentatec.neuromultiplatform.common.calculateShortChecksum
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateRepo
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.domain.entities.MemoryType
import com.fentatec.neuromultiplatform.domain.entities.MidiMapStructure
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.RefreshTablesCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.RefreshTablesSA270_280_Command
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteEepromCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.command.shr
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.platformbuffer.toByteArray
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import org.koin.core.component.KoinComponent

class PedalApiImpl(
    private val connection: WiredDeviceConnection,
) : PedalApi, KoinComponent, FirmwareUpdateApi {
    private var pingDataCallback: ((PingResponse) -> Unit)? = null

    private var presetInfoCallback: ((CurrentPresetInfoResponse) -> Unit)? = null

    private val _presetInfoFlow: MutableStateFlow<CurrentPresetInfoResponse?> =
        MutableStateFlow(null)

    private var previousPingChecksum: Int = 0

    private var hardwareSetup: HardwareSetup? = null

    private var firmwareUpdateRepo: FirmwareUpdateRepo? = null

    private var pedalProductId: Int? = null

    /**
     * Not referenced in these methods, so calls on this class are not serialized by it here.
     */
    private val mutex = Mutex()

    private var _bootMode: Boolean = false

    fun setHardwareSetup(hardwareSetup: HardwareSetup) {
        this.hardwareSetup = hardwareSetup
        // Each call replaces the repo, so it always uses the latest hardware setup.
        firmwareUpdateRepo = FirmwareUpdateRepo(hardwareSetup, this, null)
    }

    override fun setProductId(productId: Int) {
        pedalProductId = productId
    }

    override suspend fun getMidiMap(midiMap: MidiMapStructure): ByteArray? {
        return when (midiMap.memoryType) {
            MemoryType.EEPROM -> getEepromMidiMap(midiMap)
            MemoryType.FLASH -> getFlashMidiMap(midiMap)
        }
    }

    override suspend fun setMidiMap(
        midiMap: MidiMapStructure,
        bytes: ByteArray,
    ) {
        when (midiMap.memoryType) {
            MemoryType.EEPROM -> {
                // Four 32-byte chunks move a 128-byte map, so bytes must hold at least 128 entries
                // or copyOfRange throws. Each chunk address is cut to one byte by toByte().
                for (i in 0..3) {
                    val offset = i * CHUNK_SIZE
                    val command =
                        WriteEepromCommand(
                            (midiMap.userMapAddressHex + offset).toByte(),
                            CHUNK_SIZE.toByte(),
                            bytes.copyOfRange(offset, offset + CHUNK_SIZE),
                        )
                    command.write(connection)
                }
            }
            MemoryType.FLASH -> {
                // Erases 5 * 32 = 160 bytes: one 32-byte header slot plus the 4 * 32 = 128 bytes
                // of map data. Flash must be erased before it is rewritten.
                eraseBlocks(midiMap.userMapAddressHex, 5 * 32)
                // Header written in front of the map data, ending with the checksum of the data
                val buffer =
                    PlatformBuffer.allocate(
                        32,
                        byteOrder = ByteOrder.BIG_ENDIAN,
                    )
                val checksum = calculateShortChecksum(bytes)
                buffer.writeByte((0xCF).toByte())
                buffer.writeByte((0x92).toByte())
                buffer.writeByte((0x80).toByte())
                buffer.writeByte((0x0).toByte())
                // The checksum goes low byte first, despite the big-endian buffer. For example,
                // 0x1234 is stored as 0x34 then 0x12.
                buffer.writeByte((checksum).toByte())
                buffer.writeByte((checksum shr 8).toByte())
                val bytesArray = buffer.toByteArray()

                val headerCommand =
                    WriteExtFlashCommand(
                        midiMap.userMapAddressHex,
                        bytesArray,
                    )
                headerCommand.write(connection)

                // Data starts after the 32-byte header slot. For example, i = 3 writes bytes
                // 96..127 at userMapAddressHex + 128.
                for (i in 0..3) {
                    val command =
                        WriteExtFlashCommand(
                            midiMap.userMapAddressHex + 32 + i * 32,
                            bytes.copyOfRange(i * 32, (i + 1) * 32),
                        )
                    command.write(connection)
                }
                // A null or unlisted product id falls through to the generic refresh command.
                if (pedalProductId in listOf(270, 280, 281)) {
                    val command = RefreshTablesSA270_280_Command()
                    command.write(connection)
                } else {
                    val command = RefreshTablesCommand()
                    command.write(connection)
                }
            }
        }
    }

    override suspend fun getPedalId(): Result<ByteArray?> {
        val command = ReadExtFlashCommand(0x7000)
        val result = command.writeAndRead(connection, expectMsgType = 1u)
        return if (result.isSuccess) {
            val response = result.getOrNull()!!
            // A valid record is 22 bytes: marker 5, a 20-byte id, then 0x30. A response shorter
            // than 22 bytes throws here.
            val responseFinal =
                if (response[0] == 5.toByte() && response[21] == 0x30.toByte()) {
                    response
                } else {
                    null
                }
            // Missing markers give success with a null id, not a failure.
            Result.success(responseFinal?.copyOfRange(1, 21))
        } else {
            // A failed read is passed through unchanged.
            result
        }
    }

    override suspend fun setPedalId(id: ByteArray): com.fentatec.neuromultiplatform.infrastructure.result.Result<Unit> {
        // The id block is erased first; without a readable erase reply nothing is written.
        val eraseResult = EraseExtFlashBlockCommand(0x7).writeAndRead(connection)
        val eraseResultBytes = if (eraseResult.isFailure) null else eraseResult.getOrNull()
        if (eraseResultBytes == null) {
            return com.fentatec.neuromultiplatform.infrastructure.result.Result.Error(ErrorEntity.Unknown)
        }
        // Lays out the same 22-byte record that getPedalId checks. id must hold at least 20 bytes.
        val command =
            WriteExtFlashCommand(
                0x7000,
                PlatformBuffer.allocate(
                    22,
                    byteOrder = ByteOrder.BIG_ENDIAN,
                ).apply {
                    writeByte(0x5)
                    writeBytes(id, 0, 20)
                    writeByte(0x30)
                }.toByteArray(),
            )
        command.write(connection)

        // Reads the record back to confirm the write. A null read-back, or an id longer than 20
        // bytes, fails the comparison and returns an error.
        val getPedalIdResult = getPedalId()
        val pedalId = if (getPedalIdResult.isFailure) null else getPedalIdResult.getOrNull()
        if (!id.contentEquals(pedalId)) {
            return com.fentatec.neuromultiplatform.infrastructure.result.Result.Error(ErrorEntity.Unknown)
        }

        return com.fentatec.neuromultiplatform.infrastructure.result.Result.Success(Unit)
    }

    companion object {
        var lastCtrlChanged: String = ""
        var lastSentValue: Int = 0
        const val CHUNK_SIZE = 32
        const val CHUNK_READ_SIZE = 16
    }
}
