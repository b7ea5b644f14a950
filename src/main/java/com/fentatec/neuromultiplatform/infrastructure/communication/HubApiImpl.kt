/*
 * Implements the hub side of the device API over a wired connection. It sends command objects
 * through write or writeAndRead, or reads raw blocks with connection.read, and decodes
 * fixed-layout replies into pedal lists, scenes, firmware versions and checksums; it also turns
 * scenes and backups into text and back. Scene and preset transfers hold the shared hubMutex,
 * external-flash block writes hold the instance mutex, and boot and checksum calls take no lock.
 * While the disableReadBack flag is on, which setScene and the firmware-update hooks set, the read
 * paths return errors or empty results. Firmware version, boot mode and update calls do nothing
 * useful until setHardwareSetup has stored a HardwareSetup.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

import com.ditchoom.buffer.ByteOrder
import com.ditchoom.buffer.PlatformBuffer
import com.ditchoom.buffer.allocate
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateRepo
import com.fentatec.neuromultiplatform.data.repo.hubMutex
import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.HardwareOptionsReadCommandType
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.domain.entities.HubEngineNames
import com.fentatec.neuromultiplatform.domain.entities.HubPedalData
import com.fentatec.neuromultiplatform.domain.entities.HubPedalIInfo
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BootExitCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.BootResetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EnterBootModeCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseExtFlashBlockCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.EraseFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FactoryResetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.FirmwarePingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetChecksumCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.GetExtFlashChecksumCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PingCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteBootFileChunkCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteBootFileStartCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteExtFlashCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.CheckForScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.GetHubConnectedPedalsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.GetHubPresetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.GetScene
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.HubSceneOptions
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.HubSetGlobals
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SceneLoad
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetChannelCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetHubPresetEnd
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetHubPresetNextChunkSet
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetHubPresetStart
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetSceneEnd
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetSceneNextChunk
import com.fentatec.neuromultiplatform.infrastructure.communication.command.hub.SetSceneStart
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.PingResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.command.response.SceneExistenceResponse
import com.fentatec.neuromultiplatform.infrastructure.communication.command.write
import com.fentatec.neuromultiplatform.infrastructure.communication.command.writeAndRead
import com.fentatec.neuromultiplatform.infrastructure.log.logger
import com.fentatec.neuromultiplatform.infrastructure.platformbuffer.toByteArray
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import com.fentatec.neuromultiplatform.infrastructure.wireddevice.WiredDeviceConnection
import java.util.Locale
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent




/**
 * Byte count of the trailing name that is left out of the flash checksum. It is also the step the
 * write address moves past the 32-byte block header in writeExtFlashBlock.
 */
private const val DEVICE_NAME_LENGTH = 32

/**
 * Keeps per-connection state in memory: the hub id, the cached pedal list, the boot-mode flag and
 * the hardware setup. Every device exchange goes through the one WiredDeviceConnection passed in.
 */
