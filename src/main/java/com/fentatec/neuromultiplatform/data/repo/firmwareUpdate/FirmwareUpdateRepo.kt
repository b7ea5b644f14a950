/*
 * Updates a connected pedal from a firmware text file, either supplied by the caller or bundled
 * per product ID. runUpdate is the entry point. It picks and checks the file, then calls
 * updateFirmware, which writes the external-flash sections (DSP programs, params, tables, configs,
 * presets, waveforms), and writeFirmwareToDevice, which writes the microcontroller image in
 * 32-byte boot chunks. Boot mode writes the image first and normal mode writes it last. Every
 * write goes through FirmwareUpdateApi, and success is judged by comparing local checksums with
 * the ones the device reports. The product ID, memory sizes and start addresses held in the shared
 * HardwareSetup drive every address and size check, and runUpdate may change some of them first.
 */
package com.fentatec.neuromultiplatform.data.repo.firmwareUpdate

import com.fentatec.neuro.multiplatform.MR
import com.fentatec.neuromultiplatform.common.Version
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.FlashInfo
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.domain.entities.firmware.FirmwareNamedType
import com.fentatec.neuromultiplatform.domain.entities.firmware.FirmwareParamType
import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat
import com.fentatec.neuromultiplatform.infrastructure.file.SharedFileReader
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay

/**
 * The hardwareSetup instance is shared and is changed by runUpdate in boot mode, and every later
 * address or size check reads it. forcePedalType is read only in boot mode when the USB PID is
 * 768.
 */
