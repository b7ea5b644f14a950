/*
 * Talks to a pedal over one WiredDeviceConnection. Nearly every operation builds a command object
 * and either sends it with write or sends it with writeAndRead, which returns the reply bytes as a
 * Result that the method then checks. The same class covers control values, chunked parameter
 * dumps, MIDI maps in EEPROM or external flash, preset slots stored as 4096-byte flash blocks
 * behind a 32-byte header, a text backup written by getBackup and read back by loadBackup, and
 * boot, firmware and display update steps. Shared state ties these together: callbacks and a flow
 * fed by getFullPedalParams, the last ping checksum, a mutex, the product id and the hardware
 * setup.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate
import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateRepo
import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo
import com.fentatec.neuromultiplatform.domain.entities.MemoryType
import com.fentatec.neuromultiplatform.domain.entities.MidiMapStructure
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BootExitCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BootResetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BurnPresetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EnterBootModeCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FactoryResetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FirmwarePingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetChecksumCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetExtFlashChecksumCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetFullPedalParamsDataChunkCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.LoadPresetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadEepromCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.RefreshTablesCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.RefreshTablesSA270_280_Command
import com.fentatec.neuromultiplatform.infrastructure.communication.command.SendFullPedalParamsDataChunkCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteBootFileChunkCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteBootFileStartCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteEepromCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayBootCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayBootExitCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayEraseCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayGetCheckSumCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.display.DisplayWriteCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.WriteDataCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.shr
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.log.logger
import com.fentatec.neuromultiplatform.infrastructure.platformbuffer.toByteArray
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import java.util.Locale
import kotlin.math.max
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Payload bytes per chunk in sendFullPedalParams; reading a dump back uses the smaller
 * CHUNK_READ_SIZE instead.
 */
private const val SEND_CHUNK_SIZE = 32

/**
 * Each instance keeps its own callbacks, checksum, setup, product id and boot flag for its
 * connection, while the companion's fields are shared by every instance.
 */