class HubApiImpl(private val connection: WiredDeviceConnection): KoinComponent, HubApi,
    FirmwareUpdateApi {


    /**
     * Held only around the header and chunk writes in writeExtFlashBlock. It does not exclude the
     * scene and preset calls, which lock hubMutex instead.
     */
    private val mutex = Mutex()

    /**
     * Kept only in memory. It is null until setPedalId runs and is never sent to the device.
     */
    private var hubID: ByteArray? = null

    /**
     * Stores the id as given and always reports success.
     */
    override suspend fun setPedalId(id: ByteArray): Result<Unit>{
        this.hubID = id

        return Result.Success(Unit)
    }

    /**
     * Returns the standard kotlin.Result rather than the project Result type; the value is null
     * when no id has been set.
     */
    override suspend fun getPedalId(): kotlin.Result<ByteArray?> {
        return kotlin.Result.success(this.hubID)
    }

    /**
     * Updated by enterBootMode and getBootMode from device replies, and readable or writable by
     * callers through the interface.
     */
    override var bootMode: Boolean = false

    /**
     * Returns the list cached by the last successful updateConnectedPedals, with no device
     * traffic. It is empty before the first update.
     */
    override suspend fun getConnectedPedals(): ImmutableList<HubPedalIInfo> {
        return this.connectedDevices
    }

    /**
     * Required by updateFirmware, getFirmwareVersion and getBootMode, which fall back to a failure
     * value while it is null.
     */
    private var hardwareSetup: HardwareSetup? = null

    /**
     * Replaced as a whole by updateConnectedPedals, so readers always see a complete sorted list.
     */
    private var connectedDevices: ImmutableList<HubPedalIInfo> = persistentListOf()

    /**
     * Polls the hub for up to five pedal records. Each record is 4 bytes starting at index 1: byte
     * 0 is the product id minus 200, byte 1 the hub port and byte 3 the MIDI channel. A reply that
     * lists fewer pedals than the cache, when the cache is not empty, triggers another attempt, up
     * to four in all. Example: the cache holds 3 pedals and every reply shows 2; all four attempts
     * run, and the cache then takes the 2-pedal list.
     */
    override suspend fun updateConnectedPedals(): Result<ImmutableList<HubPedalIInfo>> {
        if (disableReadBack) return Result.Error(ErrorEntity.Unknown)

        // Captured before the loop so every attempt is compared with the count from the previous
        // update, not with a retry's result.
        val previousSize = this.connectedDevices.size

        // Retry if we get fewer pedals than before
        val maxRetries = 4
        // Keeps the newest well-formed parse so a result can still be returned when every attempt
        // shows fewer pedals.
        var lastParsedList: ImmutableList<HubPedalIInfo>? = null

        for (retryAttempt in 0 until maxRetries) {
            // Each attempt sends a fresh request; a null result counts as a failed attempt and
            // gives no parse.
            val response = writeAndRead(GetHubConnectedPedalsCommand(), connection, 1)
            val data = response.getOrNull()

            if (data != null) {
                // The highest index read is 1 + 4*4 + 3 = 20, so 22 bytes covers all five records.
                // Shorter replies are skipped like missing ones.
                if (data.size >= 22) {

                    val tempConnectedDevices : MutableList<HubPedalIInfo> = mutableListOf()
                    // The range is inclusive, giving exactly five records.
                    for (i in 0 .. 4){

                        val pedal = HubPedalIInfo(
                            product_id = (data[1+i*4].toInt() + 200),
                            midi_channel = data[1+i*4+3].toInt(),
                            fw_version = 0,
                            engaged = 0,
                            hubPort = data[1+i*4+1].toInt()
                        )

                        // An empty record has raw byte 0 and gives exactly 200, so it is dropped.
                        // Raw bytes above 127 are negative as signed bytes and also fall below
                        // 200; for example 0x90 gives 88.
                        if (pedal.product_id > 200) {
                            tempConnectedDevices.add(pedal)
                        }
                    }

                    // Sorting by product id keeps the order the same from poll to poll, whatever
                    // order the hub reports.
                    val sortedDevices = tempConnectedDevices
                        .sortedBy { it.product_id }
                        .toPersistentList()

                    lastParsedList = sortedDevices

                    // If we got fewer devices than before, retry
                    if (sortedDevices.size < previousSize && previousSize != 0) {
                        // Wait before the second attempt only
                        if (retryAttempt == 0) {
                            delay(400)
                        }
                        continue
                    }

                    // Reached when the count did not shrink or the cache was empty, so growth and
                    // equal counts are accepted on the first attempt.
                    this.connectedDevices = sortedDevices
                    return Result.Success(sortedDevices)
                }
            }
        }

        // All retries exhausted, use the last parsed result if available
        lastParsedList?.let {
            // After all retries show a shrink, the smaller list is accepted as the new state.
            this.connectedDevices = it
            return Result.Success(it)
        }

        // Only reached when no attempt gave a reply of at least 22 bytes; the cached list is left
        // unchanged.
        return Result.Error(ErrorEntity.Unknown)
    }

    /**
     * Fire-and-forget: no reply is read. Note that the command takes port, productId, channel,
     * which is not the parameter order of this method.
     */
    override suspend fun setChannel(productId: Int, port: Int, channel: Int) {
        write(SetChannelCommand(port, productId, channel), connection)
    }

    /**
     * Hands the update to FirmwareUpdateRepo and passes this object as its FirmwareUpdateApi, so
     * the repo drives the boot, erase, flash-write and checksum methods below.
     */
    override suspend fun updateFirmware(firmwareFile: String): FirmwareUpdateResponse {
        if(this.hardwareSetup == null) return FirmwareUpdateResponse(false, "Device undefined")
        val fwRepo = FirmwareUpdateRepo(this.hardwareSetup!!, this, null)
        return fwRepo.runUpdate(firmwareFile, false)
    }


    /**
     * Erases the external flash blocks, then writes the block header and the data
     * in 32-byte chunks while holding the device lock.
     */
    override suspend fun writeExtFlashBlock(
        productId: Int,
        data: ByteArray,
        address: Int,
        length: Int,
        header: Int,
        blockErase: Boolean,
        params: List<FirmwareUpdateApi.ParamBase>,
        hasName: Boolean,
    ) {
        var count = 0
        var length = length
        var currentAddress = address
        // Counts the 4096-byte erase blocks needed for the data plus 32 header bytes. Example:
        // length 5000 gives 5032 / 4096 = 1 with remainder 936, so 2 blocks are erased.
        var eraseCount = (length + DEVICE_NAME_LENGTH) / 4096
        // This is an erase-block index, not a byte address: address 8192 gives block 2.
        val blockAddress = currentAddress / 4096
        val remainder = (length + 32) % 4096
        if (remainder != 0) {
            eraseCount += 1
        }

        // A 16-bit sum of unsigned bytes; with a name, the last 32 bytes are left out so the
        // checksum covers only the image.
        val crc =
            if (hasName) {
                calculateChecksum(data, data.size - DEVICE_NAME_LENGTH)
            } else {
                calculateChecksum(data)
            }
        // Erase blocks
        // ---------------------------------
        while (count < eraseCount) {
            // When blockErase is false the loop still runs eraseCount times but sends nothing.
            val response =
                if (blockErase) {
                    EraseExtFlashBlockCommand(
                        blockAddress + count
                    ).writeAndRead(connection).getOrNull()
                } else {
                    null
                }
            // Null both when no erase was sent and when the read failed, so neither case is
            // logged.
            if (response != null) {
                // A first byte of 55 marks a successful erase
                if (response.size <= 1 || response[0] != 55.toByte()) {
                    logger.d { "Erase failed" }
                }
            }
            count++
        }
        // Write block header
        // ---------------------------------
        val counter = length / 32
        // Leftover bytes after the full chunks. Example: length 5000 gives counter 156 (4992
        // bytes) and value 8. Both are taken from the length argument before the name adjustment
        // below.
        val value = length - (counter * 32)
        val bArray = ByteArray(32)
        // With a name, the length stored in the header excludes the 32 name bytes, while the chunk
        // loops still use counter and value from the full length.
        if (hasName) {
            length = data.size - DEVICE_NAME_LENGTH
        }
        // Header layout: bytes 0-1 hold the header word high byte first, bytes 2-3 the length low
        // byte first, bytes 4-5 the checksum low byte first, then an optional flag byte and the
        // params. Example: header 0x1234 and length 5000 (0x1388) give 12 34 88 13.
        bArray[0] = ((header) shr 8).toByte() // header, high byte
        bArray[1] = (header).toByte() // header, low byte
        // ---------------------------------
        bArray[2] = ((length) and 255).toByte() // length
        bArray[3] = (((length) shr 8) and 255).toByte()
        // ---------------------------------
        bArray[4] = ((crc) and 255).toByte() // Check sum
        bArray[5] = (((crc) shr 8) and 255).toByte()
        // ---------------------------------
        var localPtr = 6
        // Flag byte 1 at offset 6 marks an image that carries a name.
        if (hasName) {
            bArray[localPtr] = 1.toByte()
            localPtr++
        }
        // For product 0x010e without a name, a 0 flag byte takes the same offset 6, so the params
        // start at offset 7 in both flagged cases.
        if (!hasName && productId == 0x010e) {
            bArray[localPtr] = 0.toByte()
            localPtr++
        }

        // Params follow the flag, each written low byte first. All of them must fit in the 32-byte
        // header: 26 bytes from offset 6, or 25 after a flag byte. Writing past index 31 throws.
        params.forEach {
            when (it) {
                is FirmwareUpdateApi.ParamBase.ParamByte -> {
                    val item: Byte = it.value
                    bArray[localPtr] = item
                    localPtr += 1
                }

                is FirmwareUpdateApi.ParamBase.ParamFloat -> {
                    // The float is truncated toward zero before packing: 2.7f is stored as 02 00
                    // 00 00.
                    val item: Int = it.value.toInt()
                    bArray[localPtr] = item.toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 8).toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 16).toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 24).toByte()
                    localPtr += 1
                }

                is FirmwareUpdateApi.ParamBase.ParamInt -> {
                    val item: Int = it.value
                    bArray[localPtr] = item.toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 8).toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 16).toByte()
                    localPtr += 1
                    bArray[localPtr] = (item shr 24).toByte()
                    localPtr += 1
                }

                is FirmwareUpdateApi.ParamBase.ParamUShort -> {
                    // Two bytes, low byte first: 0x1234 is stored as 34 12.
                    val item: UShort = it.value
                    bArray[localPtr] = item.toByte()
                    localPtr += 1
                    bArray[localPtr] = (item.toInt() shr 8).toByte()
                    localPtr += 1
                }

                else -> {}
            }
        }

        // One lock spans the header and every chunk, so two block writes through this instance
        // cannot interleave their chunks.
        mutex.withLock {
            // Header value 0xFFFF means no header is written and the data starts at the given
            // address itself.
            if (header != 0xFFFF) {
                // Write the 32-byte block header
                WriteExtFlashCommand(currentAddress, bArray).write(connection)

                // The data starts right after the 32-byte header.
                currentAddress += DEVICE_NAME_LENGTH
            }

            var chunkIndex = 0
            var offset = 0

            // Writes counter full 32-byte chunks at consecutive addresses, moving the read offset
            // and the flash address together.
            while (chunkIndex < counter) {
                // Only logged; the copy below still fails on a short array
                if (offset + 32 > data.size) {
                    logger.d { "out of bounds" }
                }
                val chunk =
                    data.copyOfRange(fromIndex = offset, toIndex = offset + 32)
                WriteExtFlashCommand(
                    currentAddress, chunk
                ).write(connection)

                offset += 32
                currentAddress += 32
                chunkIndex++
            }

            // The tail is written at its real length with no padding, unlike writeExtFlash, which
            // pads its last chunk to 32 bytes.
            if (value > 0) {
                val temp =
                    data.copyOfRange(fromIndex = offset, toIndex = offset + value)
                WriteExtFlashCommand(currentAddress, temp).write(connection)
            }
        }
    }


    /**
     * Erases every 4096-byte block the data touches, then writes 32-byte chunks with no header and
     * no lock. Example: 70 bytes at address A are written as chunks at A and A+32, then 6 bytes
     * plus 26 zero bytes at A+64.
     */
    override suspend fun writeExtFlash(address: Int, data: ByteArray) {
        // Always erase before write
        eraseBlocks(address, data.size)

        // Write in 32-byte chunks
        val chunkSize = 32
        val numFullBlocks = data.size / chunkSize
        val remainingBytes = data.size % chunkSize
        // Write full 32-byte blocks
        for (i in 0 until numFullBlocks) {
            // The slice end is exclusive, so each chunk holds exactly 32 bytes.
            val chunk = data.slice(i * chunkSize until (i + 1) * chunkSize).toByteArray()
            val command = WriteExtFlashCommand(address = address + i * chunkSize, data = chunk)
            command.write(connection)
        }

        // Handle any remaining bytes by padding to 32 bytes
        if (remainingBytes > 0) {
            val remainingData = data.slice(
                numFullBlocks * chunkSize until
                        numFullBlocks * chunkSize + remainingBytes
            ).toByteArray()
            // Pad with zeros to make it 32 bytes
            val paddedData = remainingData + ByteArray(chunkSize - remainingBytes)
            val command = WriteExtFlashCommand(
                address = address + numFullBlocks * chunkSize,
                data = paddedData
            )
            command.write(connection)
        }
    }

    /**
     * Reads the major and minor bytes at the two indices that getFirmwareVersionOffset derives
     * from the setup's offset. The minor part is padded to two digits: major 3 and minor 5 give
     * "3.05". A missing setup, no reply or a short reply all return "0.0".
     */
    override suspend fun getFirmwareVersion(): String {
        val firmwareVersionOffset =
            hardwareSetup?.firmwareInfo?.firmwareVersionOffset ?: return "0.0"

        val pingCommand = FirmwarePingCommand()
        val response = pingCommand.writeAndRead(connection)

        val data = response.getOrNull() ?: return "0.0"
        val fvOffset = getFirmwareVersionOffset(firmwareVersionOffset)
        val requiredMinimumSize = maxOf(
            fvOffset.first,
            fvOffset.second
        )

        // The reply must reach past the larger of the two indices; otherwise indexing would throw,
        // so the method returns the fallback instead.
        if (data.size <= requiredMinimumSize) {
            println("HubApi.getFirmwareVersion: short ping response size=${data.size}, requiredIndex=$requiredMinimumSize")
            return "0.0"
        }

        val major = data[fvOffset.first].toInt()
        val minor = data[fvOffset.second].toInt()
        return "$major.${minor.toString().padStart(2, '0')}"
    }

    /**
     * The reply is read but discarded, so a failed erase is not reported.
     */
    override suspend fun eraseExtFlashBlock(address: Int) {
        val command = EraseExtFlashBlockCommand(address)
        command.writeAndRead(connection)
    }

    /**
     * Sets bootMode to true only when the first reply byte is 51; any other first byte stores
     * false. With no reply or an empty reply the method returns false and leaves bootMode
     * unchanged.
     */
    override suspend fun enterBootMode(): Boolean {
        val bootModeCommand = EnterBootModeCommand()
        val response = bootModeCommand.writeAndRead(connection)
        val data = response.getOrNull() ?: return false

        if (data.isEmpty()) return false

        val firmwareMode = data[0].toInt()
        bootMode = firmwareMode == 51
        return bootMode
    }

    /**
     * Write only; no reply is awaited.
     */
    override suspend fun bootReset() {
        val bootModeCommand = BootResetCommand()
        bootModeCommand.write(connection)
    }

    override suspend fun refreshDevices() {
    }

    /**
     * After the exit command and a 100 ms pause, getBootMode pings the device again so bootMode
     * follows the new state. Its return value is dropped, and with no bootModeInfo in the setup
     * bootMode stays as it was.
     */
    override suspend fun bootExit() {
        val bootExitCommand = BootExitCommand()
        bootExitCommand.write(connection)

        delay(100)

        getBootMode()
    }

    /**
     * Write only; the chunks that follow are sent through writeBootFileChunk.
     */
    override suspend fun writeBootFileStart() {
        val writeBootFileStartCommand = WriteBootFileStartCommand()
        writeBootFileStartCommand.write(connection)
    }

    /**
     * True only when the first reply byte is 0x37; no reply or an empty reply gives false.
     */
    override suspend fun eraseFlash(): Boolean {
        val eraseCommand = EraseFlashCommand()
        val response = eraseCommand.writeAndRead(connection).getOrNull() ?: return false

        if (response.isEmpty()) return false
        return response[0].toInt() == 0x37
    }


    /**
     * Passes the ping reply and the setup's bootModeInfo to isBootMode and caches that answer in
     * bootMode. Without a setup or a reply it returns false and leaves the cache unchanged.
     */
    override suspend fun getBootMode(): Boolean {
        val bootModeInfo = hardwareSetup?.firmwareInfo?.bootModeInfo ?: return false
        
        return FirmwarePingCommand().writeAndRead(connection).getOrNull()?.let {
            bootMode = isBootMode(bootModeInfo, it)
            bootMode
        } ?: false
    }

    /**
     * Always returns true, because no reply is read after the chunk is written.
     */
    override suspend fun writeBootFileChunk(chunk: ByteArray): Boolean {
        WriteBootFileChunkCommand(chunk).write(connection)
        return true
    }
    /**
     * Valid when the first byte is 0x35; bytes 1 and 2 then form a big-endian unsigned value, so
     * 0x12 and 0xAB give 4779. Any other marker, or no reply, gives 0.
     */
    override suspend fun getChecksum(): Int = GetChecksumCommand().writeAndRead(connection).getOrNull()?.let { result ->
        if (result[0] == 0x35.toByte()) ((result[1].toInt() and 0xFF) shl 8) + (result[2].toInt() and 0xFF) else 0
    } ?: 0
    /**
     * The reply is handed to PingResponse.parse, which reads it according to pingType; no reply
     * gives null.
     */
    override suspend fun ping(pingType: PingType): PingResponse? = PingCommand().writeAndRead(connection, 1).getOrNull()?.let {
 PingResponse.parse(it, pingType) }

    /**
     * Under hubMutex, sends the request and then reads raw blocks from the connection. Each block
     * has 0xAC at byte 0, the total block count in bytes 1-2 (read from the first block only) and
     * 32 payload bytes at 5..36. Example: 24 blocks give 768 payload bytes, which
     * parseHubSceneDataRaw decodes.
     */
    override suspend fun getScene(slot: Int): Result<HubScene> = hubMutex.withLock {
        GetScene(slot).write(connection)

        // Each block must be at least 38 bytes and start with 0xAC; 0x11 marks an error reply
        val response = connection.read().getOrNull() ?: return Result.Error(ErrorEntity.Unknown)
        if (response.size < 38) return Result.Error(ErrorEntity.Unknown)
        if (response[0] == 0x11.toByte()) return Result.Error(ErrorEntity.Unknown)
        if (response[0] != 0xAC.toByte()) return Result.Error(ErrorEntity.Unknown)

        var data = byteArrayOf()
        // The range is inclusive, so 32 bytes are taken from each block.
        data += response.sliceArray(5..36)

        // Only the first block's count is used; the count bytes of later blocks are not checked.
        val numBlocks = (response[1].toInt() shl 8) + response[2]

        // Starts at 1 because the first block has already been consumed.
        for (i in 1 until numBlocks) {
            val response = connection.read().getOrNull() ?: return Result.Error(ErrorEntity.Unknown)
            if (response.size < 38) return Result.Error(ErrorEntity.Unknown)
            if (response[0] == 0x11.toByte()) return Result.Error(ErrorEntity.Unknown)
            if (response[0] != 0xAC.toByte()) return Result.Error(ErrorEntity.Unknown)

            data += response.sliceArray(5..36)
        }

        val scene = parseHubSceneDataRaw(data, 0)
        return Result.Success(scene)
    }



    // region Scene Management
    override suspend fun sceneExists(presetIndex: Int): SceneExistenceResponse {
        // With read-back off, reports no scene instead of talking to the device.
        if (disableReadBack) {
            return SceneExistenceResponse(false, "")
        }
        // A failed read is reported as no scene with an empty name.
        // Under hubMutex, so the hub poll cannot take this reply.
        val response = hubMutex.withLock { CheckForScene(presetIndex).writeAndRead(connection).getOrNull() }
            ?: return SceneExistenceResponse(false, "")
        // The scene name is a fixed-width field after the header, padded with spaces or NULs
        val name = String(response, HEADER_LENGTH, SCENE_NAME_LENGTH, Charsets.UTF_8)
            .trim(' ').replace("\u0000", "")
        // Existence is judged only by the name, so a scene whose name is blank reports as missing.
        return SceneExistenceResponse(name.isNotEmpty(), name)
    }

    /**
     * Write only, under hubMutex; no reply is awaited.
     */
    override suspend fun loadScene(slot: Int) {
        hubMutex.withLock {
            SceneLoad(slot).write(connection)
        }
    }

    /**
     * Builds a 133-byte preset: 4 header bytes, a size byte and 128 data bytes, zero-padded. It
     * then sends it as start, five 32-byte chunks and end, all under hubMutex. The productId
     * argument picks the encoding, while the header byte comes from data.productId. Converted
     * pedals store two raw bytes per value, so dataSize 40 is sent as size 80.
     */
    override suspend fun setFullPedalParams(productId: Int, channel: Int, data: HubPedalData) {
        hubMutex.withLock {
            val payload = mutableListOf<Byte>(
                (data.productId - 200).toByte(),
                data.channel.toByte(),
                (data.fwVersion and 0xff).toByte(),
                data.engaged.toByte()
            )
            // Unconverted pedals send their data bytes as they are, followed by zeros up to 128.
            if (!hasPedalDataConversionForHubBackup(productId)) {
                payload.add(data.dataSize.toByte())
                payload.addAll(data.data.toMutableList())
                val padding = 128 - data.dataSize
                if (padding > 0) payload.addAll(ByteArray(padding).toMutableList())
            } else {
                val adjustedSize = data.dataSize * 2
                val converted = convertPedalDataToRaw(data.data.toByteArray())
                // The converted array is twice the data length; dropLast keeps the first
                // 2*dataSize bytes.
                val truncated = converted.dropLast(converted.size - adjustedSize).toByteArray()
                payload.add(adjustedSize.toByte())
                payload.addAll(truncated.toMutableList())
                val padding = 128 - adjustedSize
                if (padding > 0) payload.addAll(ByteArray(padding).toMutableList())
            }
            val byteData = payload.toByteArray()

            // 133 bytes split into 32-byte pieces give four full chunks and one 5-byte chunk, so
            // five chunk commands are always sent.
            val chunkCount = 5
            // The order is start, every chunk by index, then end, all inside one lock so no other
            // hub exchange can interleave.
            SetHubPresetStart(productId, channel).write(connection)
            val chunks = splitByteArrayIntoChunks(byteData, 32)
            for (index in 0 until chunkCount) {
                SetHubPresetNextChunkSet(chunkCount, index, chunks[index]).write(connection)
            }
            SetHubPresetEnd().write(connection)
        }
    }
    // endregion


    override suspend fun getFullPedalParams(productId: Int, channel: Int, hubPort: Int): Result<HubPedalData> =
        hubMutex.withLock  {

            if (disableReadBack) {
                return Result.Error(ErrorEntity.Unknown)
            }

            val command = GetHubPresetCommand(productId, channel)
            command.write(connection)

            // Every block starts with 0xAC; the first one carries the block count in bytes 1-2
            val bytes = connection.read().getOrNull() ?: return Result.Error(ErrorEntity.Unknown)
            if (bytes.size < 38) return Result.Error(ErrorEntity.Unknown)
            if (bytes[0] != 0xAC.toByte()) return Result.Error(ErrorEntity.Unknown)

            val numberOfBlocks = bytes[1].toInt().shl(8) + bytes[2].toInt()

            var data = byteArrayOf()
            data += bytes.sliceArray(5 until 37)

            for (i in 1 until numberOfBlocks) {
                val nextBlock = connection.read().getOrNull() ?: return Result.Error(ErrorEntity.Unknown)
                if (nextBlock.size < 38) return Result.Error(ErrorEntity.Unknown)
                if (nextBlock[0] != 0xAC.toByte()) return Result.Error(ErrorEntity.Unknown)
                data += nextBlock.sliceArray(5 until 37)
            }

            val startIndex = 0

            // At least five blocks (160 bytes) are needed to hold the 133-byte preset.
            if (data.size < startIndex + 5 + 128) return Result.Error(ErrorEntity.Unknown)

            // The byte is signed, so 44 gives product 244 while raw bytes above 127 give values
            // below 200.
            val ppData = data[startIndex]+200
            val ppChannel = data[startIndex + 1].toInt()
            val fwVersion = data[startIndex + 2].toInt()
            val engaged = data[startIndex + 3].toInt()
            // Read unsigned, giving 0..255, so the check below only has to reject sizes above 128.
            var size = getUByte(data, 4)

            val presetData = data.copyOfRange(
                startIndex + 5,
                startIndex + 5 + 128
            )

            val pedalData = mutableListOf<Byte>()

            if (!hasPedalDataConversionForHubBackup(productId = productId)) {
                if (size < 0 || size > presetData.size) return Result.Error(ErrorEntity.Unknown)
                pedalData.addAll(presetData.copyOfRange(0, size).toMutableList())
            } else {
                // Conversion decodes all 128 raw bytes into 64 values regardless of size, and the
                // size is then halved: stored 80 becomes 40.
                val newData = convertPedalDataFromRaw(presetData)
                pedalData.addAll(newData.toMutableList())
                size /= 2
            }

            // The engine name is taken from the decoded values, so converted pedals are read in
            // the same form that parseEngineName expects from backups.
            val engineName = parseEngineName(
                ppData,
                pedalData
            )

            val preset = HubPedalData(
                productId = ppData,
                slotIndex = hubPort,
                channel = ppChannel,
                fwVersion = fwVersion,
                engaged = engaged,
                dataSize = size,
                engine = engineName,
                data = pedalData.toImmutableList()
            )

            return Result.Success(preset)
        }

    /**
     * Sends a ping under hubMutex and returns the raw reply bytes as they are.
     */
    override suspend fun getHardwareOptions(hardwareOptionsReadCommandType: HardwareOptionsReadCommandType): Result<ByteArray> {
        val command = PingCommand()
        val response = hubMutex.withLock { command.writeAndRead(connection).getOrNull() } ?: return Result.Error(ErrorEntity.Unknown)
        return Result.Success(response)
    }

    /**
     * Write only, outside hubMutex; the command encodes the map itself.
     */
    override suspend fun setHardwareOptions(data: Map<String, Long>) {
        val command = HubSetGlobals(data)
        command.write(connection)
    }



    // #region Backup

    override suspend fun getBackup(backupStructure: BackupStructure): Result<String> {
        // PRODUCT_ID_WITH_BACKUP_CAPABILITY holds the product ids that support backups; any other
        // id returns an error before any device traffic.
        if (!PRODUCT_ID_WITH_BACKUP_CAPABILITY.contains(backupStructure.productId)) {
            return Result.Error(ErrorEntity.Unknown)
        }

        // Each section runs from START_DATA to END_DATA, with each entry ending in ";". The
        // leading BACKUP_INFO section is written unconditionally.
        val backup = StringBuilder()
        // Set by either callback; the BACKUP_INFO section alone does not make the backup a
        // success.
        var isStringBuilt = false

        backup.append("START_DATA")
        backup.append('\n')
        backup.append("BACKUP_INFO;")
        backup.append('\n')
        backup.append("PRODUCT_ID=${backupStructure.productId};")
        backup.append('\n')
        backup.append("END_DATA")
        backup.append('\n')

        // Both helpers append to the same builder, so the globals come before the user scenes.
        appendBackupHubGlobals(backup) {
            isStringBuilt = true
        }.also {
            appendBackupHubUserScenes(it, backupStructure) {
                isStringBuilt = true
            }
        }

        // Line feeds become CRLF only in the finished text, which loadBackup and
        // parseSceneFromExportString strip again.
        return if (isStringBuilt) {
            Result.Success(backup.toString().replace("\n", "\r\n"))
        } else {
            Result.Error(ErrorEntity.Unknown)
        }
    }

    /**
     * Splits the text at each START_DATA into sections and splits each section at ";": [0] tag,
     * [1] LOCATION, [2] SIZE, [3] NAME, [4] hex data. Only USER_SCENE sections are written back,
     * through setScene with SAVE_ONLY; other sections are skipped. A malformed scene returns an
     * error, but scenes already written stay on the device.
     */
    override suspend fun loadBackup(backupString: String, backupStructure: BackupStructure): Result<Unit> {
        if (!PRODUCT_ID_WITH_BACKUP_CAPABILITY.contains(backupStructure.productId)) {
            return Result.Error(ErrorEntity.Unknown)
        }

        // Each data section starts with "@"; its entries are separated by ";"
        val backup = backupString
            .replace("START_DATA", "@")
            .replace("END_DATA", "")
            .replace("\r\n", "")
            .replace("\n", "")
            .split("@")

        backup.forEach {
            val sectionData = it.split(";")

            when {
                // endsWith matches the tag even if text is left before it once the line breaks are
                // removed.
                sectionData.getOrNull(0)?.endsWith("USER_SCENE") == true -> {
                    val sceneLocation = getNamedInt(sectionData.getOrNull(1), "LOCATION")
                    val sceneSize = getNamedInt(sectionData.getOrNull(2), "SIZE")
                    val sceneName = sectionData.getOrNull(3)?.replace("NAME=", "")?.trim() ?: ""
                    // SIZE bytes are decoded from pairs of hex characters; parseStringToBytes
                    // throws if the hex field is shorter than 2*SIZE.
                    val loadData = parseStringToBytes(sectionData.getOrNull(4), sceneSize)

                    if (sceneLocation == null || sceneSize == null || loadData == null) {
                        return Result.Error(ErrorEntity.Unknown)
                    }

                    // Backup data holds decoded values; setScene converts them back to raw form
                    // through hubPedalDataToArray.
                    val scene = parseHubSceneDataFromBackup(
                        data = loadData,
                        offset = 0,
                        name = sceneName,
                        location = sceneLocation,
                    )

                    // The result of setScene is not checked; it always reports success.
                    setScene(
                        slot = sceneLocation,
                        scene = scene,
                        options = HubSceneOptions.SAVE_ONLY,
                    )
                }
            }
        }

        return Result.Success(Unit)
    }

    // #endregion

    // #region Firmware Update

    override fun disableReadBack() {
        // Makes updateConnectedPedals, sceneExists and getFullPedalParams return early until
        // enableReadBack or the end of setScene clears it.
        disableReadBack = true
    }

    override fun enableReadBack() {
        disableReadBack = false
    }

    /**
     * Valid when the first reply byte is 0x39; bytes 1 and 2 then form a big-endian unsigned
     * value, as in getChecksum. No reply or another marker gives 0.
     */
    override suspend fun getExternalFlashChecksum(address: Int, size: Int): Int {
        val checksum = GetExtFlashChecksumCommand(address, size)
        return writeAndRead(checksum, connection).getOrNull().let { resp ->
            if (resp == null) {
                return 0
            }

            if (resp[0] == 0x39.toByte()) {
                return ((resp[1].toInt() and 0xFF) shl 8) + (resp[2].toInt() and 0xFF)
            } else {
                return 0
            }
        }
    }

    override suspend fun displayChecksum(): Int = TODO("Not yet implemented")

    override suspend fun displayBootExit() = TODO("Not yet implemented")

    override suspend fun displayErase(): Boolean = TODO("Not yet implemented")

    override suspend fun displayWrite(subData: ByteArray, i: Int) = TODO("Not yet implemented")

    override suspend fun displayBoot(): Boolean = TODO("Not yet implemented")

    // #endregion

    // #region Write Scene

    override suspend fun setScene(slot: Int, scene: HubScene, options: HubSceneOptions): Result<Boolean> {
        disableReadBack = true

        val data = sceneToByteArray(slot, scene)

        // Scene data is sent in 32 byte blocks
        var totalPacketCount = data.size / 32
        if (data.size % 32 != 0) {
            totalPacketCount++
        }

        write(SetSceneStart(), connection)
        val byteChunks = splitByteArrayIntoChunks(data, 32)
        (0 until totalPacketCount).forEach {
            write(SetSceneNextChunk(slot, totalPacketCount, it, byteChunks[it]), connection)
        }
        write(SetSceneEnd(slot, options), connection)

        // Clears the flag unconditionally, including when disableReadBack() had set it before this
        // call.
        disableReadBack = false
        return Result.Success(true)
    }

    // #endregion

	companion object {
		/**
		 * Written as the product id in the SCENE_EXPORT header section.
		 */
		const val PRODUCT_ID = 0xa4
        /**
         * Bytes that getString removes wherever they occur in a field.
         */
        private val GetStringFilter = listOf(0x00.toByte(), 0xff.toByte())
        /**
         * In a CheckForScene reply the name starts at byte 5 and is 31 bytes wide.
         */
        private const val HEADER_LENGTH = 5
        private const val SCENE_NAME_LENGTH = 31
	}

    /**
     * Reads the scene from the device through getScene, which takes hubMutex, then writes a
     * SCENE_EXPORT header section followed by the USER_SCENE data section. A read error becomes a
     * plain error with no text.
     */
    override suspend fun exportSceneToString(slotIndex: Int): Result<String> {
		val scene = getScene(slotIndex)

		return when (scene) {
			is Result.Success -> {
				val rawData = buildString {
					// START_DATA
					appendLine("START_DATA")
					// PRODUCT ID
					appendLine("SCENE_EXPORT;")
					appendLine("PRODUCT_ID=$PRODUCT_ID;")
					// SLOT
					appendLine("SLOT=$slotIndex;")
					// NAME
					appendLine("NAME=${scene.value!!.name};")
					// END_DATA
					appendLine("END_DATA")

					appendSceneData(this, scene.value!!, slotIndex)
				}.replace("\n", "\r\n")

				Result.Success(rawData)
			}
			is Result.Error -> Result.Error(ErrorEntity.Unknown)
		}
    }

    /**
     * Returns the first USER_SCENE section whose SIZE is a non-negative number that its hex field
     * can fill. The name and slot come from the arguments, not from the text's NAME and LOCATION.
     * Example: SIZE=776 needs at least 1552 hex characters. With no matching section the result is
     * an error.
     */
    override suspend fun parseSceneFromExportString(sceneData: String, slotIndex: Int, sceneName: String): Result<HubScene> {
		sceneData
			.replace("START_DATA", "@")
			.replace("END_DATA", "")
			.replace("\r\n", "")
			.replace("\n", "")
			.split("@")
			.forEach {
				it.split(";").let { splitData ->
					if (splitData.getOrNull(0)?.endsWith("USER_SCENE") == true) {
						splitData.getOrNull(2)?.replace("SIZE=", "")?.toIntOrNull().let { sizeInBytes ->
							if (sizeInBytes != null && sizeInBytes >= 0) {
								splitData.getOrNull(4)?.let { targetStringBlock ->
									val strBlock = targetStringBlock.trim().toString()
									// Checked here so parseHexStringToByteArray always has a pair
									// of characters for every byte it reads.
									if (sizeInBytes <= strBlock.length / 2) {
										val byteArray = parseHexStringToByteArray(strBlock, sizeInBytes)

										val scene = parseHubSceneDataFromBackup(byteArray, 0, sceneName, slotIndex)
										return Result.Success(scene)
									}
								}
							}
						}
					}
				}
			}

		return Result.Error(ErrorEntity.Unknown)
	}

	/**
	 * Lays out 776 bytes: firmware version and size high byte first, then five 136-byte slots at 4
	 * + 136*slotIndex. Each slot holds the product id low byte first, channel, a constant 1,
	 * firmware version, engaged, size, then the data from offset 7. Example: a pedal in slot 2
	 * starts at 4 + 272 = 276.
	 */
	private fun appendSceneData(sb: StringBuilder, scene: HubScene, slotIndex: Int) = sb.apply {
		// START_DATA
		appendLine("START_DATA")
		// USER_SCENE
		appendLine("USER_SCENE;")
		// LOCATION=
		appendLine("LOCATION=$slotIndex;")
		// SIZE=
		val sceneSize = 776
		appendLine("SIZE=$sceneSize;")
		// NAME=
		appendLine("NAME=${scene.name};")
		// RAW_DATA
		val sceneRawData = ByteArray(sceneSize)
		sceneRawData[0] = ((scene.fwVersion shr 8) and 0xFF).toByte()  // High byte
		sceneRawData[1] = (scene.fwVersion and 0xFF).toByte()   		// Low byte
		sceneRawData[2] = ((scene.size shr 8) and 0xFF).toByte()  		// High byte
		sceneRawData[3] = (scene.size and 0xFF).toByte()   				// Low byte
		// Walks at most five list entries but places each pedal by its own slotIndex, so a list
		// with gaps still lands in the right slots.
		for (idx in 0 ..< 5) {
			scene.pedals.getOrNull(idx)?.let {
				val realSlot = it.slotIndex  // Use actual pedal position, not loop index
				sceneRawData[4 + (136 * realSlot)] = (it.productId and 0xFF).toByte()       			// Low byte
				sceneRawData[5 + (136 * realSlot)] = ((it.productId shr 8) and 0xFF).toByte() 			// High byte
				sceneRawData[6 + (136 * realSlot)] = (it.channel and 0xFF).toByte()         			// Channel
				sceneRawData[7 + (136 * realSlot)] = 1
				sceneRawData[8 + (136 * realSlot)] = (it.fwVersion and 0xFF).toByte()       			// FW version
				sceneRawData[9 + (136 * realSlot)] = (it.engaged and 0xFF).toByte()         			// Engaged
				sceneRawData[10 + (136 * realSlot)] = (it.dataSize and 0xFF).toByte()       			// Data size
				// The data is copied in decoded form, the same form parseHubSceneDataFromBackup
				// reads back.
				it.data.toByteArray().copyInto(sceneRawData, 11 + (136 * realSlot), 0, it.data.size)

			}
		}
		// appendBackupHubUserScenes writes the slot at this same index (4 + 725), so both text
		// formats agree.
		sceneRawData[729] = (slotIndex and 0xFF).toByte()
		// 136 * 5 = 680
		// 729 + 1 = 730
		val sceneRawDataInHex = sceneRawData.toHexString(sceneSize * 2)
		appendLine(sceneRawDataInHex + ";")
		// END_DATA
		appendLine("END_DATA")
	}

	/**
	 * Decodes two characters per byte: "0A" gives 10. Bytes past the end of the string become 0,
	 * and a non-hex pair throws NumberFormatException.
	 */
	private fun parseHexStringToByteArray(TargetStringBlock: String, sizeInBytes: Int): ByteArray {
		val byteArray = ByteArray(sizeInBytes)
		for (i in 0 until sizeInBytes) {
			byteArray[i] = if (i * 2 + 1 < TargetStringBlock.length) {
				TargetStringBlock.substring(i * 2, (i * 2) + 2).toInt(16).toByte()
			} else {
				0
			}
		}
		return byteArray
	}

	/**
	 * Must be called before updateFirmware, getFirmwareVersion or getBootMode can reach the
	 * device.
	 */
	fun setHardwareSetup(hardwareSetup: HardwareSetup) {
		this.hardwareSetup = hardwareSetup
	}

	/**
	 * Adds unsigned bytes and wraps at 65536 through the Short cast. Example: 0xFF and 0x02 give
	 * 257. A length of -1 means the whole array.
	 */
	private fun calculateChecksum(data: ByteArray, length: Int = -1): Int {
		val actualLength = if (length == -1) data.size else length
		var checksum: Short = 0x0000
		// The length must not exceed data.size; a larger value throws.
		for (i in 0 ..< actualLength) {
			val unsignedByte = data[i].toUByte().toInt()
			checksum = (checksum + unsignedByte).toShort()
		}
		// Converted through UShort so the result is 0..65535 rather than negative.
		return checksum.toUShort().toInt()
	}

	// Helper function to extract unsigned byte from ByteArray
	private fun getUByte(bytes: ByteArray, index: Int): Int = bytes[index].toUByte().toInt()

	// Helper function to extract boolean from ByteArray
	private fun getBoolean(bytes: ByteArray, index: Int): Boolean =
		bytes[index] != 0.toByte()

	// Helper function to extract a UTF-8 string, dropping padding bytes
	private fun getString(source: ByteArray, start: Int, end: Int): String {
		// Removes 0x00 and 0xFF bytes anywhere in the range, not only at the end, before decoding
		// as UTF-8.
		val bytes = source.copyOfRange(start, end).toMutableList()
		bytes.removeAll { it in GetStringFilter }
		return String(bytes.toByteArray(), Charsets.UTF_8)
			.trim('\u0000')
	}

	// Here we write the pedal data conversion code for pedals for hub backups that need it
	private fun hasPedalDataConversionForHubBackup(productId: Int): Boolean {
		// Only the listed ids keep their data bytes as they are. Every other id, including
		// 220-228, 240-247 and 260-264, uses the two-byte raw encoding on the hub.
		return when (productId) {
			0xF8, 			// DMode
			0xF9, 0xFA, 	// WarpFactor / Histerisys
			0xFB, 0xFC,     // PS Crush / PS Comp
			0x010E,         // Luxe
			0x0118,         // Ransom
			0x0119 			// Socket
			-> false
			else -> true
		}
	}



    /**
     * Picks bytes at fixed positions for each product id and looks them up in the HubEngineNames
     * tables. An index past the end of a table, or an unknown id, gives "". Dual-engine products
     * join two names with " / ".
     */
    override fun parseEngineName(productId: Int, data: List<Byte>): String {
        if (data.isEmpty()) return ""
        when (productId) {
            240, 241, 242 -> {
                if (data.size < 9) return ""
                val effect = data[8].toInt() and 255
                return if (effect < HubEngineNames.modulationEffects.size) HubEngineNames.modulationEffects[effect] else ""
            }

            243 -> {
                if (data.size < 8) return ""
                val effect = data[7].toInt() and 255
                return if (effect < HubEngineNames.tremoloEffects.size) HubEngineNames.tremoloEffects[effect] else ""
            }

            244, 245, 246 -> {
                if (data.size < 18) return ""
                var lEffect = data[4].toInt() and 255
                var rEffect = data[17].toInt() and 255
                // Values above 49 are clamped before lookup. Example: data[4] = 3 and data[17] =
                // 60 look up indices 3 and 49.
                if (lEffect > 49) lEffect = 49
                if (rEffect > 49) rEffect = 49
                val lName =
                    if (lEffect < HubEngineNames.distortionEngines.size) HubEngineNames.distortionEngines[lEffect] else ""
                val rName =
                    if (rEffect < HubEngineNames.distortionEngines.size) HubEngineNames.distortionEngines[rEffect] else ""
                return "$lName / $rName"
            }

            // Only the non-empty check guards data[0] here, which is enough for the single byte it
            // reads.
            247 -> {
                val engine = data[0].toInt() and 255
                return if (engine < HubEngineNames.trueSpringEffects.size) HubEngineNames.trueSpringEffects[engine] else ""
            }

            248 -> {
                if (data.size < 42) return ""
                val filterOptions1 = data[41].toInt() and 255
                // The filter type is the low 5 bits, so 0..31.
                val filterType = filterOptions1 and 31
                return if (filterType < HubEngineNames.c4FilterTypes.size) HubEngineNames.c4FilterTypes[filterType] else ""
            }

            249 -> {
                return "Synth"
            }

            250, 251 -> {
                // Multiband Processor
                return "Multiband Processor"
            }

            252 -> {
                if (data.size < 64) return ""
                val config = data[63].toInt() and 255
                return when (config) {
                    0 -> "Single Compressor"
                    1 -> "Series A/B Compressors"
                    2 -> "Parallel A/B Compressors"
                    3 -> "2-Band A/B Compressors"
                    4 -> "Dual Mono Compressors"
                    5 -> "Single - Ext. Sidechain"
                    else -> ""
                }
            }

            260 -> {
                // Nemesis
                val effect = data[0].toInt() and 255
                return if (effect < HubEngineNames.nemesisEngines.size) HubEngineNames.nemesisEngines[effect] else ""
            }

            262 -> {
                // Ventris
                if (data.size < 23) return ""
                val engineA = data[0].toInt() and 255
                val engineB = data[22].toInt() and 255
                val engineAName =
                    if (engineA < HubEngineNames.ventrisEngines.size) HubEngineNames.ventrisEngines[engineA] else ""
                val engineBName =
                    if (engineB < HubEngineNames.ventrisEngines.size) HubEngineNames.ventrisEngines[engineB] else ""
                return "$engineAName / $engineBName"
            }

            263 -> {
                // Collider
                if (data.size < 19) return ""
                val engineA = data[0].toInt() and 255
                val engineB = data[18].toInt() and 255
                val engineAName =
                    if (engineA < HubEngineNames.colliderEngines.size) HubEngineNames.colliderEngines[engineA] else ""
                val engineBName =
                    if (engineB < HubEngineNames.colliderEngines.size) HubEngineNames.colliderEngines[engineB] else ""
                return "$engineAName / $engineBName"
            }

            264 -> {
                // Encounter
                if (data.size < 23) return ""
                val engineA = data[0].toInt() and 255
                val engineB = data[22].toInt() and 255
                val engineAName =
                    if (engineA < HubEngineNames.encounterEngines.size) HubEngineNames.encounterEngines[engineA] else ""
                val engineBName =
                    if (engineB < HubEngineNames.encounterEngines.size) HubEngineNames.encounterEngines[engineB] else ""
                return "$engineAName / $engineBName"
            }

            270 -> {
                if (data.size < 83) return ""
                val options = data[80].toInt() and 255
                val options2 = data[82].toInt() and 255
                // Bit 4 of options picks the left configuration and bit 5 the right; bit 0 of
                // options2 chooses split mode. Example: options 0x30 with options2 1 gives "2
                // Channel Series/Series".
                val configL = options shr 4 and 1
                val configR = options shr 5 and 1
                val split = options2 and 1
                if (split == 0) {
                    return if (configL == 0) "Stereo Parallel Filters" else "Stereo Series Filters"
                } else {
                    if (configL == 0 && configR == 0) return "2 Channel Parallel/Parallel"
                    if (configL == 0 && configR == 1) return "2 Channel Parallel/Series"
                    if (configL == 1 && configR == 0) return "2 Channel Series/Parallel"
                    if (configL == 1 && configR == 1) return "2 Channel Series/Series"
                }
                return ""
            }

            280 -> {
                // Lo-Fi
                return "Lo-Fi"
            }

            281 -> {
                // Pathways
                if (data.size < 14) return ""
                val engine = data[0].toInt() and 255
                val type = data[13].toInt() and 255
                val reverbEngine =
                    if (engine < HubEngineNames.pathwaysReverbEngines.size) HubEngineNames.pathwaysReverbEngines[engine] else ""
                val tremType =
                    if (type < HubEngineNames.pathwaysTremoloTypes.size) HubEngineNames.pathwaysTremoloTypes[type] else ""
                return "$reverbEngine / $tremType"
            }
        }
        return ""
    }

    /**
     * The reply is read but discarded.
     */
    override suspend fun factoryReset() {
        val command: PedalCommand = FactoryResetCommand()
        command.writeAndRead(connection)
    }

    /**
     * Decodes one 133-byte slot starting at start. An unsupported product id returns an all-zero
     * placeholder, which parseHubSceneDataRaw drops because its product id is 0. The firmware byte
     * gets 0x100 added as a flag bit: 5 becomes 261.
     */
    private fun parseHubPedalData(bytes: ByteArray, start: Int): HubPedalData {
        val productId = getUByte(bytes, start) + 200
        val supportedProduct = when (productId) {
            220, 221, 222, 223, 224, 225, 226, 227, 228 -> true
            240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251, 252 -> true
            260, 262, 263, 264 -> true
            270 -> true
            280, 281 -> true
            else -> false
        }
        if (supportedProduct) {
            val channel: Int = getUByte(bytes, start + 1)
            val fwVersion: Int = getUByte(bytes, start + 2)
            val engaged: Int = getUByte(bytes, start + 3)
            var dataSize: Int = getUByte(bytes, start + 4)

            // Always copies 128 bytes, so start + 133 must lie within the array.
            val data: ByteArray = bytes.copyOfRange(start + 5, start + 5 + 128)

            val decodedData: MutableList<Byte> = mutableListOf()

            if (!hasPedalDataConversionForHubBackup(productId)) {
                decodedData.addAll(data.copyOfRange(0, dataSize).toMutableList())
            } else {
                // Raw data decodes to 64 values and the stored size is halved to match.
                val newData: ByteArray = convertPedalDataFromRaw(data)
                decodedData.addAll(newData.toMutableList())
                dataSize /= 2
            }

            val engine = parseEngineName(productId, decodedData)

            return HubPedalData(
                productId,
                0,
                channel,
                fwVersion or 0x100,
                engaged,
                dataSize,
                engine,
                decodedData.toPersistentList()
            )
        }
        // The slot index is set by the caller, not here.
        return HubPedalData(0, 0, 0, 0, 0, 0, "", ByteArray(0).toList().toImmutableList())
    }

    /**
     * Erases each 4096-byte block from the start block on, enough to hold length bytes. Example:
     * start 8192 and length 5000 erase blocks 2 and 3. Each erase waits for its reply before the
     * next.
     */
    private suspend fun eraseBlocks(startAddress: Int, length: Int) {
        var eraseBlockCount: Int = length / 4096
        val startBlock: Int = startAddress / 4096
        if (length % 4096 != 0) eraseBlockCount++
        for (i in 0..<eraseBlockCount) {
            val command: PedalCommand = EraseExtFlashBlockCommand(startBlock + i)
            command.writeAndRead(connection)
        }
    }

    /**
     * Reads the wire layout: 2 bytes firmware version and 2 bytes size, both high byte first, then
     * five 133-byte slots, a 32-byte name, an empty flag and a location. The name starts at 669,
     * the flag at 701 and the location at 702, so 703 bytes are needed.
     */
    private fun parseHubSceneDataRaw(bytes: ByteArray, start: Int): HubScene {
        val fwVersionHi = getUByte(bytes, start)
        val fwVersionLo = getUByte(bytes, start + 1)

        val fwVersion = fwVersionHi shl 8 or fwVersionLo

        val sizeHi = getUByte(bytes, start + 2)
        val sizeLo = getUByte(bytes, start + 3)
        val size = sizeHi shl 8 or sizeLo

        val pedals = mutableListOf<HubPedalData>()
        var offset = start + 4
        for (i in 0..<5) {
            val pedal: HubPedalData = parseHubPedalData(bytes, offset)
            offset += 128 + 5
            // Empty or unsupported slots are left out, so the list holds only real pedals.
            // slotIndex keeps the position each one came from.
            if (pedal.productId != 0) {
                pedal.slotIndex = i
                pedals.add(pedal)
            }
        }

        val name =
            getString(bytes, offset, offset + 32).trim(' ')
        val empty: Boolean = getBoolean(bytes, offset + 32)
        val location = getUByte(bytes, offset + 33)
        return HubScene(
            fwVersion, size, pedals.toPersistentList(), name, empty, location, false, ""
        )
    }

    /**
     * Builds five 133-byte slots in slot order for setScene. It matches pedals by slotIndex and
     * skips null entries; if two pedals share a slot, the later one wins. Empty slots are 133 zero
     * bytes.
     */
    private fun hubPedalDataToArray(scene: HubScene): ByteArray {
        val pedalsDataArray = mutableListOf<Byte>()
        for (i in 0 until 5) {
            var pedalData: HubPedalData? = null
            for (pedal in scene.pedals) {
                if (i == pedal?.slotIndex) pedalData = pedal
            }

            if (pedalData != null) {
                val pedalArray = mutableListOf<Byte>(
                    (pedalData.productId - 200).toByte(),
                    pedalData.channel.toByte(),
                    (pedalData.fwVersion and 255).toByte(),
                    pedalData.engaged.toByte()
                )
                if (!hasPedalDataConversionForHubBackup(pedalData.productId)) {
                    pedalArray.add(pedalData.dataSize.toByte())
                    pedalArray.addAll(pedalData.data.toMutableList())
                    // Pads to 128; dataSize must not exceed 128, or the ByteArray size would be
                    // negative.
                    pedalArray.addAll(ByteArray(128 - pedalData.dataSize).toMutableList()) //fill -> no data
                } else {
                    val newDataSize: Int = pedalData.dataSize * 2
                    var newData: ByteArray = convertPedalDataToRaw(pedalData.data.toByteArray())
                    // Keeps the first 2*dataSize raw bytes, matching the size byte written next.
                    newData = newData.dropLast(newData.size - newDataSize).toByteArray()

                    pedalArray.add(newDataSize.toByte())
                    pedalArray.addAll(newData.toMutableList())
                    pedalArray.addAll(ByteArray(128 - newDataSize).toMutableList()) //fill -> no data
                }
                pedalsDataArray.addAll(pedalArray)
            } else {
                pedalsDataArray.addAll(ByteArray(128 + 5).toMutableList()) //empty pedal slot
            }
        }
        return pedalsDataArray.toByteArray()
    }

    /**
     * Each pair is a flag and a value; flag 1 sets the top bit of the value. Example: (1, 0x05)
     * gives 0x85 and (0, 0x05) gives 0x05. The input length must be even.
     */
    private fun convertPedalDataFromRaw(source: ByteArray): ByteArray {
        val rawSize: Int = source.size
        val newSize = rawSize / 2
        val dest = ByteArray(newSize)
        var i = 0
        while (i < rawSize) {
            dest[i / 2] = if (source[i].toInt() == 1) {
                (source[i + 1].toInt() or 128).toByte()
            } else {
                source[i + 1]
            }

            i += 2
        }
        return dest
    }

    /**
     * The inverse of convertPedalDataFromRaw: 0x85 becomes (1, 0x05) and 0x40 becomes (0, 0x40),
     * so a round trip restores every byte.
     */
    private fun convertPedalDataToRaw(source: ByteArray): ByteArray {
        val rawSize: Int = source.size * 2
        val dest = ByteArray(rawSize)

        var i = 0
        while (i < rawSize) {
            if ((source[i / 2].toInt() and 255) > 127) {
                dest[i] = 1
                dest[i + 1] = (source[i / 2].toInt() and 127).toByte()
            } else {
                dest[i] = 0
                dest[i + 1] = source[i / 2]
            }
            i += 2
        }
        return dest
    }


    /**
     * Produces 700 bytes: 665 pedal bytes, a 32-byte name, then 0, the scene number and 0. The two
     * bytes after the name line up with the empty flag and location that parseHubSceneDataRaw
     * reads.
     */
    private fun sceneToByteArray(sceneNumber: Int, scene: HubScene): ByteArray {
        val byteArray = arrayListOf<Byte>()
        val pedalData = hubPedalDataToArray(scene)
        byteArray.addAll(pedalData.toList())

        // Name is padded with spaces or cut to 32 bytes
        var nameBytes = scene.name.toByteArray()
        if(nameBytes.size < 32) {
            val padding = ByteArray(32 - nameBytes.size) { 0x20 }
            nameBytes += padding
        } else {
            nameBytes = nameBytes.copyOfRange(0, 32)
        }
        byteArray.addAll(nameBytes.toList())

        val autoEnabled = 0x00.toByte()
        byteArray.add(autoEnabled)
        byteArray.add(sceneNumber.toByte())

        byteArray.add(0x00.toByte())
        return byteArray.toByteArray()
    }

    /**
     * Strips "=" and the field name, then parses what is left: "LOCATION=7" gives 7. A missing
     * entry or non-numeric text gives null.
     */
    private fun getNamedInt(source: String?, name: String): Int? {
        return source?.replace("=", "")?.replace(name, "")?.toIntOrNull()
    }

    /**
     * Reads size bytes from pairs of hex characters. The source must hold at least 2*size
     * characters, or substring throws. Either argument being null gives null.
     */
    private fun parseStringToBytes(source: String?, size: Int?): ByteArray? {
        if(size != null && source != null) {
            val buffer = PlatformBuffer.allocate(size, byteOrder = ByteOrder.BIG_ENDIAN)
            for (i in 0 until size) {
                val subLine = source.substring(i * 2, i * 2 + 2)
                buffer.writeByte(subLine.toInt(16).toByte())
            }
            return buffer.toByteArray()
        } else {
            return null
        }
    }

    /**
     * Pings the hub without hubMutex and writes a HUB_GLOBALS section from reply bytes 1 and 4 to
     * 9. The bytes are printed as signed decimals, and the reply must be at least 10 bytes long.
     * With no reply nothing is appended and onSuccess is not called.
     */
    private suspend fun appendBackupHubGlobals(
        sb: StringBuilder,
        onSuccess: () -> Unit
    ): StringBuilder {
        val command: PedalCommand = PingCommand()
        val pingResult = command.writeAndRead(connection)
        val pingResponse = pingResult.getOrNull()
        if (pingResponse != null) {
            sb.append("START_DATA").append('\n')
            sb.append("HUB_GLOBALS;").append('\n')
            sb.append("MIDI_CHANNEL=${pingResponse[1]};").append('\n')
            sb.append("MIDI_OMNI=${pingResponse[4]};").append('\n')
            sb.append("MIDI_OUT_MODE=${pingResponse[5]};").append('\n')
            sb.append("MIDI_CC_X=${pingResponse[6]};").append('\n')
            sb.append("MIDI_CC_Y=${pingResponse[7]};").append('\n')
            sb.append("MIDI_CC_EXP=${pingResponse[8]};").append('\n')
            sb.append("AUTO_SAVE_MODE=${pingResponse[9]};").append('\n')
            sb.append("END_DATA").append('\n')
            // Only a globals block that was appended counts.
            onSuccess()
        }
        return sb
    }

    /**
     * Reads scenes 0 to userPresetCount-1 through getScene, each under hubMutex, and appends every
     * one that reads back, in the same 776-byte layout as appendSceneData. Scenes that fail to
     * read are skipped without an entry, and each success calls onSuccess.
     */
    private suspend fun appendBackupHubUserScenes(
        sb: StringBuilder,
        backupStructure: BackupStructure,
        onSuccess: () -> Unit
    ): StringBuilder {
        val numberOfUserPresets = backupStructure.userPresetCount
        if(numberOfUserPresets == 0) {
            return sb
        }

        for(i in 0 until numberOfUserPresets) {
            val hubSceneResult = getScene(i)
            if(hubSceneResult is com.fentatec.neuromultiplatform.infrastructure.result.Result.Success) {
                val hubScene = hubSceneResult.value!!
                sb.append("START_DATA").append('\n')
                sb.append("USER_SCENE;").append('\n')
                sb.append("LOCATION=$i;").append('\n')
                sb.append("SIZE=776;").append('\n')
                sb.append("NAME=${hubScene.name};").append('\n')
                val sceneRawData = ByteArray(776)
                sceneRawData[0] = ((hubScene.fwVersion shr 8) and 0xFF).toByte()
                sceneRawData[1] = (hubScene.fwVersion and 0xFF).toByte()
                sceneRawData[2] = ((hubScene.size shr 8) and 0xFF).toByte()
                sceneRawData[3] = (hubScene.size and 0xFF).toByte()
                for (j in 0..4) {
                    val hubPedalData = hubScene.pedals.getOrNull(j)
                    if (hubPedalData != null) {
                        val pedalSlot = hubPedalData.slotIndex
                        sceneRawData[4 + 136 * pedalSlot] = (hubPedalData.productId and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 1] = ((hubPedalData.productId shr 8) and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 2] = (hubPedalData.channel and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 3] = 1.toByte()
                        sceneRawData[4 + 136 * pedalSlot + 4] = (hubPedalData.fwVersion and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 5] = (hubPedalData.engaged and 0xFF).toByte()
                        sceneRawData[4 + 136 * pedalSlot + 6] = (hubPedalData.dataSize and 0xFF).toByte()
                        hubPedalData.data.toByteArray().copyInto(
                            sceneRawData,
                            4 + 136 * pedalSlot + 7,
                            0,
                            hubPedalData.data.size
                        )
                    }
                }
                sceneRawData[4 + 725] = (i and 0xFF).toByte()

                // 1552 is twice 776, so the whole scene is kept.
                val sceneRawDataInHex = sceneRawData.toHexString(1552)
                sb.append("$sceneRawDataInHex;").append('\n')
                sb.append("END_DATA").append('\n')
                onSuccess()
            }
        }
        return sb
    }

    /**
     * Renders each byte as two hex digits, keeps the first n characters and uppercases them: 0x0A
     * and 0xFF give "0AFF". n must not exceed twice the array size, or slice throws.
     */
    private fun ByteArray.toHexString(n: Int): String =
        joinToString("") { it.toUByte().toString(16).padStart(2, '0') }
            .slice(0 until n)
            .uppercase(Locale.ROOT)

    /**
     * Decodes the 776-byte text layout written by appendSceneData. Every one of the five slots
     * yields an entry, with null for product id 0, so list positions match slot numbers. The data
     * is copied as stored, with no raw conversion. Name and location come from the arguments, and
     * the empty flag is always false.
     */
    private fun parseHubSceneDataFromBackup(
        data: ByteArray,
        offset: Int,
        name: String,
        location: Int
    ): HubScene {
        val fwVersion = ((data[offset].toInt() and 0xFF) shl 8) or (data[offset + 1].toInt() and 0xFF)
        val size = ((data[offset + 2].toInt() and 0xFF) shl 8) or (data[offset + 3].toInt() and 0xFF)
        val pedals = ArrayList<HubPedalData?>()
        for (i in 0 until 5) {
            val baseIndex = offset + 4 + i * 136
            // The product id is little-endian here, unlike the single offset byte of the wire
            // format.
            val productId = (data[baseIndex].toInt() and 0xFF) or ((data[baseIndex + 1].toInt() and 0xFF) shl 8)
            if (productId == 0) {
                pedals.add(null)
                continue
            }

            // Skip 0x01 byte constant
            val channel = data[baseIndex + 2].toInt() and 0xFF
            val fwVersionPedal = data[baseIndex + 4].toInt() and 0xFF
            val engaged = data[baseIndex + 5].toInt() and 0xFF
            val dataSize = data[baseIndex + 6].toInt() and 0xFF
            // dataSize is read unsigned, and the copy must stay inside the array: a slot's data
            // runs from baseIndex + 7.
            val pedalData = data.copyOfRange(baseIndex + 7, baseIndex + 7 + dataSize).toMutableList().toImmutableList()

            val engine = parseEngineName(
                productId,
                pedalData
            )
            val hubPedal = HubPedalData(
                productId = productId,
                channel = channel,
                slotIndex = i,
                fwVersion = fwVersionPedal,
                engaged = engaged,
                dataSize = dataSize,
                data = pedalData,
                engine = engine
            )
            pedals.add(hubPedal)
        }
        return HubScene(
            fwVersion,
            size,
            pedals.toImmutableList(),
            name,
            false,
            location,
            false,
            ""
        )
    }
}