class FirmwareUpdateRepo(
    private val hardwareSetup: HardwareSetup,
    private val api: FirmwareUpdateApi,
    private val forcePedalType: Int? = null
) {
    // Undoes the rolling XOR obfuscation: the key starts at 1, grows by one per byte
    // and wraps back to 1 once it passes 127.
    fun decodeFile(fileContent: String): String {
        val rawBytes = fileContent.encodeToByteArray()
        val outputBytes = ByteArray(rawBytes.size)
        // The key for byte index i is (i % 127) + 1: index 0 uses 1, index 126 uses 127, and index
        // 127 starts again at 1.
        var xorKey: UByte = 1u
        for (i in rawBytes.indices) {
            val input = rawBytes[i].toUByte()
            val decodedByte = input xor xorKey
            outputBytes[i] = decodedByte.toByte()
            xorKey++
            if (xorKey > 127.toUByte()) {
                xorKey = 1u
            }
        }
        // The file is turned into UTF-8 bytes first and the result decoded back, so the XOR works
        // on bytes, not on characters.
        return outputBytes.decodeToString()
    }

    /**
     * Unknown product IDs give null. runUpdate turns that null into the "no suitable firmware"
     * response when the caller passed an empty file.
     */
    fun getFirmwareFile(pid: Int): String? = SharedFileReader().run {
        when (pid) {
            163 -> readFileResourceAsText(MR.files.SA163_Reflex_1_2)
            164 -> readFileResourceAsText(MR.files.SA164_Hub_1_21_1)
            220 -> readFileResourceAsText(MR.files.SA220_Multiwave_1_5)
            221 -> readFileResourceAsText(MR.files.SA221_Multiwave_Bass_1_5)
            223 -> readFileResourceAsText(MR.files.SA223_Manta_1_8)
            224 -> readFileResourceAsText(MR.files.SA224_Stingray_1_8)
            225 -> readFileResourceAsText(MR.files.SA225_Dimension_1_6)
            226 -> readFileResourceAsText(MR.files.SA226_Orbital_1_6)
            227 -> readFileResourceAsText(MR.files.SA227_OFD_1_5)
            228 -> readFileResourceAsText(MR.files.SA228_OFD_Bass_1_5)
            240 -> readFileResourceAsText(MR.files.SA240_Mercury_5_0)
            241 -> readFileResourceAsText(MR.files.SA241_Lunar_5_0)
            242 -> readFileResourceAsText(MR.files.SA242_Gemini_5_0)
            243 -> readFileResourceAsText(MR.files.SA243_Vertigo_5_0)
            244 -> readFileResourceAsText(MR.files.SA244_LALady_4_5)
            245 -> readFileResourceAsText(MR.files.SA245_Kingmaker_4_5)
            246 -> readFileResourceAsText(MR.files.SA246_Aftershock_4_5)
            247 -> readFileResourceAsText(MR.files.SA247_True_Spring_1_13)
            248 -> readFileResourceAsText(MR.files.SA248_Spectrum_Filter_1_11)
            249 -> readFileResourceAsText(MR.files.SA249_C4_Synth_1_22_6)
            250 -> readFileResourceAsText(MR.files.SA250_Ultrawave_1_10_8)
            251 -> readFileResourceAsText(MR.files.SA251_Ultrawave_Bass_1_10_5)
            252 -> readFileResourceAsText(MR.files.SA252_Atlas_1_12_1)
            260 -> readFileResourceAsText(MR.files.SA260_Nemesis_243_25_2)
            261 -> readFileResourceAsText(MR.files.SA260A_Nemesis_244_27_3)
            262 -> readFileResourceAsText(MR.files.SA262_Ventris_1_31_2)
            263 -> readFileResourceAsText(MR.files.SA263_Collider_1_16_3)
            264 -> readFileResourceAsText(MR.files.SA264_Encounter_1_22_1)
            270 -> readFileResourceAsText(MR.files.SA270_EQ2_1_21_2)
            280 -> readFileResourceAsText(MR.files.SA280_Artifakt_175_4)
            else -> null
        }
    }

    fun checkSaxfProductMatch(saxfFileContent: String, productId: Int): Boolean {
        // Text that already holds START_DATA is treated as plain and used as is. Anything else is
        // decoded with decodeFile before the search.
        val fileContent = when {
            saxfFileContent.contains("START_DATA") -> saxfFileContent
            else -> decodeFile(saxfFileContent)
        }
        // This is a plain substring search. For example, product 240 matches a file holding
        // "PRODUCT_ID=240" anywhere in its text.
        val patchPid = fileContent.contains("PRODUCT_ID=$productId")
        return patchPid
    }


    /**
     * Runs the update
     *
     * @param bootMode  Boolean, current boot mode
     *
     */
    suspend fun runUpdate(
        firmwareFile: String,
        bootMode: Boolean
    ): FirmwareUpdateResponse {
        // Boot mode writes the microcontroller image first and the external-flash sections after
        // it. Normal mode does the reverse and also saves and restores the pedal ID around the
        // flash writes.
        if (bootMode) {
            /* This code for boot mode only */
            // set Product ID from boot USB PID
            var productID = hardwareSetup.productID

            // Both the product ID and the application memory size are written back into
            // hardwareSetup here. writeFirmwareToDevice compares the image SIZE against
            // applicationMemorySize, so these values must be set before that call.
            if (hardwareSetup.usbPID == 515) {
                productID = 261
                hardwareSetup.productID = 261
                hardwareSetup.applicationMemorySize = 58368
            }

            // With no forced type this yields product 240. Only product 247 also gets its
            // application memory size changed.
            if (hardwareSetup.usbPID == 768) {
                // Use the forced pedal type if given, otherwise product 240
                val pedalTypeToUpdate = this.forcePedalType ?: 240

                hardwareSetup.productID = pedalTypeToUpdate
                productID = pedalTypeToUpdate
                if (productID == 247) {
                    hardwareSetup.applicationMemorySize = 24576
                }
            }
            /* Select correct Firmware file for a product */
            val firmwareFile =
                firmwareFile.ifEmpty { getFirmwareFile(productID)
                    ?: return FirmwareUpdateResponse(false, "There is no suitable firmware.")
                }

            // The product check uses the final productID, so a bundled or caller file for a
            // different product is rejected before anything is written.
            if (!checkSaxfProductMatch(firmwareFile, productID)) {
                return FirmwareUpdateResponse(false, "There is no suitable firmware found for this device")
            }

            // Update the firmware

            var writeSuccess = false
            var updateRequirementSuccess = false
            // A failed image write skips the flash-section step entirely and both flags stay
            // false. The wait after the write is applied whether or not the write succeeded.
            val fwStatus = writeFirmwareToDevice(firmwareFile, false)
            delay(hardwareSetup.bootTimeMs)
            if (fwStatus) {
                // Products without a DSP program have no external-flash sections to write, so the
                // requirement counts as met.
                if (hardwareSetup.hasProgram) {
                    if (updateFirmware(firmwareFile)) {
                        updateRequirementSuccess = true
                    }
                } else {
                    updateRequirementSuccess = true
                }
                writeSuccess = true
            }
            if (writeSuccess && updateRequirementSuccess)
            {
                // getting current firmware version from last updated
                val versionInfo = api.getFirmwareVersion()
                // Product 164 is reset through bootReset, which matches writeFirmwareToDevice
                // skipping bootExit for that product. Every other product waits one boot time and
                // asks the API to refresh devices.
                if (hardwareSetup.productID == 164) {
                    api.bootReset()
                    return FirmwareUpdateResponse(
                        true,
                        "Your Neuro Hub is fully updated! " +
                            "The Hub is now being automatically reset to complete the update.",
                        versionInfo
                    )
                } else {
                    delay(hardwareSetup.bootTimeMs)
                    api.refreshDevices()
                    return FirmwareUpdateResponse(
                        true,
                        "To complete the process, please power down your pedal, wait 10 seconds, then power back on.",
                        versionInfo
                    )
                }
            }
            else
            {
                return FirmwareUpdateResponse(
                    false,
                    "An error occured during the update.  Please try again.",
                )
            }
        } else {
            /* This code runs if bootMode is False */
            // set Product ID from boot USB PID
            var productID = hardwareSetup.productID

            // Unlike boot mode, this override changes only the local ID used to choose and check
            // the file. hardwareSetup is left untouched.
            if (hardwareSetup.usbPID == 515) {
                productID = 261
            }

            /* Select correct Firmware file for a product */
            val firmwareFile = firmwareFile.ifEmpty {
                // The return inside ifEmpty leaves runUpdate itself, because ifEmpty is inline.
                getFirmwareFile(productID) ?: return FirmwareUpdateResponse(
                        false,
                        "There is no suitable firmware."
                    )
            }

            if (!checkSaxfProductMatch(firmwareFile, productID)) {
                return FirmwareUpdateResponse(
                    false,
                    "There is no suitable firmware found for this device"
                )
            }

// Backup the pedal ID
            // If the read fails, nothing is written back by setPedalId below.
            val pedalID = api.getPedalId().getOrNull()

            // The three branches together cover every combination of hasProgram and
            // updateRequired. Flash sections are written only when a program exists and an update
            // is required.
            val isGen0Cube = hardwareSetup.hasProgram == false
            //
            var updateRequirementSuccess = false
            if (isGen0Cube) {
                updateRequirementSuccess = true
            } else if (hardwareSetup.hasProgram && hardwareSetup.updateRequired) {
                if (updateFirmware(firmwareFile)) {
                    updateRequirementSuccess = true
                }
            } else if (hardwareSetup.hasProgram && !hardwareSetup.updateRequired) {
                updateRequirementSuccess = true
            }

            // Restore the pedal ID
            pedalID?.let { api.setPedalId(it) }

            // The firmware is only written when the update requirement step succeeded
            var writeSuccess = true
            // writeSuccess starts at true so that a skipped write does not mask the real cause.
            // The result still fails through updateRequirementSuccess.
            if (updateRequirementSuccess) {
                writeSuccess = writeFirmwareToDevice(firmwareFile, false)

                delay(hardwareSetup.bootTimeMs)
            }

            // getting current firmware version from last updated
            val versionInfo = api.getFirmwareVersion()

            // Product 270 on firmware 1.11 or older also gets the display firmware written
            if (writeSuccess &&
                hardwareSetup.productID == 270 &&
                Version(versionInfo) <= Version("1.11")
            ) {
                // The display write reads the same file's DISPLAY_FW section. A failure there
                // turns the whole update into the error response even though the main image was
                // written.
                delay(2000.milliseconds)
                val displayWriteSuccess = writeDisplayFirmwareToDevice(firmwareFile)
                if (!displayWriteSuccess) {
                    writeSuccess = false
                }
            }

            // Product 164 gets an automatic bootReset here. Every other product gets a refresh
            // after one more boot delay.
            if (writeSuccess && updateRequirementSuccess) {
                when (hardwareSetup.productID) {
                    164 -> {
                        api.bootReset()
                        return FirmwareUpdateResponse(
                            true,
                            "Your Neuro Hub is fully updated! " +
                                "The Hub is now being automatically reset to complete the update.",
                            versionInfo
                        )
                    }
                    else -> {
                        delay(hardwareSetup.bootTimeMs)
                        api.refreshDevices()
                        return FirmwareUpdateResponse(
                            true,
                            "To complete the process, please power down your pedal, wait 10 seconds, then power back on.",
                            versionInfo
                        )
                    }
                }
            } else {
                return FirmwareUpdateResponse(
                    false,
                    "An error occured during the update.  Please try again.",
                )
            }
        }
    }

    fun decodeFirmwareFile(file: String): String {
        return file
    }

    /**
     * Passing -1 sums the whole array. Any other length sums only that many leading bytes, and a
     * length larger than the array would run past its end.
     */
    fun calculateChecksum(data: ByteArray, length: Int = -1): Int {
        val len = if (length == -1) data.size else length
        var retval: Short = 0
        // Each byte is added as an unsigned 0..255 value, and the Short wraps at 16 bits. For
        // example, 300 bytes of 0xFF sum to 76500, which wraps to 10964, and bytes 0xFF and 0x02
        // give 257.
        for (i in 0 until len) {
            retval = (retval + (data[i].toInt() and 0xFF))
                .toShort()
        }
        // mask to 16 bits
        return retval.toInt() and 0xFFFF
    }

    /**
     * The word is escaped, so it matches literally, and it may be followed only by trailing
     * whitespace. For example, "PROGRAM  " matches PROGRAM, but "PROGRAM_X" does not.
     */
    fun containsWordAtEnd(stringLine: String, word: String): Boolean {
        val pattern = Regex("${Regex.escape(word)}\\s*$")
        // use containsMatchIn since Pattern.matches requires full match
        return pattern.containsMatchIn(stringLine)
    }

    /**
     * Parses every section of the file, writes each one to external flash, and then reads every
     * written range's checksum back. The result is true only if every readback matches. The write
     * calls' own results are not consulted.
     */
    suspend fun updateFirmware(firmwareFile: String): Boolean {
        var decodedFile = firmwareFile
        if (!decodedFile.contains("START_DATA")) {
            decodedFile = decodeFirmwareFile(decodedFile)
        }

        // Turning START_DATA into "@" makes each data block a separate piece after the split
        // below. The text before the first marker becomes piece 0.
        decodedFile = decodedFile.replace("START_DATA", "@")
        decodedFile = decodedFile.replace("\r", "")
        decodedFile = decodedFile.replace("\n", "")
        // parseStringToBytes strips only CRLF pairs and spaces, so line breaks and tabs are
        // removed here to keep tokens intact.
        decodedFile = decodedFile.replace("\t", "")
        // Kotlin's radix-16 parsing does not accept a 0x prefix, so the prefixes are removed
        // before the hex tokens reach parseStringToBytes.
        decodedFile = decodedFile.replace("0x", "")
        decodedFile = decodedFile.replace("END_DATA", "")

        // every data block starts at a former START_DATA marker
        val blocks = decodedFile.split("@")

        // These variables carry over from one block to the next. In particular,
        // configAddressCurrent links CONFIG, KNOB_ASSIGN and CONFIG_NEURO blocks, which is why
        // their order in the file matters.
        var retval = true
        var result = ""

        var programIndex = 0
        var paramIndex = 0
        var tableNum = 0
        // the MIDI CC table location is never read from the file
        val midiMapLocation = 0
        var offset = 0
        var configAddressCurrent = 0
        var currentAddress = 0
        var size = 0
        var data = byteArrayOf()
        var name = ""
        var fwVersion = ""
        var programVersion = ""
        var configLoc = 0
        var connectedDeviceNum = 0
        val flashMemList = mutableListOf<FlashInfo>()
        var configSize = 0

        for (subString in blocks) {
            // Fields are separated by semicolons. Field 0 is matched on its last word to choose
            // the block type, and the later fields are read by fixed position.
            val subStrings = subString.split(";")
            val messageType = subStrings[0]

            // The version record is written only for products that have a DSP program. Its
            // 4096-byte flash sector is erased first, for example address 8192 erases block 2.
            if (containsWordAtEnd(messageType, "VERSION_INFO")) {
                val header = 48008
                currentAddress = hardwareSetup.versionInfoAddress
                getNamedString(subStrings[1], "PRODUCT_ID")
                fwVersion = getNamedString(subStrings[2], "FW_VERSION")
                programVersion = getNamedString(subStrings[3], "DSP_PROGRAM")
                // getNamedString returns an empty string when the name is absent, and that empty
                // string is what triggers the PROGRAM_VERSION fallback.
                if (programVersion.isEmpty()) {
                    programVersion = getNamedString(subStrings[3], "PROGRAM_VERSION")
                }
                // For example, FW_VERSION 1.5 gives major 1 and minor 5. A value without exactly
                // one dot gives 0 for both.
                val fwMajor = getLeftInt(fwVersion).toByte()
                val fwMinor = getRightInt(fwVersion).toByte()
                val dspProgram = getLeftInt(programVersion)
                val dspRev = getRightInt(programVersion)
                if (hardwareSetup.hasProgram) {
                    api.eraseExtFlashBlock(currentAddress / 4096)
                    val vInfo = ByteArray(8)
                    // The header and the two DSP values are stored high byte first across bytes 0
                    // to 7. The firmware bytes sit at 2 and 3.
                    vInfo[0] = (header shr 8).toByte()
                    vInfo[1] = (header and 0xff).toByte()
                    vInfo[2] = fwMajor
                    vInfo[3] = fwMinor
                    vInfo[4] = (dspProgram shr 8).toByte()
                    vInfo[5] = (dspProgram and 0xff).toByte()
                    vInfo[6] = (dspRev shr 8).toByte()
                    vInfo[7] = (dspRev and 0xff).toByte()
                    api.writeExtFlash(currentAddress, vInfo)
                }
            }

            // For example, SIZE 5000 plus 32 is 5032, which needs two 4096-byte blocks. Successive
            // programs are therefore placed 8192 bytes apart.
            if (containsWordAtEnd(messageType, "PROGRAM")) {
                size = getNamedInt(subStrings[1], "SIZE")
                data = parseStringToBytes(subStrings[2], size, FileFormat.SigmaHex)
                name = "DSP Program"
                // round data plus header up to whole 4096-byte flash blocks
                var blockSize = (size + 32) / 4096
                if ((size + 32) % 4096 != 0) {
                    blockSize++
                }
                blockSize *= 4096
                // Product 0x0119 uses a fixed 12288-byte stride between programs instead of the
                // rounded block size.
                currentAddress = if (hardwareSetup.productID == 0x0119) {
                    hardwareSetup.programStartAddress + programIndex * 12288
                } else {
                    hardwareSetup.programStartAddress + programIndex * blockSize
                }
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       44073, true, mutableListOf())
                // The checksum covers only the parsed data. The entry's address is 32 bytes past
                // the block start, and the verification loop below reads back that same range.
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "DSP Program ${programIndex.toString()} Flash"
                    )
                )
                programIndex++
            }

            if (containsWordAtEnd(messageType, "PARAM")) {
                size = getNamedInt(subStrings[1], "SIZE")
                data = parseStringToBytes(subStrings[2], size, FileFormat.SigmaHex)
                name = "DSP Params"
                // round data plus header up to whole 4096-byte flash blocks
                var blockSize = (size + 32) / 4096
                if ((size + 32) % 4096 != 0) {
                    blockSize++
                }
                blockSize *= 4096
                // PARAM blocks follow the same rounding as PROGRAM blocks but advance their own
                // paramIndex from paramStartAddress.
                currentAddress = hardwareSetup.paramStartAddress + paramIndex * blockSize
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       64066, true, mutableListOf())
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "DSP Param ${paramIndex.toString()} Flash"
                    )
                )
                paramIndex++
            }

            // Tables are placed at a 4096-byte stride by their LOCATION field. The hardware's own
            // table format is used when it has one, and HexWord otherwise.
            if (containsWordAtEnd(messageType, "TABLE")) {
                tableNum = getNamedInt(subStrings[1], "LOCATION")
                currentAddress = hardwareSetup.tableStartAddress + (tableNum * 4096)
                size = getNamedInt(subStrings[2], "SIZE")
                val tableFileFormat = hardwareSetup.firmwareInfo?.tableFileFormat
                if (tableFileFormat != null
                ) data = parseStringToBytes(
                    subStrings[3],
                    size,
                    tableFileFormat
                )
                else data = parseStringToBytes(subStrings[3], size, FileFormat.HexWord)
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       48793, true, mutableListOf())
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Parameter Table ${tableNum.toString()}"
                    )
                )
            }

            if (containsWordAtEnd(messageType, "TABLE_BIQUAD")) {
                tableNum = getNamedInt(subStrings[1], "LOCATION")
                currentAddress = hardwareSetup.tableStartAddress + (tableNum * 4096)
                size = getNamedInt(subStrings[2], "SIZE")
                data = parseStringToBytes(subStrings[3], size, FileFormat.HexWord)
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       48793, true, mutableListOf())
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Parameter Table ${tableNum.toString()}"
                    )
                )
            }

            if (containsWordAtEnd(messageType, "TABLE_FLOAT")) {
                tableNum = getNamedInt(subStrings[1], "LOCATION")
                // SIZE counts float values, and each one becomes four bytes. For example, SIZE 256
                // writes 1024 bytes.
                size = getNamedInt(subStrings[2], "SIZE") * 4
                data = parseStringToBytes(subStrings[3], size, FileFormat.Float)
                currentAddress = hardwareSetup.tableStartAddress + (tableNum * 4096)
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       48793, true, mutableListOf())
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Float Table ${tableNum.toString()}"
                    )
                )
            }

            if (containsWordAtEnd(messageType, "TABLE_BYTE")) {
                tableNum = getNamedInt(subStrings[1], "LOCATION")
                currentAddress = hardwareSetup.tableStartAddress + (tableNum * 4096)
                size = getNamedInt(subStrings[2], "SIZE")
                // Product 0x010E gives its byte table as decimal tokens. Every other product gives
                // it as hex tokens.
                if (hardwareSetup.productID == 0x010E) {
                    data = parseStringToBytes(subStrings[3], size, FileFormat.NormalByte)
                } else {
                    data = parseStringToBytes(subStrings[3], size, FileFormat.HexByte)
                }
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       48793, true, mutableListOf())
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Parameter Table ${tableNum.toString()}"
                    )
                )
            }

            if (containsWordAtEnd(messageType, "TABLE_COEFF")) {
                tableNum = getNamedInt(subStrings[1], "LOCATION")
                currentAddress = hardwareSetup.tableStartAddress + (tableNum * 4096)
                size = getNamedInt(subStrings[2], "SIZE")
                data = parseStringToBytes(subStrings[3], size, FileFormat.Coeff)
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       48793, true, mutableListOf())
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Parameter Coeff Table ${tableNum.toString()}"
                    )
                )
            }

            if (containsWordAtEnd(messageType, "MIDI_CC_MAP")) {
                size = getNamedInt(subStrings[1], "SIZE")
                data = parseStringToBytes(subStrings[2], size, FileFormat.NormalByte)
                currentAddress = hardwareSetup.midiMapAddress
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       53138, true, mutableListOf())
                val checksum = calculateChecksum(data)
                // The MIDI map always goes to one fixed address, so its label always shows
                // location 0.
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "MIDI CC Table ${midiMapLocation.toString()}"
                    )
                )
            }

            // The fields for location, size, DSP address, name and data are found at indices given
            // by the hardware's configInfo, not at fixed positions.
            if (containsWordAtEnd(messageType, "CONFIG")) {
                configLoc = 0
                offset = 0
                val params = mutableListOf<FirmwareUpdateApi.ParamBase>()
                hardwareSetup.firmwareInfo?.configInfo?.let { configInfo ->
                    configLoc = getNamedInt(subStrings[configInfo.locationIndex], "LOCATION")
                    size = getNamedInt(subStrings[configInfo.sizeIndex], "SIZE")
                    val dspAddress = getNamedInt(subStrings[configInfo.dspAddressIndex], "DSP_ADDRESS")
                    name = getNamedString(subStrings[configInfo.nameIndex], "NAME")
                    params.add(FirmwareUpdateApi.ParamBase.ParamUShort(dspAddress.toUShort()))
                    if (configInfo.isSetConfigSizeNeeded) {
                        configSize = size
                    }
                    configInfo.params?.let { configParams ->
                        configParams.forEach { param ->
                            val namedValue = when (param.namedType) {
                                FirmwareNamedType.BOOL -> getNamedBool(subStrings[param.sourceIndex], param.name)
                                FirmwareNamedType.INT -> getNamedInt(subStrings[param.sourceIndex], param.name)
                            }
                            // Every extra config parameter is sent as one byte, whether it was
                            // read as a bool (0 or 1) or as an int.
                            params.add(FirmwareUpdateApi.ParamBase.ParamByte(namedValue.toByte()))
                        }
                    }
                    data = parseStringToBytes(subStrings[configInfo.dataIndex], size, configInfo.dataFormat)
                }
                // Configs sit at a 4096-byte stride by LOCATION. The end of this block is
                // remembered so that later knob and Neuro blocks can be placed right after it.
                currentAddress = hardwareSetup.configStartAddress + configLoc * 4096
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       48037, true, params)
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Configuration ${configLoc.toString()}"
                    )
                )
                // For example, currentAddress 8192 and size 100 give 8324, which rounds up to the
                // next multiple of 32, 8352.
                configAddressCurrent = currentAddress + 32 + size
                // align to the next 32-byte boundary
                if (configAddressCurrent % 32 != 0) {
                    configAddressCurrent += 32 - configAddressCurrent % 32
                }
            }

            // The CONFIGURATION field chooses which 4096-byte config slot is used when the
            // hardware gives no knob layout.
            if (containsWordAtEnd(messageType, "KNOB_ASSIGN")) {
                connectedDeviceNum = getNamedInt(subStrings[1], "CONFIGURATION")
                configLoc = getNamedInt(subStrings[2], "LOCATION")
                size = getNamedInt(subStrings[3], "SIZE")
                name = getNamedString(subStrings[4], "NAME")
                currentAddress = hardwareSetup.configStartAddress + (4096 * connectedDeviceNum)
                // configSize holds the size of an earlier CONFIG block when the product needs it,
                // else 0, and offset is only ever 0. Without knobAssignmentInfo the address is
                // therefore the device's 4096-byte config slot plus configSize plus 32. For
                // example, device 2 with configSize 0 gives configStartAddress + 8224.
                currentAddress += configSize + 32
                currentAddress += offset
                val params = mutableListOf<FirmwareUpdateApi.ParamBase>()
                val knobAssignmentInfo = hardwareSetup.firmwareInfo?.knobAssignmentInfo
                if (knobAssignmentInfo != null) {
                    // With a knob layout, the block is placed at the aligned end of the previous
                    // CONFIG, KNOB_ASSIGN or CONFIG_NEURO block, so one of these must come earlier
                    // in the file.
                    currentAddress = configAddressCurrent
                    knobAssignmentInfo.params?.let { knobAssignParams ->
                        knobAssignParams.forEach { param ->
                            val namedValue = when (param.namedType) {
                                FirmwareNamedType.BOOL -> getNamedBool(subStrings[param.sourceIndex], param.name)
                                FirmwareNamedType.INT -> getNamedInt(subStrings[param.sourceIndex], param.name)
                            }
                            val paramValue: FirmwareUpdateApi.ParamBase = when (param.paramType) {
                                FirmwareParamType.USHORT -> FirmwareUpdateApi.ParamBase.ParamUShort(namedValue.toUShort())
                                FirmwareParamType.INT -> FirmwareUpdateApi.ParamBase.ParamInt(namedValue)
                                FirmwareParamType.BYTE -> FirmwareUpdateApi.ParamBase.ParamByte(namedValue.toByte())
                                FirmwareParamType.FLOAT -> FirmwareUpdateApi.ParamBase.ParamFloat(namedValue.toFloat())
                            }
                            params.add(paramValue)
                        }
                        // The extra values are the segment count as a byte, the data address 32
                        // bytes past the block start, and the count divided by 255.1 as a float.
                        if (knobAssignmentInfo.is262Settings) {
                            val segments = getNamedInt(subStrings[9], "BLOCK_SEGMENTS")
                            params.add(FirmwareUpdateApi.ParamBase.ParamByte(segments.toByte()))
                            params.add(FirmwareUpdateApi.ParamBase.ParamInt(currentAddress + 32))
                            params.add(FirmwareUpdateApi.ParamBase.ParamFloat(segments / 255.1f))
                        }
                        data = parseStringToBytes(
                            subStrings[knobAssignmentInfo.dataIndex],
                            size,
                            knobAssignmentInfo.dataFormat
                        )
                    }
                } else {
                    // Without a knob layout, the data is taken from field 5 with each 4-byte
                    // word's byte order reversed.
                    data = parseStringToBytes(subStrings[5], size, FileFormat.SigmaHexReverse)
                }
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       55864, false, params)
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Custom Knob Assign ${configLoc.toString()}"
                    )
                )
                // Advancing past this block lets a following knob or Neuro block be placed right
                // after it.
                configAddressCurrent += 32 + size
                // align to the next 32-byte boundary
                if (configAddressCurrent % 32 != 0) {
                    configAddressCurrent += 32 - configAddressCurrent % 32
                }
            }

            if (containsWordAtEnd(messageType, "PRESET_FACTORY")) {
                configLoc = getNamedInt(subStrings[1], "LOCATION")
                size = getNamedInt(subStrings[2], "SIZE")
                name = getNamedString(subStrings[3], "NAME")
                data = parseStringToBytes(subStrings[4], size, FileFormat.Decimal)
                val params = mutableListOf<FirmwareUpdateApi.ParamBase>()
                currentAddress = hardwareSetup.factoryPresetsStartAddress + (4096 * configLoc)
                // With this flag, the name is cut or padded to exactly 32 characters and appended
                // to the data. For example, "Clean" gains 27 spaces, and the size grows by 32.
                if (hardwareSetup.firmwareInfo?.isPresetFactoryEncode == true) {
                    // the name is appended to the data as a 32-character field
                    name = if (name.length > 32) name.substring(0, 32) else name.padEnd(32, ' ')
                    val nameBytes = name.toByteArray()
                    data += nameBytes
                    size += 32
                    api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                           60983, true, params, true)
                } else if (hardwareSetup.firmwareInfo?.isPresetFactory280Encode == true) {
                    // This variant sends the two extra byte parameters 0 and 2 along with the
                    // preset data.
                    params.add(FirmwareUpdateApi.ParamBase.ParamByte(0))
                    params.add(FirmwareUpdateApi.ParamBase.ParamByte(2))
                    api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                           60983, true, params)
                } else {
                    api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                           60983, true, params)
                }
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Preset ${configLoc.toString()}"
                    )
                )
            }
            // PRESET_FACTORY does not end with the word PRESET, so factory presets are not also
            // handled here. They use a separate start address.
            if (containsWordAtEnd(messageType, "PRESET")) {
                configLoc = getNamedInt(subStrings[1], "LOCATION")
                size = getNamedInt(subStrings[2], "SIZE")
                name = getNamedString(subStrings[3], "NAME")
                data = parseStringToBytes(subStrings[4], size, FileFormat.Decimal)
                val params = mutableListOf<FirmwareUpdateApi.ParamBase>()
                currentAddress = hardwareSetup.presetStartAddress + (4096 * configLoc)
                if (hardwareSetup.firmwareInfo?.isPreset248Encode == true) {
                    // the name is appended to the data as a 32-character field
                    name = if (name.length > 32) name.substring(0, 32) else name.padEnd(32, ' ')
                    val nameBytes = name.toByteArray()
                    data += nameBytes
                    size += 32
                    api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                           60983, true, params, true)
                } else {
                    api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                           60983, true, params)
                }
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Preset ${configLoc.toString()}"
                    )
                )
            }

            if (containsWordAtEnd(messageType, "CONFIG_NEURO")) {
                configLoc = getNamedInt(subStrings[1], "LOCATION")
                size = getNamedInt(subStrings[2], "SIZE")
                name = getNamedString(subStrings[3], "NAME")
                data = parseStringToBytes(subStrings[4], size, FileFormat.Decimal)
                val params = mutableListOf<FirmwareUpdateApi.ParamBase>()
                // Neuro parameters are placed right after the previous config or knob block and
                // not at a LOCATION slot. The LOCATION is used only in the label.
                currentAddress = configAddressCurrent
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       60983, false, params)
                val checksum = calculateChecksum(data)
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "Configuration ${configLoc.toString()} Neuro Params"
                    )
                )
                configAddressCurrent += 32 + size
                // align to the next 32-byte boundary
                if (configAddressCurrent % 32 != 0) {
                    configAddressCurrent += 32 - configAddressCurrent % 32
                }
            }

            // Only the address, size and name are recorded here. The microcontroller image itself
            // is written by writeFirmwareToDevice, which reads the same FIRMWARE section.
            if (containsWordAtEnd(messageType, "FIRMWARE")) {
                currentAddress = hardwareSetup.firmwareStartAddress
                size = getNamedInt(subStrings[1], "SIZE")
                name = "Micro Firmware"
            }

            // SIZE counts float samples, and each becomes four bytes at a 4096-byte stride by
            // LOCATION.
            if (containsWordAtEnd(messageType, "WAVEFORM")) {
                configLoc = getNamedInt(subStrings[1], "LOCATION")
                size = getNamedInt(subStrings[2], "SIZE") * 4
                name = getNamedString(subStrings[3], "NAME")
                data = parseStringToBytes(subStrings[4], size, FileFormat.Float)
                currentAddress = hardwareSetup.waveformStartAddress + (4096 * configLoc)
                val params = mutableListOf<FirmwareUpdateApi.ParamBase>()
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       0xFFFF, true, params)
                val checksum = calculateChecksum(data)
                // Unlike every other entry, this checksum range starts at the block address itself
                // and not 32 bytes past it.
                flashMemList.add(
                    FlashInfo(
                        currentAddress,
                        size,
                        checksum,
                        "Microcontroller Backup"
                    )
                )
            }
        } // end of foreach files

        var flashMemListString = ""
        for (i in flashMemList) {
            flashMemListString += "name = " + i.name + "\n"
            flashMemListString += "----address = " + i.address + "\n"
            flashMemListString += "----size = " + i.size + "\n"
            flashMemListString += "----checksum = " + i.checksum + "\n"
        }

        // read back every written block and compare its checksum
        for (fmi in flashMemList) {
            // The device computes the checksum over the same address and size that were recorded
            // at write time. A single mismatch makes the method return false, but every remaining
            // entry is still checked.
            val checksum =
                api.getExternalFlashChecksum(fmi.address, fmi.size)
            if (checksum == fmi.checksum) {
                result += "${fmi.name} Flash Verification: OK!\n"
            } else {
                result += "${fmi.name} Flash Verification: Fail: checksum=$checksum ${fmi.checksum}\n"
                retval = false
            }
        }
        return retval
    }

    /**
     * Returns the text from the first FIRMWARE up to, but not including, the next END_DATA. The
     * result starts with the marker line itself.
     */
    fun extractFirmwareSection(input: String): String {
        val startMarker = "FIRMWARE"
        val endMarker = "END_DATA"

        // Locate starting index
        val startIndex = input.indexOf(startMarker)
        // An empty result leads writeFirmwareToDevice to read SIZE as 0.
        if (startIndex == -1) return ""  // Start token not found

        // Extract substring starting at startIndex
        val subFile = input.substring(startIndex)

        // Locate ending token relative to new substring
        val endIndex = subFile.indexOf(endMarker)
        if (endIndex == -1) return ""  // End token not found within firmware section

        // Return only the firmware contents
        return subFile.substring(0, endIndex)
    }

    /**
     * This works like extractFirmwareSection but for the DISPLAY_FW section, which
     * writeDisplayFirmwareToDevice reads.
     */
    fun extractDisplaySection(input: String): String {
        val startMarker = "DISPLAY_FW"
        val endMarker = "END_DATA"

        // Locate starting index
        val startIndex = input.indexOf(startMarker)
        if (startIndex == -1) return ""  // Start token not found

        // Extract substring starting at startIndex
        val subFile = input.substring(startIndex)

        // Locate ending token relative to new substring
        val endIndex = subFile.indexOf(endMarker)
        if (endIndex == -1) return ""  // End token not found within display section

        // Return only the display contents
        return subFile.substring(0, endIndex)
    }

    /**
     * Splits off the first line. For example, "a\nb" gives ("a", "b") and "a\n" gives ("a", "").
     */
    private fun extractFirstLine(input: String): Pair<String, String> {
        val newLineIndex = input.indexOf('\n')
        val firstLine = if (newLineIndex != -1) {
            input.substring(0, newLineIndex)
        } else {
            // No newline found — entire string is considered the first line
            input
        }
        val remaining = if (newLineIndex != -1 && newLineIndex + 1 < input.length) {
            input.substring(newLineIndex + 1)
        } else {
            ""
        }
        return Pair(firstLine, remaining)
    }

    private val flashSectorSize = 32  // Size in bytes of a single flash update transaction

    /**
     * Updates firmware on the device by writing the provided firmware file.
     *
     * @param firmwareFile Firmware file data as a string.
     * @param applicationSize Expected image size, or -1 to use the product's application memory size.
     * @return True if the firmware update was successful, false otherwise.
     */
    suspend fun writeFirmwareToDevice(firmwareFile: String, showResults: Boolean, applicationSize: Int = -1): Boolean {
        // Step 1: Load and prepare the firmware file
        // Decode the file if necessary (decode only if the file does not look like raw userbin data)
        val decodedFile = if (!firmwareFile.contains("START_DATA")) decodeFile(firmwareFile) else firmwareFile

        // The section starts with the marker line, then a SIZE line, then the image records.
        val mainSection = extractFirmwareSection(decodedFile)

        // The first call drops the marker line. The second splits the SIZE line from the record
        // text that follows it.
        val cutFile = extractFirstLine(mainSection).second
        val sizeLine = extractFirstLine(cutFile)

        // Semicolons and a trailing carriage return are removed so that getNamedInt sees only
        // "SIZE", "=" and digits.
        val sizeRawData = sizeLine.first.replace(";", "").replace("\r", "")
        val userbinData = sizeLine.second

        // Step 2: Parse and validate the file size
        val size: Int = getNamedInt(sizeRawData, "SIZE")

        // The default comes from hardwareSetup, which runUpdate may have just changed for products
        // 261 and 247.
        val appSize = if (applicationSize == -1) hardwareSetup.applicationMemorySize else applicationSize

        println("appsize: $appSize filesize: $size")
        // The image is rejected before any device command is sent, so a wrong-product file leaves
        // the device untouched.
        if (size != appSize) {// the user bin is not the correct size for this product
            return false
        }

        // Convert user binary data to a ByteArray
        val userbin = parseStringToBytes(userbinData, size, FileFormat.Firmware)

        // Step 3: Calculate checksum and prepare for communication
        val imageChecksum = calculateChecksum(userbin)
        var i = 0
        // This is the size divided by 32, rounded up. For example, 58368 gives 1824 chunks and
        // 24576 gives 768.
        val totalBlocks: Int = (size / flashSectorSize) + ((if (size.mod(
                flashSectorSize
            ) != 0
        ) 1 else 0))
        val fileBuf = ByteArray(flashSectorSize) // Buffer for package data

        // Step 4: Enter boot mode and erase flash memory
        if (!api.enterBootMode()) return false
        // Short pauses after each boot command give the device time to change state before the
        // next request.
        delay(200)

        // Step 5: Interactive verification before erasing flash (if enabled)
        if (hardwareSetup.flashWriteSafe) {
            // The flag is cleared first, so the check depends only on what getBootMode leaves in
            // it and not on an earlier true value.
            api.bootMode = false
            api.getBootMode()
            if (!api.bootMode) return (false) //failed to boot
        }

        // A failed erase stops the update before the write start is sent.
        if (!api.eraseFlash()) return false
        delay(100)

        if (hardwareSetup.flashWriteSafe) {
            api.bootMode = false
            api.getBootMode()
            if (!api.bootMode) return (false) //failed to boot
        }
        delay(100)

        // This call opens the chunked write that the loop below feeds.
        api.writeBootFileStart()  // Initialize firmware writing
        delay(100)

        // Step 6: Firmware writing loop
        for (blockIndex in 0 until totalBlocks) {
            // Interactive verification before each flash package is sent (if enabled)
            if (hardwareSetup.flashWriteSafe) {
                api.bootMode = false
                api.getBootMode()
                if (!api.bootMode) return false

                delay(10)

                // Each chunk is copied into the one shared 32-byte buffer and sent before the
                // buffer is reused for the next chunk.
                userbin.copyInto(fileBuf, 0, i, i + flashSectorSize)

                // Write data to flash

                var writeSuccess = api.writeBootFileChunk(fileBuf)

                if (!writeSuccess)
                    return false
                i += flashSectorSize; // Move to the next chunk
                // Safe mode also confirms boot mode and waits flashWriteMs per chunk. Blind mode
                // sends the chunks back to back.
                delay(hardwareSetup
                    .flashWriteMs)  // Allow time for the flash write to complete
            } else {
                // Write data to flash (blind mode)
                userbin.copyInto(fileBuf, 0, i, i + flashSectorSize)

                var writeSuccess = api.writeBootFileChunk(fileBuf)

                if (!writeSuccess)
                    return false

                i += flashSectorSize; // Move to the next chunk
            }
        }
        delay(100);


        // Step 7: Verify final checksum
        val readChecksum = api.getChecksum()
        // The device's checksum of the whole image must equal the 16-bit byte sum of the parsed
        // image.
        if (readChecksum != imageChecksum) {
            return false
        }


        // Step 8: Boot from fresh image
        if (hardwareSetup.productID != 164) {
            // Product 164 stays in boot here. runUpdate resets it with bootReset instead.
            api.bootExit()
        }

        return true  // Firmware update successful
    }


    companion object {
        const val START_DATA = "START_DATA"
        const val SIZE = "SIZE"

        // Only display images of exactly this size are accepted
        private const val STORAGE_RESOURCE_SIZE = 14336
    }

    /**
     * Only images of exactly the stored resource size are accepted. The data is sent in 64-byte
     * pages and checked by comparing the device's checksum with the local one.
     */
    suspend fun writeDisplayFirmwareToDevice(file: String, applicationSize: Int = -1): Boolean {
        var fullFile = file
        if (!fullFile.contains(START_DATA))
            fullFile = decodeFile(fullFile)
        // The file is decoded first when it lacks START_DATA, the same way writeFirmwareToDevice
        // handles it.
        val dispSection = extractDisplaySection(fullFile)
        val firmwareSectionWOHeader = extractFirstLine(dispSection).second
        // After the marker line, the next line holds the SIZE header and the rest is the image
        // records.
        val (headerStr, firmwareSection) = extractFirstLine(firmwareSectionWOHeader)
        val header = headerStr.replace(";", "")
        val dispFileSize = getNamedInt(header, SIZE)
  
        val maxSize = applicationSize.takeIf { it != -1 } ?: hardwareSetup.applicationMemorySize
        if (dispFileSize != STORAGE_RESOURCE_SIZE) {
            return false
        }
  
        // Display data uses the same record format as the main image.
        val dispData = parseStringToBytes(
            firmwareSection, dispFileSize,
            FileFormat.Firmware
        )
        val fileChecksum = calculateChecksum(dispData)
  
        // Number of 64-byte pages, rounded up
        val cntPage = (dispFileSize + 63) / 64

        var success = false
  
        // Boot Mode 수행
        if(!api.displayBoot()) {
            // When the display boot fails, no erase, write or boot exit is attempted.
            return false
        }
  
        // Erase Display Memory 수행
        api.displayErase()
  
        delay(1500) // 1500ms
  
        // Write 수행
        val subData = ByteArray(64)
        var arrayIndex = 0
        // For example, 14336 bytes give 224 pages of 64 bytes, and each page is sent with its page
        // number.
        for (i in 0 until cntPage) {
            // deep copy
            dispData.copyInto(subData, 0, arrayIndex, arrayIndex + 64)
            api.displayWrite(subData, i)
            arrayIndex += 64
            delay(10)
        }
  
        delay(100)
  
        // Checksum 수행
        val result = api.displayChecksum().toInt()
        // The device checksum is converted to Int before the comparison. The display leaves boot
        // mode on the next line whether or not the checksums match.
        success = (fileChecksum == result)
  
        // Boot Exit 수행
        api.displayBootExit()
        return success
      }
    
    /**
     * Removes every "=" and every occurrence of the name, and returns the rest unchanged. For
     * example, "NAME=Clean" gives "Clean". When the name is not found, the result is empty. Spaces
     * are kept.
     */
    fun getNamedString(source: String, name: String): String {
        var modifiedSource = source.replace("=", "")
        // Count occurrences
        val matches = modifiedSource.windowed(name.length).count { it == name }
        // Replace all occurrences
        modifiedSource = modifiedSource.replace(name, "")
        // Adjust results based on the count of occurrences
        if (matches == 0) {
            // An absent name gives an empty string, which callers such as the DSP_PROGRAM fallback
            // check for.
            modifiedSource = ""
        }
        return modifiedSource
    }

    /**
     * Strips "=", the name and all spaces, then parses a decimal number. For example, "SIZE =
     * 4096" gives 4096. Anything that does not parse gives 0, and the name's presence is not
     * checked.
     */
    fun getNamedInt(source: String, name: String): Int {
        var modifiedSource = source.replace("=", "")
        modifiedSource = modifiedSource.replace(name, "")
        modifiedSource = modifiedSource.replace(" ", "")
        return modifiedSource.toIntOrNull() ?: 0
    }

     //ex) VERSION=1.0009
    fun getLeftInt(number: String): Int {
        val parts = number.split(".")
        // Only a value with exactly one dot is split. For example, "1.2.3" or "7" gives 0.
        if (parts.size == 2) {
            val leftPart = parts[0]
            return leftPart.toIntOrNull() ?: 0
        }
        return 0
    }

    //ex) VERSION=1.0009 -> 9
    fun getRightInt(number: String): Int {
        val parts = number.split(".")
        // Leading zeros in the part after the dot are dropped by the integer parse.
        if (parts.size == 2) {
            val leftPart = parts[1]
            return leftPart.toIntOrNull() ?: 0
        }
        return 0
    }

    /**
     * Strips "=" and the name, then compares the rest without regard to case. Only the exact text
     * "true" gives 1, so a value with spaces left around it reads as 0.
     */
    fun getNamedBool(source: String, name: String): Int {
        var modifiedSource = source.replace("=", "")
        modifiedSource = modifiedSource.replace(name, "")
        modifiedSource = modifiedSource.lowercase()
        return when (modifiedSource) {
            "false" -> 0
            "true" -> 1
            else -> 0
        }
    }


    /**
     * Float parsing in parseStringToBytes uses one instance as a scratch holder for a value's
     * bytes.
     */
    class RawFloat {
        var bytes: ByteArray = ByteArray(8)
        /**
         * Setting dvalue refreshes bytes from the raw 32-bit pattern of the value as a float, low
         * byte first in the first four bytes, so the two always match after a set.
         */
        var dvalue: Double = 0.0
            set(value) {
                field = value
                this.bytes = value.toFloat().toRawBits().toLong().toByteArray()
            }
    }

    /**
     * Turns a section's text into bytes according to its format. If the byte count differs from
     * size, an empty array is returned unless forceSize is set. The fixed-buffer formats
     * (SigmaHexReverse, HexWord, HexWordReverse, Coeff, Microchip, PackedHex, Float, HexByte,
     * NormalByte) always produce exactly size bytes.
     */
    fun parseStringToBytes(
        data: String,
        size: Int,
        format: FileFormat,
        forceSize: Boolean = false,
    ): ByteArray {
        // Only CRLF pairs and spaces are removed here. Callers such as updateFirmware strip other
        // line breaks, tabs and 0x prefixes beforehand.
        var modifiedData = data.replace("\r\n", "")
        modifiedData = modifiedData.replace(" ", "")

        var retData: MutableList<Byte> = mutableListOf()

        when (format) {
            FileFormat.SigmaHex -> {
                // Each comma token is parsed as hex and keeps only its low byte. Tokens that do
                // not parse are skipped, which shrinks the count.
                val tokens = modifiedData.split(",")
                for (token in tokens) {
                    modifiedData = token.replace(" ", "")
                    val l = modifiedData.toLongOrNull(16)
                    if (l != null) {
                        retData.add(l.toByte())
                    }
                }
            }

            FileFormat.SigmaHexReverse -> {
                val temp: MutableList<Byte> = mutableListOf()
                val modifiedTokens = modifiedData.split(",")
                for (token in modifiedTokens) {
                    val l = token.toLongOrNull(16)
                    if (l != null) {
                        temp.add(l.toByte())
                    }
                }

                // reverse the byte order within each 4-byte word, padding missing bytes with 0
                val _retData = ByteArray(size)
                var i = 0
                // For example, tokens 01,02,03,04 become 04,03,02,01. Positions with no source
                // byte are filled with 0.
                while (i < size) {
                    _retData[i + 0] = if ((i + 3) < temp.size) {
                        temp[i + 3]
                    } else {
                        0
                    }
                    _retData[i + 1] = if ((i + 2) < temp.size) {
                        temp[i + 2]
                    } else {
                        0
                    }
                    _retData[i + 2] = if ((i + 1) < temp.size) {
                        temp[i + 1]
                    } else {
                        0
                    }
                    _retData[i + 3] = if ((i) < temp.size) {
                        temp[i]
                    } else {
                        0
                    }
                    i += 4
                }
                retData = _retData.toMutableList()
            }

            FileFormat.Decimal -> {
                val temp = modifiedData.split(",")
                for (token in temp) {
                    // Only the text after the first "=" in each token is parsed as decimal. For
                    // example, "A=5,B=-1" gives 5 and 0xFF. Tokens without "=" are skipped.
                    val equalsIndex = token.indexOf('=')

                    if (equalsIndex != -1) {
                        val numberOnly = token.substring(equalsIndex + 1)
                        val l = numberOnly.toLongOrNull()
                        if (l != null) {
                            retData.add(l.toByte())
                        }
                    }
                }
            }

            FileFormat.Firmware -> {
                modifiedData = data.replace("\r\n", "").replace(" ", "")
                val temp = modifiedData.split(":")
                val lines = temp.filter { it.isNotEmpty() }
                for (line in lines) {
                    // Records are separated by ":". The first eight characters of each record are
                    // skipped, and the next 32 hex characters give 16 bytes.
                    val trimmedLine = line.drop(8)
                    for (i in 0 until 16) {
                        val subLine = trimmedLine.substring(i * 2, i * 2 + 2)
                        val integer = subLine.toIntOrNull(16)
                        if (integer != null) {
                            retData.add(integer.toByte())
                        }
                    }
                }
            }

            FileFormat.HexWord -> {
                val _retData = ByteArray(size)
                val temp = modifiedData.split(",")
                for ((index, value) in temp.withIndex()) {
                    val ul = value.toULongOrNull(16)
                    if (ul != null) {
                        val dataValue = ul.toLong()
                        // Each token fills one 4-byte word, high byte first. For example, 12345678
                        // gives 12 34 56 78. A word that would not fit fully within size is
                        // dropped, and unfilled words stay 0.
                        if ((index * 4) + 3 < size) {
                            _retData[index * 4] = (dataValue shr 24).toByte()
                            _retData[(index * 4) + 1] = (dataValue shr 16).toByte()
                            _retData[(index * 4) + 2] = (dataValue shr 8).toByte()
                            _retData[(index * 4) + 3] = (dataValue shr 0).toByte()
                        }
                    }
                }
                retData = _retData.toMutableList()
            }

            // This is the same as HexWord but low byte first. For example, 12345678 gives 78 56 34
            // 12.
            FileFormat.HexWordReverse -> {
                val _retData = ByteArray(size)
                val temp = modifiedData.split(",")
                for ((index, value) in temp.withIndex()) {
                    val ul = value.toULongOrNull(16)
                    if (ul != null) {
                        val dataValue = ul.toLong()
                        if ((index * 4) + 3 < size) {
                            _retData[(index * 4) + 3] = (dataValue shr 24).toByte()
                            _retData[(index * 4) + 2] = (dataValue shr 16).toByte()
                            _retData[(index * 4) + 1] = (dataValue shr 8).toByte()
                            _retData[(index * 4)] = (dataValue shr 0).toByte()
                        }
                    }
                }
                retData = _retData.toMutableList()
            }

            FileFormat.Coeff -> {
                val _retData = ByteArray(size)
                val temp = modifiedData.split(",")
                for ((index, value) in temp.withIndex()) {
                    val l = value.toLongOrNull(16)
                    if (l != null) {
                        val dataValue = l
                        // Each token fills five bytes, starting with bits 32 to 39. For example,
                        // 0102030405 gives 01 02 03 04 05.
                        if ((5 * index) < size) {
                            _retData[5 * index] = (dataValue shr 0x20).toByte()
                            _retData[(5 * index) + 1] = (dataValue shr 0x18).toByte()
                            _retData[(5 * index) + 2] = (dataValue shr 0x10).toByte()
                            _retData[(5 * index) + 3] = (dataValue shr 0x08).toByte()
                            _retData[(5 * index) + 4] = (dataValue shr 0x00).toByte()
                        }
                    }
                }
                retData = _retData.toMutableList()
            }

            FileFormat.Microchip -> {
                val _retData = ByteArray(size)
                modifiedData = data.replace("\r\n", "").replace(" ", "")
                // Each record gives 16 bytes, taken from characters 8 to 39 and placed at record
                // index times 16. Bytes beyond size are ignored.
                val recordPayloads = modifiedData.split(":").map { it.substring(8, 40) }
                for ((i, line) in recordPayloads.withIndex()) {
                    for (j in 0 until 16) {
                        val s = line.substring(j * 2, j * 2 + 2)
                        val integer = s.toIntOrNull(16)
                        if (integer != null) {
                            val dataValue = integer.toByte()
                            val index = j + i * 16
                            if (index < size) {
                                _retData[index] = dataValue
                            }
                        }
                    }
                }
                retData = _retData.toMutableList()
            }

            FileFormat.PackedHex -> {
                val _retData = ByteArray(size)

                for (i in 0 until size) {
                    // This format has no separators. Hex pairs are read straight from the
                    // unstripped input, so "0AFF" with size 2 gives 0A FF.
                    val subLine = data.substring(i * 2, (i * 2) + 2)

                    val l = subLine.toLong(16)

                    val dataValue = l.toByte()
                    _retData[i] = dataValue
                }
                retData = _retData.toMutableList()
            }

            FileFormat.Float -> {
                modifiedData = data.replace("\r\n", "")
                modifiedData = modifiedData.replace(" ", "")
                val temp = modifiedData.split(",").toTypedArray()
                val _retData = ByteArray(size)
                val rawValue = RawFloat()

                var dataValue: Double
                // size is in bytes, so size/4 decimal values are read. Each is narrowed to a
                // float, and its raw bits are stored low byte first. For example, 1.0 gives 00 00
                // 80 3F.
                for (i in 0 until size / 4) {
                    dataValue = java.lang.Double.parseDouble(temp[i])

                    rawValue.dvalue = dataValue

                    _retData[i * 4 + 0] = rawValue.bytes[0]
                    _retData[i * 4 + 1] = rawValue.bytes[1]
                    _retData[i * 4 + 2] = rawValue.bytes[2]
                    _retData[i * 4 + 3] = rawValue.bytes[3]
                }

                retData = _retData.toMutableList()
            }

            FileFormat.HexByte -> {
                modifiedData = data.replace("\r\n", "")
                modifiedData = modifiedData.replace(" ", "")
                // Empty tokens, such as one after a trailing comma, are dropped before each hex
                // token is stored in order.
                val temp = modifiedData.split(",").filter { it.isNotEmpty() }.toTypedArray()
                var dataValue: Long
                val _retData = ByteArray(size)

                var i = 0
                for (token in temp) {
                    dataValue = temp[i].toLong(16)
                    _retData[i] = dataValue.toByte()
                    i++
                }

                retData = _retData.toMutableList()
            }

            FileFormat.NormalByte -> {
                modifiedData = data.replace("\r\n", "")
                modifiedData = modifiedData.replace(" ", "")
                val temp = modifiedData.split(",").toTypedArray()
                var dataValue: Long
                val _retData = ByteArray(size)

                // Exactly size decimal tokens are read, one byte each.
                for (i in 0 until size) {
                    dataValue = temp[i].toLong()
                    _retData[i] = dataValue.toByte()
                }

                retData = _retData.toMutableList()
            }

            else -> {}
        }

        // error check
        if (retData.size != size && !forceSize) {
            // A cleared list lets callers detect a count mismatch as an empty array.
            retData.clear()
        }

        return retData.toByteArray()
    }
}

// The eight bytes of a Long, low byte first.
private fun Long.toByteArray(): ByteArray = ByteArray(8) { (this shr (8 * it)).toByte() }