class PedalApiImpl(
    private val connection: WiredDeviceConnection,
) : PedalApi, KoinComponent, FirmwareUpdateApi {
    /**
     * Called from getFullPedalParams with each parsed ping reply; null until setPingDataCallback,
     * in which case pings still happen but nobody is told.
     */
    private var pingDataCallback: ((PingResponse) -> Unit)? = null

    /**
     * Gets the current preset number and edited flag, taken from the ping for hash-code ping types
     * or from each read chunk otherwise.
     */
    private var presetInfoCallback: ((CurrentPresetInfoResponse) -> Unit)? = null

    /**
     * Starts as null and is exposed read-only as presetInfoFlow; tryEmit on a MutableStateFlow
     * always replaces the value, so only the latest info is kept.
     */
    private val _presetInfoFlow: MutableStateFlow<CurrentPresetInfoResponse?> =
        MutableStateFlow(null)

    /**
     * When the next ping reports this same checksum (and it is not -1), getFullPedalParams returns
     * an error instead of reading; resetPingCheckSum sets it back to 0.
     */
    private var previousPingChecksum: Int = 0

    /**
     * getBootMode, updateFirmware, getIsNemesisADT and getFirmwareVersion depend on this; while it
     * is null they answer false, a failure response or "0.0".
     */
    private var hardwareSetup: HardwareSetup? = null

    private var firmwareUpdateRepo: FirmwareUpdateRepo? = null

    /**
     * Picks the refresh-table command in setMidiMap and is the fallback id in isBootModeEnabled;
     * null until setProductId is called.
     */
    private var pedalProductId: Int? = null

    /**
     * Guards getFullPedalParams and the write phase of writeExtFlashBlock, so their chunk
     * sequences never interleave on the connection. The lock is not reentrant, so neither guarded
     * section may call into the other.
     */
    private val mutex = Mutex()

    /**
     * Backing field of bootMode, overwritten by enterBootMode and getBootMode from the pedal's
     * replies.
     */
    private var _bootMode: Boolean = false

    fun setHardwareSetup(hardwareSetup: HardwareSetup) {
        this.hardwareSetup = hardwareSetup
        // A repository built here gets a null forced product type; updateFirmware builds its own
        // repository for each call.
        firmwareUpdateRepo = FirmwareUpdateRepo(hardwareSetup, this, null)
    }

    override fun setProductId(productId: Int) {
        pedalProductId = productId
    }

    /**
     * EEPROM reads always return 128 bytes with zeros for failed pages, while flash reads return
     * null when neither the user nor the factory map has a valid header.
     */
    override suspend fun getMidiMap(midiMap: MidiMapStructure): ByteArray? {
        return when (midiMap.memoryType) {
            MemoryType.EEPROM -> getEepromMidiMap(midiMap)
            MemoryType.FLASH -> getFlashMidiMap(midiMap)
        }
    }

    /**
     * Writes exactly 128 bytes of map data, so bytes must hold at least 128 bytes or copyOfRange
     * throws.
     */
    override suspend fun setMidiMap(
        midiMap: MidiMapStructure,
        bytes: ByteArray,
    ) {
        when (midiMap.memoryType) {
            MemoryType.EEPROM -> {
                // Four EEPROM writes of CHUNK_SIZE bytes at map address + 0, 32, 64 and 96, each
                // address cut to a byte.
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
                // Clears the block covering the 32-byte header plus four 32-byte data chunks (5 ×
                // 32 = 160 bytes) before anything is written.
                eraseBlocks(midiMap.userMapAddressHex, 5 * 32)
                // Header written in front of the map data, ending with the checksum of the data
                val buffer =
                    PlatformBuffer.allocate(
                        32,
                        byteOrder = ByteOrder.BIG_ENDIAN,
                    )
                // Sum over every byte passed in, not just the 128 that are written.
                val checksum = calculateChecksum(bytes)
                // The first two bytes are the marker that isMidiMapHeaderCorrect checks. Bytes 2
                // and 3 hold the size 0x0080 = 128, low byte first, which is how
                // appendBackupUserMidi reads SIZE. Bytes 4 and 5 hold the checksum, low byte
                // first.
                buffer.writeByte((0xCF).toByte())
                buffer.writeByte((0x92).toByte())
                buffer.writeByte((0x80).toByte())
                buffer.writeByte((0x0).toByte())
                buffer.writeByte((checksum).toByte())
                buffer.writeByte((checksum shr 8).toByte())
                val bytesArray = buffer.toByteArray()

                val headerCommand =
                    WriteExtFlashCommand(
                        midiMap.userMapAddressHex,
                        bytesArray,
                    )
                headerCommand.write(connection)

                // Data chunks go right after the header, at header address + 32, 64, 96 and 128.
                for (i in 0..3) {
                    val command =
                        WriteExtFlashCommand(
                            midiMap.userMapAddressHex + 32 + i * 32,
                            bytes.copyOfRange(i * 32, (i + 1) * 32),
                        )
                    command.write(connection)
                }
                // Product ids 270, 280 and 281 get their own refresh command; any other id, null
                // included, gets the general one.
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

    /**
     * Reads one external-flash chunk at PEDAL_ID_ADDRESS. A failed read is passed through
     * unchanged. A reply without the expected header and footer bytes gives success(null).
     * Otherwise the result is the bytes strictly between the header and the footer.
     */
    override suspend fun getPedalId(): kotlin.Result<ByteArray?> {
        val command = ReadExtFlashCommand(PEDAL_ID_ADDRESS)
        val result = command.writeAndRead(connection, 1)
        return if (result.isSuccess) {
            val response = result.getOrNull()!!
            val responseFinal =
                if (response[0] == PEDAL_ID_HEADER && response[PEDAL_ID_FOOTER_INDEX] == PEDAL_ID_FOOTER) {
                    response
                } else {
                    null
                }
            kotlin.Result.success(responseFinal?.copyOfRange(1, PEDAL_ID_FOOTER_INDEX))
        } else {
            result
        }
    }

    override suspend fun setPedalId(id: ByteArray): com.fentatec.neuromultiplatform.infrastructure.result.Result<Unit> {
        // The id block is erased first, and any failure of that erase ends the call with an error
        // before anything is written.
        val eraseResult = EraseExtFlashBlockCommand(PEDAL_ID_BLOCK_INDEX).writeAndRead(connection)
        val eraseResultBytes = if (eraseResult.isFailure) null else eraseResult.getOrNull()
        if (eraseResultBytes == null) {
            return com.fentatec.neuromultiplatform.infrastructure.result.Result.Error(ErrorEntity.Unknown)
        }
        // Record layout is a header byte, then PEDAL_ID_BYTE_SIZE id bytes, then a footer byte; id
        // must hold at least PEDAL_ID_BYTE_SIZE bytes.
        val command =
            WriteExtFlashCommand(
                PEDAL_ID_ADDRESS,
                PlatformBuffer.allocate(
                    PEDAL_ID_WITH_HEADERS_BYTE_SIZE,
                    byteOrder = ByteOrder.BIG_ENDIAN,
                ).apply {
                    writeByte(PEDAL_ID_HEADER)
                    writeBytes(id, 0, PEDAL_ID_BYTE_SIZE)
                    writeByte(PEDAL_ID_FOOTER)
                }.toByteArray(),
            )
        command.write(connection)

        // Reads the id back to check it. A failed read or a missing marker gives null, which never
        // matches id, so the call returns an error.
        val getPedalIdResult = getPedalId()
        val pedalId = if (getPedalIdResult.isFailure) null else getPedalIdResult.getOrNull()
        if (!id.contentEquals(pedalId)) {
            return com.fentatec.neuromultiplatform.infrastructure.result.Result.Error(ErrorEntity.Unknown)
        }

        return com.fentatec.neuromultiplatform.infrastructure.result.Result.Success(Unit)
    }

    /**
     * Fields here are shared by all instances, so the last control value is one value for every
     * connection.
     */
    companion object {
        /**
         * Written by setControlValue before any command is sent, so they hold the last requested
         * control even when nothing is sent for it.
         */
        var lastCtrlChanged: String = ""
        var lastSentValue: Int = 0
        const val CHUNK_SIZE = 32
        const val CHUNK_READ_SIZE = 16
    }


    override suspend fun setControlValue(parameterDescription: PedalParameterDescription, value: Int) {
        // The id "tap_tempo_b" is dropped before anything else, so it neither updates
        // lastCtrlChanged nor sends a command.
        if (parameterDescription.id == "tap_tempo_b") return
        lastCtrlChanged = parameterDescription.id
        lastSentValue = value


        println("${Clock.System.now()}: SET VALUE. ${parameterDescription.id}: $value")
        // A parameter without parametricSend info is only recorded and printed, and nothing goes
        // to the pedal.
        parameterDescription.parametricSend?.let {
            write(it.getParametricSendCommand(value), connection)
        }
    }

    override suspend fun setData(data: Array<UByte>) {
        write(getSetDataCommand(data), connection)
    }

    // Sends the bytes as they are.
    private fun getSetDataCommand(data: Array<UByte>): PedalCommand =
        WriteDataCommand(data.map { it.toByte() }.toByteArray())

    /**
     * Same send path as setControlValue, but without the skip rule, the recording or the log line.
     */
    override suspend fun setCombinedControlValue(sendInfo: ParametricSendInfo, value: Int) {
        write(sendInfo.getParametricSendCommand(value), connection)
    }

    /**
     * Returns null when the ping command fails; otherwise the reply is parsed according to
     * pingType.
     */
    override suspend fun ping(pingType: PingType): PingResponse? =
        writeAndRead(PingCommand(), connection, 1)
            .getOrNull()
            ?.let { PingResponse.parse(it, pingType) }

    override suspend fun loadMemoryPreset(presetIndex: Int) {
        write(LoadPresetCommand(presetIndex.toByte()), connection)
    }

    /**
     * writeAndRead makes the call wait for the pedal's reply, which is then ignored.
     */
    override suspend fun burnPreset(presetIndex: Int, presetName: String?) {
        writeAndRead(BurnPresetCommand(presetIndex.toByte(), presetName), connection)
    }

    /**
     * Copies the first 512 bytes of the source slot into the target slot, then erases the source
     * block. The erase comes last so the source still holds its data if the copy is interrupted.
     * Example: a start of 0x10000 with fromIndex 2 and toIndex 5 reads 0x12000, writes 0x15000 and
     * erases the block at 0x12000.
     */
    override suspend fun movePreset(presetsStartAddress: Int, fromIndex: Int, toIndex: Int) {
        val presetSize = 512
        // Each preset slot occupies a 4096-byte block in external flash
        val fromPresetBytes = readPresetMemoryArea(presetsStartAddress, fromIndex, presetSize)
        writeExtFlash(presetsStartAddress + 4096 * toIndex, fromPresetBytes)
        eraseBlocks(presetsStartAddress + 4096 * fromIndex, 4096)
    }

    /**
     * Erases exactly the one 4096-byte block that starts at the slot address.
     */
    override suspend fun erasePreset(presetsStartAddress: Int, index: Int) {
        val externalFlashPresetSize = 4096
        eraseBlocks(presetsStartAddress + externalFlashPresetSize * index, externalFlashPresetSize)
    }

    /**
     * The slot is read before writeExtFlash erases that same block, and the 512 bytes are then
     * written back into it.
     */
    override suspend fun pastePreset(presetsStartAddress: Int, slotIndex: Int) {
        val presetSize = 512
        // Each preset slot occupies a 4096-byte block in external flash
        val presetBytes = readPresetMemoryArea(presetsStartAddress, slotIndex, presetSize)
        writeExtFlash(presetsStartAddress + 4096 * slotIndex, presetBytes)
    }

    override suspend fun swapPreset(
        presetsStartAddress: Int,
        fromIndex: Int,
        toIndex: Int,
    ) {
        // Both slots are read before either is written, because each writeExtFlash erases its
        // target block first and would wipe data not yet read.
        val fromPresetBytes = readPresetMemoryArea(presetsStartAddress, fromIndex, 512)
        val toPresetBytes = readPresetMemoryArea(presetsStartAddress, toIndex, 512)

        writeExtFlash(presetsStartAddress + 4096 * toIndex, fromPresetBytes)
        writeExtFlash(presetsStartAddress + 4096 * fromIndex, toPresetBytes)
    }

    /**
     * Reads length / 32 chunks starting at the slot address; any remainder of length is dropped.
     * Example: a length of 512 gives 16 reads at +0, +32, … +480.
     */
    private suspend fun readPresetMemoryArea(
        presetsStartAddress: Int,
        fromIndex: Int,
        length: Int,
    ): ByteArray {
        val presetAddress = presetsStartAddress + 4096 * fromIndex
        val chunkCount = length / 32
        var presetData = ByteArray(0)
        for (i in 0 until chunkCount) {
            val command = ReadExtFlashCommand(presetAddress + 32 * i)
            val response = command.writeAndRead(connection, 1)
            // A failed read contributes a zero-filled chunk
            val chunk = response.getOrElse { ByteArray(32) }
            // Keeps only the first 32 bytes of each reply; a reply shorter than 32 bytes makes
            // sliceArray throw.
            presetData += chunk.sliceArray(0 until 32)
        }
        return presetData
    }

    /**
     * Erases the blocks that cover data, then writes 32-byte chunks. Example: 70 bytes at address
     * A are written as full chunks at A and A+32, then 6 bytes padded with 26 zeros at A+64.
     */
    override suspend fun writeExtFlash(
        address: Int,
        data: ByteArray,
    ) {
        eraseBlocks(address, data.size)

        val chunkCount = data.size / 32
        val remain = data.size % 32

        var chunkData: ByteArray
        for (i in 0 until chunkCount) {
            chunkData = data.sliceArray(i * 32 until ((i + 1) * 32))
            val command = WriteExtFlashCommand(address + 32 * i, chunkData)
            command.write(connection)
        }

        if (remain > 0) {
            chunkData = data.sliceArray(chunkCount * 32 until (chunkCount * 32 + remain))
            // Pad the last partial chunk with zeros to a full chunk
            chunkData += ByteArray(32 - remain)

            val command = WriteExtFlashCommand(address + 32 * chunkCount, chunkData)
            command.write(connection)
        }
    }

    /**
     * Erases ceil(length / 4096) blocks, starting at the block that contains startAddress. The
     * count depends only on length, not on where startAddress falls inside its block. Example: a
     * start of 12288 with a length of 5000 gives start block 3 and a count of 2, so blocks 3 and 4
     * are erased.
     */
    private suspend fun eraseBlocks(
        startAddress: Int,
        length: Int,
    ) {
        var eraseBlockCount = length / 4096
        val startBlock = startAddress / 4096
        if (length % 4096 != 0) eraseBlockCount++
        for (i in 0 until eraseBlockCount) {
            val command = EraseExtFlashBlockCommand(startBlock + i)
            // Each erase waits for the reply, but the reply is not checked.
            command.writeAndRead(connection)
        }
    }

    override suspend fun factoryReset() {
        val command = FactoryResetCommand()
        // Waits for the pedal's reply and discards it, so the caller never learns whether the
        // reset succeeded.
        command.writeAndRead(connection)
    }

    override suspend fun erasePedalId() {
        val command = EraseExtFlashBlockCommand(PEDAL_ID_BLOCK_INDEX)
        // A failed erase is swallowed, and the caller gets no signal.
        command.writeAndRead(connection).onFailure {
        }
    }


    /**
     * Splits data into 32-byte chunks, rounding up. Example: 70 bytes give 3 chunks (0–31, 32–63,
     * 64–69), and only the last one is flagged final. Empty data sends nothing.
     */
    override suspend fun sendFullPedalParams(data: ByteArray) {
        val chunks = (data.size + SEND_CHUNK_SIZE - 1) / SEND_CHUNK_SIZE
        for (i in 0..chunks - 1) {
            val offset = i * SEND_CHUNK_SIZE
            val size = (offset + SEND_CHUNK_SIZE).coerceAtMost(data.size)
            val command =
                SendFullPedalParamsDataChunkCommand(data.sliceArray(offset..size - 1), offset = offset, isFinalChunk = i == chunks-1)
            write(command, connection)
            // Pauses 20 ms after every chunk, the last one included.
            delay(20)
        }
    }

    override suspend fun getFullPedalParams(
        size: Int,
        pingType: PingType
    ): Result<ByteArray> {
        // The lock is held across the ping and every chunk read, so two dumps never mix their
        // replies.
        mutex.withLock {
            // While readback is disabled, each call returns an error without touching the
            // connection.
            if (disableReadBack)
                return Result.Error(ErrorEntity.Unknown)

            // NONE and PRODUCT_ID skip the ping; the checksum shortcut then never applies, and
            // preset info comes from the chunks.
            if (pingType != PingType.NONE && pingType != PingType.PRODUCT_ID) {
                // A failed ping ends the call with an error before any chunk is read.
                val pingData = this.ping(pingType) ?: return Result.Error(ErrorEntity.Unknown)

                pingDataCallback?.invoke(pingData)

                if (pingType.hasHashCode) {
                    val info = CurrentPresetInfoResponse(
                        pingData.currentPresetNumber,
                        pingData.isPresetEdited
                    )
                    presetInfoCallback?.invoke(info)
                    _presetInfoFlow.tryEmit(info)
                    // An unchanged checksum returns an error so the caller skips the read. The
                    // preset info above has already been emitted by then. A checksum of -1 never
                    // takes this path.
                    if (previousPingChecksum == pingData.checksum && pingData.checksum != -1)
                        return Result.Error(
                            ErrorEntity.Unknown
                        )

                    // Remembered only for hash-code ping types; other types leave the previous
                    // value alone.
                    previousPingChecksum = pingData.checksum
                }
            }

            // The result buffer is exactly size bytes long and is filled chunk by chunk.
            val data = ByteArray(size)
            // Example: a size of 40 gives 3 chunks at offsets 0, 16 and 32, with sizes 16, 16 and
            // 8.
            val chunks = (size + CHUNK_READ_SIZE - 1) / CHUNK_READ_SIZE
            for (i in 0..chunks - 1) {
                val offset = i * CHUNK_READ_SIZE
                val chunkSize = (offset + CHUNK_READ_SIZE).coerceAtMost(size) - offset
                val command =
                    GetFullPedalParamsDataChunkCommand(offset = offset, size = chunkSize)
                // One failed chunk ends the whole call with an error, and the bytes read so far
                // are dropped.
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
                    // Byte 32 of the chunk reply, read unsigned, means edited when it equals 1; a
                    // reply shorter than 33 bytes gives null.
                    val isCurrentPresetEdited = chunk.getOrNull(32)?.toInt()?.let { it and 0xFF }?.equals(1)
                    // Byte 33 of the reply, read unsigned, is the preset number, or null when the
                    // reply is too short.
                    var currentPresetNumber = chunk.getOrNull(33)?.toInt()?.let { it and 0xFF }

                    if (pingType == PingType.SA_24X) {
                        // SA_24X remap: 0→3, 1→4, 2→5, 3→0, 4→1, 5→2; any number above 5 becomes
                        // null.
                        val presetRemap = arrayListOf(3, 4, 5, 0, 1, 2)
                        currentPresetNumber = currentPresetNumber?.let { presetRemap.getOrNull(it) }
                    }

                    val info = CurrentPresetInfoResponse(
                        currentPresetNumber,
                        isCurrentPresetEdited
                    )
                    // Emitted once per chunk, so listeners see the same kind of info several times
                    // for one dump.
                    presetInfoCallback?.invoke(info)
                    _presetInfoFlow.tryEmit(info)
                }

                // Copies the first chunkSize bytes of the reply into data at offset; the reply
                // must hold at least chunkSize bytes or copyInto throws.
                chunk.copyInto(data, destinationOffset = offset, endIndex = chunkSize)
            }
            return Result.Success(data)
        }
    }

    override suspend fun getHardwareOptions(
        hardwareOptionsReadCommandType: HardwareOptionsReadCommandType
    ): Result<ByteArray> {
        // The command comes from the read type; a failed read returns an error.
        val readCommand = hardwareOptionsReadCommandType.getReadCommand().let { command ->
            writeAndRead(command, connection, 1)
        }.getOrNull() ?: return Result.Error(ErrorEntity.Unknown)

        // The reply must reach at least responseOffset + length bytes, or an error is returned.
        if (readCommand.size < hardwareOptionsReadCommandType.responseOffset + hardwareOptionsReadCommandType.length) {
            return Result.Error(ErrorEntity.Unknown)
        }

        // Returns everything from responseOffset to the end, which may be longer than length.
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

    /**
     * Read by getFullPedalParams, which returns an error at once while this flag is set.
     */
    override fun disableReadback() {
        disableReadBack = true
    }

    override fun enableReadback() {
        disableReadBack = false
    }

    /**
     * After a reset the next read goes ahead unless the pedal reports a checksum of exactly 0.
     */
    override fun resetPingCheckSum() {
        previousPingChecksum = 0
    }


    /**
     * Builds the text of a pedal backup: the header, the user MIDI map, the user global data,
     * the user EEPROM blocks, the user presets and the selector presets.
     */
    override suspend fun getBackup(backupStructure: BackupStructure): Result<String> {
        // The helpers called below append to this same builder and return it, so backup.toString()
        // at the end holds every section.
        val backup = StringBuilder()

        // Unsupported products are refused before anything is read.
        if (backupStructure.productId !in PRODUCT_ID_WITH_BACKUP_CAPABILITY) return Result.Error(ErrorEntity.Unknown)
        backup.apply {
            appendLine("START_DATA")
            appendLine("BACKUP_INFO;")
            appendLine("PRODUCT_ID=${backupStructure.productId};")
            appendLine("END_DATA")

        }

        // Set whenever any section yields data. If it stays false, the call returns an error even
        // though the BACKUP_INFO header was built.
        var backupInTime = false

        // The MIDI map and globals sections appear only when their address is set and the first
        // read succeeds.
        val builder = backup.appendBackupUserMidi(backupStructure.userMapAddressHex) { backupInTime = true }
            .appendBackupUserGlobal(backupStructure.userGlobalAddress) { backupInTime = true }

        // Only whole 32-byte blocks are read, but SIZE records the full length. Example: a length
        // of 100 reads 3 blocks (96 bytes) and writes SIZE=100.
        backupStructure.userEepromLength?.let { length ->
            val blocks = length / 32
            builder.append("START_DATA").appendLine()
                .appendLine("USER_EEPROM;")
                .appendLine("SIZE=${length};")
            val contentBuilder = StringBuilder()
            var address = 0

            repeat(blocks) {
                // The address is cut to its low 8 bits by toByte, so addresses above 127 reach the
                // command as negative bytes.
                val blockData = readExtEeprom(
                    address = address.toByte(),
                    length = 32
                )

                // An empty EEPROM reply abandons the whole backup with an error.
                if (blockData.isEmpty()) return Result.Error(ErrorEntity.Unknown)

                address += 32
                backupInTime = true
                // 64 hex characters stand for one 32-byte block.
                contentBuilder.append(blockData.toHexString(64))
            }
            builder.appendLine("${contentBuilder};").append("END_DATA").appendLine()
        }

        val presetNames = mutableListOf<String>()

        for (i in 0 until backupStructure.userPresetCount) {
            // User preset slots are 4096 bytes apart starting at userPresetStartAddress; an
            // unreadable or invalid slot gives null.
            val userPreset = getPreset(
                backupStructure.userPresetStartAddress + i * 4096,
                index = null
            )
            // Slot numbers are 1-based and padded to three digits, so slot 0 is listed as "001".
            val presetIndex = "${i + 1}".padStart(3, '0')

            userPreset?.let {
                backupInTime = true
                val bytesCount = it.data.size
                builder.appendLine("START_DATA")
                    .appendLine("USER_PRESET;")
                    .appendLine("LOCATION=${i};")
                    .appendLine("SIZE=${bytesCount};")

                if (!it.name.isNullOrBlank()) {
                    // The name is padded with NUL characters up to 32 characters. loadBackup
                    // treats any name other than empty or NONAME as present and then reads 32
                    // extra bytes.
                    val padding = "\u0000".repeat(32 - it.name.length)
                    builder.appendLine("NAME=${it.name}${padding};")
                } else {
                    builder.appendLine("NAME=NONAME;")
                }
                // VERSION is written only for products 270, 280 and 281; loadBackup expects it in
                // the same field for 0x010E, 0x0118 and 0x0119, which are the same three numbers.
                if (backupStructure.productId == 270 ||
                    backupStructure.productId == 280 ||
                    backupStructure.productId == 281
                ) {
                    builder.append("VERSION=${it.presetVersion};").appendLine()
                }
                val contentBuilder = StringBuilder()
                // The content is the data hex, followed by the 32 name bytes when there is a name,
                // which is why loadBackup adds 32 to SIZE for named presets.
                contentBuilder.append(it.data.toHexString(it.data.size * 2))
                // add name bytes
                if (!it.name.isNullOrBlank()) contentBuilder.append(it.nameData.toHexString(it.nameData.size * 2))
                builder.appendLine("$contentBuilder;").append("END_DATA").appendLine()
                // Every slot adds one line to the name list, including empty slots.
                presetNames.add("Preset $presetIndex - ${it.name?.trim()}")
            } ?: presetNames.add("Preset $presetIndex - empty")
        }

        // Only the size of selectorPositions is used here; slot i sits at
        // selectorPositionStartAddress + i × 4096.
        backupStructure.selectorPositionStartAddress?.let {
            for (i in backupStructure.selectorPositions.indices) {
                val userPreset = getPreset(it + i * 4096, index = null)
                if (userPreset != null) {
                    backupInTime = true
                    val bytesCount = userPreset.data.size

                    builder.appendLine("START_DATA")
                        .appendLine("USER_PRESET_SELECTOR;")
                        .appendLine("LOCATION=${i};")
                        .appendLine("SIZE=${bytesCount};")

                    // Selector names are trimmed rather than padded, unlike user preset names.
                    if (!userPreset.name.isNullOrBlank()) builder
                        .appendLine("NAME=${userPreset.name.trim()};")
                    else builder.appendLine("NAME=NONAME;")

                    val contentBuilder = StringBuilder()
                    contentBuilder.append(userPreset.data.toHexString(userPreset.data.size * 2))
                    // add name bytes
                    if (!userPreset.name.isNullOrBlank())
                        contentBuilder.append(
                            userPreset.nameData.toHexString(userPreset.nameData.size * 2)
                        )
                    builder.appendLine("$contentBuilder;").append("END_DATA").appendLine()
                }

            }
        }

        // The name list follows all data blocks. When the backup is loaded it lands after the last
        // data field, and loadBackup never reads it because it reads fields by position.
        if (presetNames.isNotEmpty()) builder.appendLine("\r\nPreset Name List")
        presetNames.forEach { builder.appendLine(it) }
        // Every "\n" becomes "\r\n" in the final text; the whole backup is an error if nothing was
        // read.
        return if (backupInTime) Result.Success(backup.toString().replace("\n", "\r\n"))
        else Result.Error(ErrorEntity.Unknown)
    }



    // Parses a backup string into its blocks and writes each known block to the pedal.
    override suspend fun loadBackup(backupString: String, backupStructure: BackupStructure): Result<Unit> {
        // Refuses unsupported products before parsing; blocks are then handled in file order, and
        // any bad block stops the load, leaving earlier blocks already written.
        if (!PRODUCT_ID_WITH_BACKUP_CAPABILITY.contains(backupStructure.productId)) {
            return Result.Error(ErrorEntity.Unknown)
        }

        val begin = "START_DATA"
        val end = "END_DATA"
        val delimiter = "@"
        // Each START_DATA turns into "@" and the END_DATA markers and line breaks are removed.
        // Example: "START_DATA\nUSER_GLOBALS;\nSIZE=64;\nAB…;\nEND_DATA" becomes
        // "@USER_GLOBALS;SIZE=64;AB…;".
        var data = backupString.replace(begin, delimiter)
        data = data.replace(end, "")
        data = data.replace("\r\n", "")
        data = data.replace("\n", "")
        // The first token is whatever comes before the first START_DATA; it matches no known block
        // name and is ignored.
        val tokens = data.split(delimiter)

        for (block in tokens) {
            // Fields are read by position: 0 is the block name, then SIZE, LOCATION and the others
            // in the order getBackup writes them.
            val info = block.split(";")
            val structInfo = info.getOrNull(0)

            // A BACKUP_INFO block for a different or unreadable product id stops the load. A
            // backup with no BACKUP_INFO block is not refused.
            if (structInfo?.endsWith("BACKUP_INFO") == true) {
                val productId = getNamedInt(info.getOrNull(1), "PRODUCT_ID")
                if (productId == null || productId != backupStructure.productId) {
                    return Result.Error(ErrorEntity.Unknown)
                }
            }

            if (structInfo?.endsWith("USER_MIDI_CC_MAP") == true) {
                val size = getNamedInt(info.getOrNull(1), "SIZE")
                val data = parseStringToBytes(info.getOrNull(2), size)
                val startAddress = backupStructure.userMapAddressHex
                if (startAddress == null || data == null || size == null || size < 0) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                // Rewritten with the same header value that setMidiMap writes, with erase on, no
                // params and no name.
                writeExtFlashBlock(backupStructure.productId, data, startAddress, size, 0xCF92, true, listOf(), false)
            }

            if (structInfo?.endsWith("USER_GLOBALS") == true) {
                val size = getNamedInt(info.getOrNull(1), "SIZE")
                val data = parseStringToBytes(info.getOrNull(2), size)
                val startAddress = backupStructure.userGlobalAddress
                if (startAddress == null || data == null || size == null || size < 0) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                // Globals get their own header value; like the MIDI map, the area is erased first
                // and written without a name.
                writeExtFlashBlock(backupStructure.productId, data, startAddress, size, 0xAA87, true, listOf(), false)
            }

            if (structInfo?.endsWith("USER_EEPROM") == true) {
                val size = getNamedInt(info.getOrNull(1), "SIZE")
                val data = parseStringToBytes(info.getOrNull(2), size)
                val eepromLength = backupStructure.userEepromLength
                // data must cover eepromLength rounded up to whole 32-byte blocks. Example: a
                // length of 100 needs 128 bytes, which lets the slice below always take a full 32
                // bytes.
                if (eepromLength == null || data == null || data.size < (eepromLength + 31) / 32 * 32) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                // Blocks are written at addresses 0, 32, 64 and so on, each cut to a byte like the
                // reads in getBackup.
                for (i in 0..< eepromLength step 32) {
                    val partialData = data.sliceArray(i..< i + 32)
                    val command: PedalCommand = WriteEepromCommand(i.toByte(), 32, partialData)
                    command.write(connection)
                }
            }

            // "USER_PRESET_SELECTOR" does not end with "USER_PRESET", so selector blocks never
            // take this branch.
            if (structInfo?.endsWith("USER_PRESET") == true) {
                // Product 0x00A3 gets its own header value; every other product uses 0xEE37, the
                // value getPreset checks for.
                val presetValidator = if (backupStructure.productId == 0x00A3) {
                    0xBB76
                } else {
                    0xEE37
                }
                val presetLocation = getNamedInt(info.getOrNull(1), "LOCATION")
                var size = getNamedInt(info.getOrNull(2), "SIZE")
                // A padded name keeps its NUL characters here; it is only tested for being empty
                // or NONAME.
                var name = info.getOrNull(3)?.replace("NAME=", "")
                val includesName = name != null && name != "" && name != "NONAME"
                var version: Int? = 0
                if (includesName) {
                    // A named preset's hex holds 32 name bytes after the data, so 32 is added to
                    // the parsed size.
                    size = size?.plus(32)
                }
                // For 0x010E, 0x0118 and 0x0119 (270, 280, 281), field 4 is VERSION and the hex
                // moves to field 5.
                val data =
                    if (backupStructure.productId == 0x010E || backupStructure.productId == 0x0118 || backupStructure.productId == 0x0119) {
                        version = getNamedInt(info.getOrNull(4), "VERSION")
                        parseStringToBytes(info.getOrNull(5), size)
                    } else {
                        parseStringToBytes(info.getOrNull(4), size)
                    }
                // A missing or unreadable VERSION for those products fails the load; for other
                // products the version stays 0.
                if (presetLocation == null || size == null || version == null || data == null ||
                    presetLocation < 0 || size < 0
                ) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                val startAddress = backupStructure.userPresetStartAddress + presetLocation * 4096
                // The version travels as a one-byte param and is placed right after the fixed
                // header fields.
                val param = FirmwareUpdateApi.ParamBase.ParamByte(version.toByte())
                writeExtFlashBlock(backupStructure.productId, data, startAddress, size, presetValidator, true, listOf(param), includesName)
            }

            if (structInfo?.endsWith("USER_PRESET_SELECTOR") == true) {
                val presetLocation = getNamedInt(info.getOrNull(1), "LOCATION")
                var size = getNamedInt(info.getOrNull(2), "SIZE")
                val name = info.getOrNull(3)?.replace("NAME=", "")
                val includesName = name != null && name != "" && name != "NONAME"
                if (includesName) {
                    size = size?.plus(32)
                }
                // Selector blocks have no VERSION field, so their hex is always field 4.
                val data = parseStringToBytes(info.getOrNull(4), size)
                val startAddress = backupStructure.selectorPositionStartAddress
                if (presetLocation == null || size == null || startAddress == null || data == null ||
                    presetLocation < 0 || size < 0
                ) {
                    return Result.Error(ErrorEntity.Unknown)
                }
                val address = startAddress + presetLocation * 4096
                // Selector slots always use the 0xEE37 header and take no params.
                writeExtFlashBlock(backupStructure.productId, data, address, size, 0xEE37, true, listOf(), includesName)
            }
        }
        // Succeeds even when no block matched a known name.
        return Result.Success(Unit)
    }

    /**
     * Adds the bytes as unsigned values; the Short wraps, so the result is the sum modulo 65536.
     * Example: 0xFF and 0x02 give 257 = 0x0101. length -1 means the whole array.
     */
    private fun calculateChecksum(toCalculate: ByteArray, length: Int = -1): Int {
        val bytesToCalculate = if (length == -1) toCalculate.size else length
        var retval: Short = 0
        for (i in 0 until bytesToCalculate) {
            retval = (retval + (toCalculate[i].toInt() and 255)).toShort()
        }
        return retval.toInt() and 65535
    }


    override val presetInfoFlow: Flow<CurrentPresetInfoResponse?>
        get() = _presetInfoFlow
    /**
     * Removes every "=" and every occurrence of fieldName, then parses what is left. Example:
     * "SIZE=512" becomes "512", giving 512. Any other leftover text gives null.
     */
    private fun getNamedInt(source: String?, fieldName: String): Int? {
        source?.let { string ->
            val str = string.replace("=", "")
            val str2 = str.replace(fieldName, "")
            str2.toIntOrNull()?.let { value ->
                return value
            }
        }
        return null
    }

    /**
     * Reads length bytes from pairs of hex characters and returns null when the string is too
     * short or any pair is not hex. Example: "0AFF" with a length of 2 gives 0x0A, 0xFF. Extra
     * characters are ignored.
     */
    private fun parseStringToBytes(input: String?, length: Int?): ByteArray? {
        if (input == null || length == null || input.length < length * 2) return null

        val dataClone =
            PlatformBuffer.allocate(
                size = length,
                byteOrder = ByteOrder.BIG_ENDIAN
            )
        for (i in 0 until length) {
            dataClone.writeByte(input.substring(i * 2, i * 2 + 2).toIntOrNull(16)?.toByte() ?: return null)
        }
        return dataClone.toByteArray()
    }

    /**
     * Writes a 32-byte info header followed by data into erased external flash. The header holds
     * the marker (header), the data size, the checksum, an optional name flag and then params.
     */
    override suspend fun writeExtFlashBlock(
        productId: Int,
        data: ByteArray,
        address: Int,
        length: Int,
        header: Int,
        blockErase: Boolean,
        params: List<FirmwareUpdateApi.ParamBase>,
        hasName: Boolean
    ) {
        // The block count includes the 32-byte header. Example: a length of 512 makes 544 bytes,
        // which fits 1 block; a length of 4070 makes 4102 bytes and needs 2 blocks.
        var count = (length + 32) / 4096
        val startBlock = address / 4096
        if ((length + 32) % 4096 != 0) {
            count++
        }

        // With a name, the last 32 bytes (the name) are left out of the checksum.
        val checksum = if(hasName) calculateChecksum(data, data.size - 32)  else calculateChecksum(data)

        for (i in 0 until count) {
            if(blockErase) {
                val eraseCommand = EraseExtFlashBlockCommand(startBlock + i)

                val data = eraseCommand.writeAndRead(connection).getOrNull()
                if (data is ByteArray) {
                    // A reply that is too short or does not start with 0x37 is only logged; the
                    // write goes ahead regardless.
                    if (data.size <= 1 || data[0] != 0x37.toByte()) {
                        logger.d { "Erase failed" }
                    }
                }
            }
        }

        var bytesWritten = 0
        var currentAddress = address

        // Example: a length of 552 gives 17 full chunks and 8 bytes in a final write.
        val numFullChunks = length / 32
        val finalTransmissionSize = length - (numFullChunks * 32)

        val info = ByteArray(32)
        var paramStart = 6
        // The size stored in the header excludes the name bytes, matching what getPreset reads
        // from bytes 2 and 3.
        val totalDataSize = if(hasName) data.size - 32 else length

        // Byte order: the marker high byte first (0xEE37 gives 0xEE, 0x37); the size and the
        // checksum low byte first.
        info[0] = (header shr 8).toByte()
        info[1] = header.toByte()
        info[2] = ((totalDataSize and 255)).toByte()
        info[3] = (((totalDataSize shr 8) and 255)).toByte()
        info[4] = (checksum and 255).toByte()
        info[5] = (((checksum shr 8) and 255)).toByte()


        // Byte 6 set to 1 marks a trailing name, which getPreset checks before reading the name
        // chunk.
        if(hasName) {
           info[6] = 1.toByte()
           paramStart++
        }

        // a header value of 0xFFFF means no info block is written
        val isIdxFact =
            header != 0xFFFF

        // Product 270 without a name gets an explicit 0 at byte 6, so its params start at byte 7
        // as for named presets; other unnamed products start params at byte 6.
        if(!hasName) {
            if(productId == 270) {
                info[6] = 0.toByte()
                paramStart++
            }
        }

        params.forEach {
            when(it) {
                is FirmwareUpdateApi.ParamBase.ParamByte -> {
                    info[paramStart] = it.value
                    paramStart++
                }
                is FirmwareUpdateApi.ParamBase.ParamFloat -> {
                    // The float is truncated to an Int and stored low byte first.
                    info[paramStart] = it.value.toInt().toByte()
                    info[paramStart+1] = (it.value.toInt() shr 8).toByte()
                    info[paramStart+2] = (it.value.toInt() shr 16).toByte()
                    info[paramStart+3] = (it.value.toInt() shr 24).toByte()
                    paramStart += 4
                }
                is FirmwareUpdateApi.ParamBase.ParamInt -> {
                    val sourceInt = it.value
                    // Stored low byte first, one byte per 8 bits.
                    info[paramStart] = (sourceInt and 0xFF).toByte()
                    info[paramStart+1] = (sourceInt shr 8 and 0xFF).toByte()
                    info[paramStart+2] = (sourceInt shr 16 and 0xFF).toByte()
                    info[paramStart+3] = (sourceInt shr 24 and 0xFF).toByte()
                    paramStart += 4
                }
                is FirmwareUpdateApi.ParamBase.ParamUShort -> {
                    val value = it.value
                    // Low byte, then high byte.
                    info[paramStart] = value.toByte()
                    info[paramStart+1] = (value.toInt() and 0xFFFF shr 8 and 0xFF).toByte()
                    paramStart += 2
                }
            }
        }

            // Holds the shared lock for the whole write sequence, so a dump read cannot interleave
            // with it.
            mutex.withLock {
                // With the info header, data starts 32 bytes after address; a header of 0xFFFF
                // puts the data at address itself.
                if(isIdxFact) {
                    val writeHeaderCommand = WriteExtFlashCommand(currentAddress, info)
                    writeHeaderCommand.write(connection)

                    currentAddress += 32
                }

                for (j in 0 until numFullChunks) {
                    // This check only logs; the copyOfRange below still throws if data is too
                    // short.
                    if (bytesWritten + 32 > data.size) {
                        logger.d { "out of bounds" }
                    }
                    val writeCommand = WriteExtFlashCommand(
                        currentAddress,
                        data.copyOfRange(bytesWritten, bytesWritten + 32)
                    )
                    writeCommand.write(connection)

                    bytesWritten += 32
                    currentAddress += 32
                }

                // Unlike writeExtFlash, the last partial chunk is sent unpadded, with only its
                // remaining bytes.
                if (finalTransmissionSize > 0) {
                    val writeCommandFinal =
                        WriteExtFlashCommand(
                            currentAddress,
                            data.copyOfRange(bytesWritten, bytesWritten + finalTransmissionSize)
                        )
                    writeCommandFinal.write(connection)
                }
            }
    }


    /**
     * Adds a USER_MIDI_CC_MAP section when the first chunk at the map address has the map marker.
     * A failed first read leaves the builder unchanged.
     */
    private suspend fun StringBuilder.appendBackupUserMidi(userMapAddressHex: Int?, onSuccess: () -> Unit = {}): StringBuilder {
        if (userMapAddressHex != null) {
            var readLength = 0
            val midiMapReadBytes = readExtFlash(userMapAddressHex).getOrElse { return this }
            if (midiMapReadBytes.isMidiMapHeaderCorrect()) {
                onSuccess.invoke()
                // Size is taken from header bytes 2 and 3, low byte first.
                val size = ((midiMapReadBytes[3].toInt() and 0xFF) shl 8) + (midiMapReadBytes[2].toInt() and 0xFF)
                appendLine("START_DATA")
                appendLine("USER_MIDI_CC_MAP;")
                appendLine("SIZE=$size;")
                // The map data follows the 32 byte header; failed reads are filled with zeros
                val chunk = StringBuilder()
                var address = userMapAddressHex + 32
                // Reads are rounded up to whole chunks. Example: a size of 100 reads 4 chunks, so
                // 256 hex characters follow SIZE=100; loadBackup parses only the first 100 bytes.
                while (readLength < (size)) {
                    val midiRead = readExtFlash(address).getOrDefault(ByteArray(32))
                    chunk.append(midiRead.toHexString(64))
                    address+= 32
                    readLength += 32
                }
                appendLine("$chunk;")
                appendLine("END_DATA")
            }
        }
        return this
    }

    /**
     * Same as the MIDI section, except only an empty first reply is refused; no marker is checked.
     */
    private suspend fun StringBuilder.appendBackupUserGlobal(userGlobalAddress: Int?, onSuccess: () -> Unit = {}): StringBuilder {
        if (userGlobalAddress != null) {
            var readLength = 0
            val midiMapReadBytes = readExtFlash(userGlobalAddress).getOrElse { return this }
            if (midiMapReadBytes.isNotEmpty()) {
                onSuccess.invoke()
                val size = ((midiMapReadBytes[3].toInt() and 0xFF) shl 8) + (midiMapReadBytes[2].toInt() and 0xFF)
                appendLine("START_DATA")
                appendLine("USER_GLOBALS;")
                appendLine("SIZE=$size;")
                // The global data follows the 32 byte header; failed reads are filled with zeros
                val chunk = StringBuilder()
                var address = userGlobalAddress + 32
                while (readLength < (size)) {
                    val midiRead = readExtFlash(address).getOrDefault(ByteArray(32))
                    chunk.append(midiRead.toHexString(64))
                    address+= 32
                    readLength += 32
                }
                appendLine("$chunk;")
                appendLine("END_DATA")
            }
        }
        return this
    }

    private suspend inline fun StringBuilder.appendBackupUserEeprom(
        userEepromLength: Int?,
        onSuccess: () -> Unit = {},
        onError: () -> Unit = {}
    ): StringBuilder {
        if (userEepromLength != null) {
            val blockSize = 32
            // Only whole blocks are read
            val blocks = userEepromLength / blockSize
            appendLine("START_DATA")
            appendLine("USER_EEPROM;")
            appendLine("SIZE=$userEepromLength;")
            val chunk = StringBuilder()
            var address = 0
            var block = 0
            while (block < blocks) {
                val eepromData = readExtEeprom(address.toByte(), blockSize)
                if (eepromData.isEmpty()) {
                    onError.invoke()
                }
                address+= blockSize
                onSuccess.invoke()
                chunk.append(eepromData.toHexString(64))
                block++
            }
            appendLine("$chunk;")
            appendLine("END_DATA")
        }
        return this
    }

    /**
     * Reads the 32-byte header, then the data chunks, then an optional 32-byte name. Any failed
     * read or wrong marker returns null. Without a readable name, the name is "User Preset
     * #(index+1)" when index is given, or an empty string otherwise.
     */
    override suspend fun getPreset(address: Int, index: Int?): PresetInfo? {
        val presetHeaderResult = readExtFlash(address)
        // The header's first two bytes must be 0xEE (-18 as a byte) and 0x37 (55).
        return presetHeaderResult.fold(
            onSuccess = { header ->
                val presetData = ArrayList<Byte>()
                val presetName = ArrayList<Byte>()

                if (
                    header[0] != (-18).toByte() ||
                    header[1] != 55.toByte()
                ) {
                    return@fold null
                }

                // Preset size is stored little-endian in header bytes 2 and 3
                val presetByteSize = (header[3].toUByte().toInt() shl 8) +
                    header[2].toUByte().toInt()

                val partitions = presetByteSize / 32
                val extra = presetByteSize - (partitions * 32)

                var successfulPresetRead = true
                for (i in 1..partitions) {
                    // Data starts at address + 32. Example: a size of 520 gives 16 full chunks at
                    // +32 to +512, then 8 extra bytes from +544.
                    val presetRead = readExtFlash(address + (i * 32))
                    val success = presetRead.fold(
                        onSuccess = { data ->
                            for (b in data.slice(0..31)) {
                                // Only the first 32 bytes of each reply are used; a shorter reply
                                // makes slice throw.
                                presetData.add(b)
                            }
                            true
                        }, onFailure = { _ ->
                            false
                        }
                    )
                    if (!success) {
                        successfulPresetRead = false
                        break
                    }
                }

                if (successfulPresetRead && extra > 0) {
                    // The leftover bytes come from the chunk after the last full one, and only the
                    // first extra bytes are kept.
                    val presetRead = readExtFlash(address + ((partitions + 1) * 32))
                    val success = presetRead.fold(
                        onSuccess = { data ->
                            for (b in data.slice(0..<extra)) {
                                presetData.add(b)
                            }
                            true
                        }, onFailure = { _ ->
                            false
                        }
                    )
                    if (!success) {
                        successfulPresetRead = false
                    }
                }

                if (!successfulPresetRead) {
                    return@fold null
                }

                val hasName = header[6] == 1.toByte()
                var presetNameString: String? = null

                if (hasName) {
                    // The name directly follows the data, at address + 32 + size, which is where
                    // writeExtFlashBlock places it.
                    val presetRead = readExtFlash(address + 32 + presetByteSize)
                    val success = presetRead.fold(
                        onSuccess = { data ->
                            presetName.addAll(data.slice(0..31))
                            true
                        }, onFailure = { _ ->
                            false
                        }
                    )
                    if (!success) {
                        return@fold null
                    }

                    // Bytes become characters, and everything from the first character outside
                    // printable ASCII is cut. The result is trimmed and cut again at the first run
                    // of four or more whitespace characters. Example: "Lead" followed by NULs
                    // becomes "Lead".
                    presetNameString = presetName.joinToString("", transform = { it.toInt().toChar().toString() })
                        .replace("[^\\x20-\\x7E].*".toRegex(), "")
                        .trim()
                        .replace("\\s{4,}.*".toRegex(), "")
                }

                val presetDefaultName = index?.let { "User Preset #${it + 1}" }.orEmpty()
                PresetInfo(
                    name = if (presetNameString.isNullOrEmpty()) presetDefaultName else presetNameString,
                    nameData = presetName.toByteArray(),
                    data = presetData.toByteArray(),
                    presetVersion = 0xFF and header[7].toInt()
                )
            }, onFailure = { _ ->
                null
            }
        )
    }

    /**
     * Each byte becomes two uppercase hex digits, and the result is cut to size characters.
     * Example: 0x0A, 0xFF with a size of 4 gives "0AFF". A size longer than the string throws.
     */
    private fun ByteArray.toHexString(size: Int): String {
        return joinToString("", transform = { it.toUByte().toString(16).padStart(2, '0') })
            .slice(0 until size)
            .uppercase(Locale.ROOT)
    }

    private suspend inline fun StringBuilder.appendBackupUserPresets(
        structure: BackupStructure,
        reportProgress: () -> Unit
    ): StringBuilder {
        val presetNamesList = ArrayList<String>()
        val dataBuilder = this

        for (index in 0 until structure.userPresetCount) {
            val address = structure.userPresetStartAddress + (index * 4096)
            val preset = getPreset(address, null)
            val presetSlotNumber = (index + 1).toString().padStart(3, '0')
            if (preset != null) {
                reportProgress()

                val presetByteSize = preset.data.size

                dataBuilder.append("START_DATA")
                dataBuilder.appendLine()
                dataBuilder.append("USER_PRESET;")
                dataBuilder.appendLine()
                dataBuilder.append("LOCATION=$index;")
                dataBuilder.appendLine()
                dataBuilder.append("SIZE=$presetByteSize;")
                dataBuilder.appendLine()

                if (preset.name.isNullOrBlank()) {
                    dataBuilder.append("NAME=NONAME;")
                    dataBuilder.appendLine()
                } else {
                    val presetName = "${preset.name}${("\u0000".repeat(32 - preset.name.length))};"
                    dataBuilder.append("NAME=$presetName")
                    dataBuilder.appendLine()
                }

                if (
                    structure.productId == 270 ||
                    structure.productId == 280 ||
                    structure.productId == 281
                ) {
                    dataBuilder.append("VERSION=${preset.presetVersion};")
                    dataBuilder.appendLine()
                }

                val content = StringBuilder().apply {
                    append(preset.data.toHexString(preset.data.size * 2))
                    if (!preset.name.isNullOrBlank()) {
                        append(preset.nameData.toHexString(preset.nameData.size * 2))
                    }
                }

                dataBuilder.append("$content;")
                dataBuilder.appendLine()
                dataBuilder.append("END_DATA")
                dataBuilder.appendLine()

                presetNamesList.add("Preset $presetSlotNumber - ${preset.name?.trim()}")
            } else {
                presetNamesList.add("Preset $presetSlotNumber - empty")
            }
        }

        structure.selectorPositionStartAddress?.let {
            for (p in structure.selectorPositions.indices) {
                val address =
                    it + (p * 4096)
                val preset = getPreset(address, null)

                if (preset != null) {
                    reportProgress()

                    val presetByteSize = preset.data.size

                    dataBuilder.append("START_DATA")
                    dataBuilder.appendLine()
                    dataBuilder.append("USER_PRESET_SELECTOR;")
                    dataBuilder.appendLine()
                    dataBuilder.append("LOCATION=$p;")
                    dataBuilder.appendLine()
                    dataBuilder.append("SIZE=$presetByteSize;")
                    dataBuilder.appendLine()

                    if (preset.name.isNullOrBlank()) {
                        dataBuilder.append("NAME=NONAME;")
                        dataBuilder.appendLine()
                    } else {
                        dataBuilder.append("NAME=${preset.name?.trim()};")
                        dataBuilder.appendLine()
                    }

                    val content = StringBuilder().apply {
                        append(preset.data.toHexString(preset.data.size * 2))
                        if (!preset.name.isNullOrBlank()) {
                            append(preset.nameData.toHexString(preset.nameData.size * 2))
                        }
                    }

                    dataBuilder.append("$content;")
                    dataBuilder.appendLine()
                    dataBuilder.append("END_DATA")
                    dataBuilder.appendLine()
                }
            }
        }

        if (presetNamesList.isNotEmpty()) {
            dataBuilder.append("\r\nPreset Name List").appendLine()
        }

        for (n in presetNamesList) {
            dataBuilder.append(n).appendLine()
        }

        return dataBuilder
    }


	override var bootMode: Boolean
		get() = _bootMode
		set(value) {
			_bootMode = value
		}

	/**
	 * Failures are printed and then returned unchanged to the caller.
	 */
	private suspend fun readExtFlash(address: Int): kotlin.Result<ByteArray> {
        return writeAndRead(ReadExtFlashCommand(address), connection, 1).onFailure {
                println("ReadExtFlashCommand error: ${it.message}")
		}
	}

	/**
	 * Returns an empty array when the read fails, and otherwise at most length bytes of the reply.
	 */
	private suspend fun readExtEeprom(
		address: Byte, 
		length: Int
	): ByteArray {
		return writeAndRead(
			ReadEepromCommand(address, length.toByte()),
			connection,
			1,
		).getOrDefault(byteArrayOf())
			.take(length).toByteArray()
	}

	/**
	 * Checks the two marker bytes that setMidiMap writes at the start of a flash map.
	 */
	private fun ByteArray.isMidiMapHeaderCorrect(): Boolean {
		return (this.size >= 2) && this[0] == 0xCF.toByte() && this[1] == 0x92.toByte()
	}

	/**
	 * Hosting is not supported here, so the result is always an error.
	 */
	override suspend fun getHostedPedals(): com.fentatec.neuromultiplatform.infrastructure.result.Result<ImmutableList<HubPedalIInfo>> {
		return com.fentatec.neuromultiplatform.infrastructure.result.Result.Error(ErrorEntity.Unknown)
	}

    override fun isHostDevice(): Boolean {
        return false
    }

    override suspend fun bootReset() {
		write(BootResetCommand(), connection)
	}

	override suspend fun refreshDevices() {
	}

	/**
	 * Waits 100 ms after the exit command, then pings so that bootMode matches what the pedal now
	 * reports.
	 */
	override suspend fun bootExit() 
	{
		write(BootExitCommand(), connection)
		delay(100)
		getBootMode()
	}
	
	/**
	 * An empty or failed reply gives false and leaves bootMode unchanged. Otherwise bootMode
	 * becomes whether the first byte is the ASCII character '3'.
	 */
	override suspend fun enterBootMode(): Boolean {
		return writeAndRead(EnterBootModeCommand(), connection).getOrNull()?.let {
			if (it.isEmpty()) return@let false
            bootMode = it[0] == '3'.code.toByte()
			bootMode
		} ?: false
	}

	/**
	 * Counts as success only when the reply starts with the ASCII character '7'.
	 */
	override suspend fun eraseFlash(): Boolean {
		return writeAndRead(
			EraseFlashCommand(),
			connection,
		).getOrNull().let {
			if (it == null) return@let false
			if (it.isEmpty()) return@let false
			return@let it.getOrNull(0) == '7'.code.toByte()
		}
	}

	/**
	 * Waits for the reply but does not check it.
	 */
	override suspend fun eraseExtFlashBlock(block: Int) {
		writeAndRead(
			EraseExtFlashBlockCommand(block),
			connection,
		)
	}


    /**
     * Without a firmwareInfo or bootModeInfo on the setup, the result is false and bootMode keeps
     * its previous value.
     */
    override suspend fun getBootMode(): Boolean {
        val data = writeAndRead(FirmwarePingCommand(), connection).getOrNull() ?: return false

        // An empty answer to the ping is retried once
        val pingResponse = if (data.isEmpty()) {
            // Only one retry; an empty second reply is passed on as is.
            writeAndRead(FirmwarePingCommand(), connection).getOrNull() ?: return false
        } else data

        val firmwareInfo = hardwareSetup?.firmwareInfo ?: return false
        val bootModeInfo = firmwareInfo.bootModeInfo ?: return false
        bootMode = isBootMode(bootModeInfo, pingResponse)

        return bootMode
    }

    override suspend fun isBootModeEnabled(id: Int?): Boolean {
        // Pings the firmware and decides from the first two reply bytes, using the rule for id, or
        // for the stored product id when id is null.
        val data = writeAndRead(FirmwarePingCommand(), connection).getOrNull() ?: return false

        // An empty answer to the ping is retried once
        val extractedData = if (data.isEmpty()) {
            writeAndRead(FirmwarePingCommand(), connection).getOrNull() ?: return false
        } else data

        // The checked branches need a reply of at least 2 bytes. Unknown ids fall back to whether
        // the stored product id, taken as 0 when unset, exceeds 1000.
        return when (id ?: pedalProductId) {
            515, 512, 513, 528, 514 -> extractedData[0] == 0x32.toByte() && extractedData[1] == 0x04.toByte()

            // Bytes compare as signed values, so a second byte of 0x80 or more counts as negative
            // and fails ">= 3".
            768 -> extractedData[0] == 0x32.toByte() && extractedData[1] >= 3

            769, 770, 771, 772, 773 -> extractedData[0] == 0x42.toByte() && extractedData[1] >= 3

            774, 1024, 776 -> extractedData[0] == 0x42.toByte() && extractedData[1] >= 2

            else -> {
                (pedalProductId ?: 0) > 1000
            }
        }
    }

    override suspend fun writeBootFileStart() {
        write(WriteBootFileStartCommand(), connection)
    }

    /**
     * Returns true without waiting for any reply.
     */
    override suspend fun writeBootFileChunk(chunk: ByteArray): Boolean {
        write(WriteBootFileChunkCommand(chunk), connection)
        return true
    }

    /**
     * A reply starting with 57 carries a 16-bit value in the next two bytes, high byte first.
     * Example: 57, 0x12, 0x34 gives 0x1234 = 4660. A failed read or any other first byte gives 0,
     * the same as a zero checksum.
     */
    override suspend fun getExternalFlashChecksum(address: Int, size: Int): Int {
        val data = writeAndRead(GetExtFlashChecksumCommand(address, size), connection).getOrNull() ?: return 0
        var output = 0
        if (data[0].toInt() == 57) {
            output += (data[1].toInt() and 0xFF) * 256
            output += (data[2].toInt() and 0xFF)
        }
        return output
    }


    override suspend fun displayChecksum(): Int {
        val data = writeAndRead(DisplayGetCheckSumCommand(), connection).getOrNull() ?: return 0
        var output = 0
        // Needs at least 3 bytes and 0xD3 first, then reads a 16-bit value, high byte first;
        // otherwise 0.
        if (data.size > 2 && data[0] == 0xD3.toByte()) {
            output += (data[1].toInt() and 0xFF) * 256
            output += (data[2].toInt() and 0xFF)
        }
        return output
    }

    override suspend fun displayBootExit() {
        write(DisplayBootExitCommand(), connection)
    }


    override suspend fun displayWrite(subData: ByteArray, displayId: Int) {
        // Shorter input is ignored. Exactly the first 64 bytes are sent, as two 32-byte pieces at
        // offsets 0x00 and 0x20; anything after that is dropped.
        if (subData.size < 64) return
        val chunked = subData.chunked(32)
        DisplayWriteCommand(chunked[0], 0x00, displayId).write(connection)
        DisplayWriteCommand(chunked[1], 0x20, displayId).write(connection)
    }

    override suspend fun displayBoot(): Boolean {
        val result = DisplayBootCommand().writeAndRead(connection)
        return when (val data = result.getOrNull()) {
            // A failed read gives false; otherwise the reply needs at least 2 bytes with 0xD8
            // first.
            null -> false
            else -> data.size > 1 && data[0] == 0xD8.toByte()
        }
    }

    override suspend fun displayErase(): Boolean {
        // Returns true without waiting for a reply.
        DisplayEraseCommand().write(connection)
        return true
    }

    override suspend fun getChecksum(): Int {
        val result = GetChecksumCommand().writeAndRead(connection)
        // A failed read gives 0, and so does a first byte other than 0x35; the result is otherwise
        // a 16-bit value, high byte first.
        val data = result.getOrNull() ?: return 0

        return when {
            data[0] == 0x35.toByte() -> {
                val msb = data[1].toInt() and 0xFF
                val lsb = data[2].toInt() and 0xFF
                (msb shl 8) + lsb
            }
            else -> 0
        }
    }

    override suspend fun updateFirmware(firmwareFile: String, forceProductType: Int?): FirmwareUpdateResponse {
        // A new repository is built for every call with the forced product type, and it is given
        // the boot state read just before the update.
        if (this.hardwareSetup == null) return FirmwareUpdateResponse(false, "Device undefined")
        return FirmwareUpdateRepo(this.hardwareSetup!!, this, forceProductType).run {
            runUpdate(firmwareFile, getBootMode())
        }
    }

    override fun getIsNemesisADT(): Boolean =
        (this.hardwareSetup?.productID == 0x0104 && this.hardwareSetup?.usbPID == 0x0203)

    override suspend fun getFirmwareVersion(): String {
        val firmwareVersionOffset = this.hardwareSetup
            ?.firmwareInfo
            ?.firmwareVersionOffset ?: return "0.0"
        // Both version bytes come from the firmware ping reply, at positions given by
        // getFirmwareVersionOffset.
        val data = FirmwarePingCommand().writeAndRead(connection).getOrNull() ?: return "0.0"
        val offset = getFirmwareVersionOffset(firmwareVersionOffset)
        // A reply too short for either position gives "0.0", as does a missing offset or a failed
        // ping.
        if (data.size <= max(offset.first, offset.second)) return "0.0"
        // Bytes print as signed decimals, with the minor part padded to two digits. Example: 1 and
        // 5 give "1.05".
        return "${data[offset.first]}.${data[offset.second].toString().padStart(2, '0')}"
    }

    // Splits the array into consecutive pieces of at most `size` bytes.
    private fun ByteArray.chunked(size: Int): List<ByteArray> {
        // Example: 70 bytes with a size of 32 give pieces of 32, 32 and 6 bytes. An empty array
        // gives an empty list.
        return this.indices.step(size).map {
            val start = it
            val end = minOf(start + size, this.size)
            this.copyOfRange(start, end)
        }
    }


    // Helpers that read the user or factory MIDI map from the pedal's EEPROM or external flash
    // and assemble it into bytes.

    private suspend fun getEepromMidiMap(midiMap: MidiMapStructure): ByteArray {
        // Four 32-byte pages give 128 bytes, read from the user map address only.
        val pages = 4
        var buffer = PlatformBuffer.allocate(128, byteOrder = ByteOrder.BIG_ENDIAN)
        repeat(pages) {
            val offset = it * 32
            // The address is cut to a byte, like the addresses in setMidiMap.
            val eepromAddress = (midiMap.userMapAddressHex + offset).toByte()
            val command = ReadEepromCommand(eepromAddress, 32)
            val result = command.writeAndRead(connection, 1)
            if (result.isSuccess) {
                val bytes = result.getOrThrow()
                // A successful reply must hold at least 32 bytes for this write.
                buffer.writeBytes(bytes, 0, 32)
            }
            // Pages that could not be read are filled with zeros
            if (result.isFailure) {
                buffer.writeBytes(ByteArray(32) { 0 }, 0, 32)
            }
        }
        return buffer.toByteArray()
    }

    private suspend fun getFlashMidiMap(midiMap: MidiMapStructure): ByteArray? {
        val read: kotlin.Result<ByteArray>
        val baseAddress: Int
        read = readExtFlash(midiMap.userMapAddressHex)
        if (read.isFailure) return null
        val isUserMapCorrect = read.getOrThrow().isMidiMapHeaderCorrect()
        // The user map is used when its header carries the map marker; otherwise the factory map
        // is tried, and a missing address, failed read or bad marker there gives null.
        if (isUserMapCorrect) {
            baseAddress = midiMap.userMapAddressHex
        } else {
            // Fall back to the factory map when the user map header is invalid
            if (midiMap.factoryMapAddressHex == null) {
                return null
            }
            val factoryRead = readExtFlash(midiMap.factoryMapAddressHex)
            if (factoryRead.isFailure) return null
            val isFactoryMapCorrect = factoryRead.getOrThrow().isMidiMapHeaderCorrect()
            if (!isFactoryMapCorrect) {
                return null
            }
            baseAddress = midiMap.factoryMapAddressHex
        }

        // Reads the same 128 bytes as the EEPROM path: four 32-byte pages, with zeros for any page
        // that fails.
        val pages = 4
        var buffer = PlatformBuffer.allocate(128, byteOrder = ByteOrder.BIG_ENDIAN)
        repeat(pages) {
            val offset = it * 32
            // The map data starts right after the 32-byte header
            val command = ReadExtFlashCommand(baseAddress + 32 + offset)
            val result = command.writeAndRead(connection, 1)
            if (result.isSuccess) {
                val bytes = result.getOrThrow()
                buffer.writeBytes(bytes, 0, 32)
            }
            if (result.isFailure) {
                buffer.writeBytes(ByteArray(32) { 0 }, 0, 32)
            }
        }
        return buffer.toByteArray()
    }
}
