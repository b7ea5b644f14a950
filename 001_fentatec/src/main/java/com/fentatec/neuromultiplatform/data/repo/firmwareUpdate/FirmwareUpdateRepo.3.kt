package com.fentatec.neuromultiplatform.data.repo.firmwareUpdate

import com.fentatec.neuromultiplatform.domain.entities.FlashInfo
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.domain.entities.firmware.FirmwareNamedType
import com.fentatec.neuromultiplatform.domain.entities.firmware.FirmwareParamType
import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat

class FirmwareUpdateRepo(
    private val hardwareSetup: HardwareSetup,
    private val api: FirmwareUpdateApi)
{
    fun decodeFirmwareFile(file: String): String {
        return file
    }

    /**
     * This sums the unsigned byte values and keeps the result to 16 bits: the Short wraps on
     * overflow, and the mask turns a negative Short into 0..65535. For example, 300 bytes of 0xFF
     * sum to 76500, which is returned as 10964. A length of -1 means the whole array, a length
     * over data.size throws IndexOutOfBoundsException, and 0 or any other negative gives 0.
     */
    fun calculateChecksum(data: ByteArray, length: Int = -1): Int {
        val len = if (length == -1) data.size else length
        var retval: Short = 0
        for (i in 0 until len) {
            retval = (retval + (data[i].toInt() and 0xFF))
                .toShort()
        }
        // mask to 16 bits
        return retval.toInt() and 0xFFFF
    }

    fun containsWordAtEnd(stringLine: String, word: String): Boolean {
        // Escaping makes the word literal, and trailing whitespace is allowed. Any text may
        // precede the word, so this is a suffix test, not a whole-word test.
        val pattern = Regex("${Regex.escape(word)}\\s*$")
        // use containsMatchIn since Pattern.matches requires full match
        return pattern.containsMatchIn(stringLine)
    }

    suspend fun updateFirmware(firmwareFile: String): Boolean {
        var decodedFile = firmwareFile
        // Text that already contains START_DATA markers skips decodeFirmwareFile.
        if (!decodedFile.contains("START_DATA")) {
            decodedFile = decodeFirmwareFile(decodedFile)
        }

        // "@" becomes the only block separator, so the split below relies on "@" appearing nowhere
        // else in the text. These replacements run on the whole text, names included; line breaks
        // and tabs are removed but spaces stay.
        decodedFile = decodedFile.replace("START_DATA", "@")
        decodedFile = decodedFile.replace("\r", "")
        decodedFile = decodedFile.replace("\n", "")
        decodedFile = decodedFile.replace("\t", "")
        // Hex values reach parseStringToBytes without their "0x" prefix.
        decodedFile = decodedFile.replace("0x", "")
        // With END_DATA removed, whatever follows it up to the next marker joins the block's last
        // field.
        decodedFile = decodedFile.replace("END_DATA", "")

        // every data block starts at a former START_DATA marker
        val blocks = decodedFile.split("@")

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

        // Every block, including blocks[0] (the text before the first marker), runs through all
        // the checks below. The checks are not exclusive, and matching is by suffix with no word
        // boundary, so a type such as "DSP_PARAM" also counts as PARAM.
        for (subString in blocks) {
            // Fields are read by fixed index, so a block with too few ";" fields throws
            // IndexOutOfBoundsException and ends the update with earlier blocks already written.
            val subStrings = subString.split(";")
            val messageType = subStrings[0]

            if (containsWordAtEnd(messageType, "VERSION_INFO")) {
                // The header is stored big-endian in bytes 0-1 as 0xBB, 0x88. Bytes 2-3 hold the
                // firmware major and minor, and bytes 4-7 hold the program and revision as
                // big-endian 16-bit values. toByte keeps only the low 8 bits of each byte written.
                val header = 48008
                currentAddress = hardwareSetup.versionInfoAddress
                getNamedString(subStrings[1], "PRODUCT_ID")
                fwVersion = getNamedString(subStrings[2], "FW_VERSION")
                programVersion = getNamedString(subStrings[3], "DSP_PROGRAM")
                // PROGRAM_VERSION is tried when the DSP_PROGRAM field yields an empty string.
                if (programVersion.isEmpty()) {
                    programVersion = getNamedString(subStrings[3], "PROGRAM_VERSION")
                }
                val fwMajor = getLeftInt(fwVersion).toByte()
                val fwMinor = getRightInt(fwVersion).toByte()
                val dspProgram = getLeftInt(programVersion)
                val dspRev = getRightInt(programVersion)
                if (hardwareSetup.hasProgram) {
                    // The 4096-byte block holding the version address is erased first; for
                    // example, address 12288 erases block 3. This record is not added to
                    // flashMemList, so it is never verified.
                    api.eraseExtFlashBlock(currentAddress / 4096)
                    val vInfo = ByteArray(8)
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

            if (containsWordAtEnd(messageType, "PROGRAM")) {
                size = getNamedInt(subStrings[1], "SIZE")
                data = parseStringToBytes(subStrings[2], size, FileFormat.SigmaHex)
                name = "DSP Program"
                // round data plus header up to whole 4096-byte flash blocks
                var blockSize = (size + 32) / 4096
                if ((size + 32) % 4096 != 0) {
                    blockSize++
                }
                // For example, SIZE 5000 gives 5032 bytes, which rounds up to 2 blocks, a stride
                // of 8192.
                blockSize *= 4096
                // Product 0x0119 uses a fixed 12288-byte stride per program. Other products step
                // by this block's own rounded size, so program slots line up only when every
                // program rounds to the same size.
                currentAddress = if (hardwareSetup.productID == 0x0119) {
                    hardwareSetup.programStartAddress + programIndex * 12288
                } else {
                    hardwareSetup.programStartAddress + programIndex * blockSize
                }
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       44073, true, mutableListOf())
                // The record points past the 32-byte header, so verification reads back only the
                // size data bytes that this checksum covers.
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
                // Params step by their own rounded size, as programs do on products other than
                // 0x0119.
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

            if (containsWordAtEnd(messageType, "TABLE")) {
                tableNum = getNamedInt(subStrings[1], "LOCATION")
                // Each table LOCATION owns one 4096-byte block, so location 3 starts at
                // tableStartAddress + 12288.
                currentAddress = hardwareSetup.tableStartAddress + (tableNum * 4096)
                size = getNamedInt(subStrings[2], "SIZE")
                // Parsing falls back to HexWord when firmwareInfo or its tableFileFormat is null.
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
                // SIZE counts floats at 4 bytes each, so 100 floats become 400 bytes.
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
                // Product 0x010E parses byte tables as NormalByte; all other products use HexByte.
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
                flashMemList.add(
                    FlashInfo(
                        currentAddress + 32,
                        size,
                        checksum,
                        "MIDI CC Table ${midiMapLocation.toString()}"
                    )
                )
            }

            var configSize = 0
            if (containsWordAtEnd(messageType, "CONFIG")) {
                // configLoc and offset restart at 0 for every CONFIG block, and configLoc stays 0
                // when configInfo is null.
                configLoc = 0
                offset = 0
                val params = mutableListOf<FirmwareUpdateApi.ParamBase>()
                hardwareSetup.firmwareInfo?.configInfo?.let { configInfo ->
                    configLoc = getNamedInt(subStrings[configInfo.locationIndex], "LOCATION")
                    size = getNamedInt(subStrings[configInfo.sizeIndex], "SIZE")
                    val dspAddress = getNamedInt(subStrings[configInfo.dspAddressIndex], "DSP_ADDRESS")
                    name = getNamedString(subStrings[configInfo.nameIndex], "NAME")
                    // The DSP address goes first as an unsigned 16-bit param, followed by one byte
                    // per configured param in list order.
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
                            params.add(FirmwareUpdateApi.ParamBase.ParamByte(namedValue.toByte()))
                        }
                    }
                    data = parseStringToBytes(subStrings[configInfo.dataIndex], size, configInfo.dataFormat)
                }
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
                // This is the next free address after this block's 32-byte header and data,
                // rounded up to 32, and KNOB_ASSIGN and CONFIG_NEURO blocks chain from it. For
                // example, a block at 65536 with size 100 ends at 65668, which aligns to 65696.
                configAddressCurrent = currentAddress + 32 + size
                // align to the next 32-byte boundary
                if (configAddressCurrent % 32 != 0) {
                    configAddressCurrent += 32 - configAddressCurrent % 32
                }
            }

            if (containsWordAtEnd(messageType, "KNOB_ASSIGN")) {
                connectedDeviceNum = getNamedInt(subStrings[1], "CONFIGURATION")
                configLoc = getNamedInt(subStrings[2], "LOCATION")
                size = getNamedInt(subStrings[3], "SIZE")
                name = getNamedString(subStrings[4], "NAME")
                currentAddress = hardwareSetup.configStartAddress + (4096 * connectedDeviceNum)
                // configSize is declared inside the loop and only a CONFIG block sets it, so it is
                // 0 here, and offset is only ever 0. Without knobAssignmentInfo the address is
                // therefore the device's 4096-byte config slot plus 32. For example, device 2
                // gives configStartAddress + 8224.
                currentAddress += configSize + 32
                currentAddress += offset
                val params = mutableListOf<FirmwareUpdateApi.ParamBase>()
                val knobAssignmentInfo = hardwareSetup.firmwareInfo?.knobAssignmentInfo
                if (knobAssignmentInfo != null) {
                    // With knobAssignmentInfo this block goes right after the previous CONFIG,
                    // KNOB_ASSIGN or CONFIG_NEURO block, so a CONFIG block must come earlier in
                    // the file. Before one, configAddressCurrent is 0.
                    currentAddress = configAddressCurrent
                    knobAssignmentInfo.params?.let { knobAssignParams ->
                        knobAssignParams.forEach { param ->
                            val namedValue = when (param.namedType) {
                                FirmwareNamedType.BOOL -> getNamedBool(subStrings[param.sourceIndex], param.name)
                                FirmwareNamedType.INT -> getNamedInt(subStrings[param.sourceIndex], param.name)
                            }
                            // Each value is narrowed to its paramType, and toUShort and toByte
                            // keep only the low 16 or 8 bits; for example, 300 as BYTE becomes 44.
                            val paramValue: FirmwareUpdateApi.ParamBase = when (param.paramType) {
                                FirmwareParamType.USHORT -> FirmwareUpdateApi.ParamBase.ParamUShort(namedValue.toUShort())
                                FirmwareParamType.INT -> FirmwareUpdateApi.ParamBase.ParamInt(namedValue)
                                FirmwareParamType.BYTE -> FirmwareUpdateApi.ParamBase.ParamByte(namedValue.toByte())
                                FirmwareParamType.FLOAT -> FirmwareUpdateApi.ParamBase.ParamFloat(namedValue.toFloat())
                            }
                            params.add(paramValue)
                        }
                        // Field 9 is read at a fixed index. After the configured params come the
                        // segment count as a byte, the address just past this block's 32-byte
                        // header, and segments / 255.1 as a float; for example, 51 gives about
                        // 0.1999.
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
                    // Without knobAssignmentInfo the data always comes from field 5, parsed as
                    // SigmaHexReverse.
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
                if (hardwareSetup.firmwareInfo?.isPresetFactoryEncode == true) {
                    // the name is appended to the data as a 32-character field
                    name = if (name.length > 32) name.substring(0, 32) else name.padEnd(32, ' ')
                    val nameBytes = name.toByteArray()
                    data += nameBytes
                    // size grows by the 32-character name field so that the write, the checksum
                    // and verification all include it.
                    size += 32
                    api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                           60983, true, params, true)
                } else if (hardwareSetup.firmwareInfo?.isPresetFactory280Encode == true) {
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
            // "PRESET_FACTORY" does not end with "PRESET", so a factory preset block is not
            // written a second time here.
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
                    // size grows by the 32-character name field so that the write, the checksum
                    // and verification all include it.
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
                // The block is placed at the next aligned address after the previous config-area
                // block, not at a slot derived from LOCATION; configLoc only labels the record.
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

            // Only the address, size and name are set; nothing is written or verified for this
            // block here.
            if (containsWordAtEnd(messageType, "FIRMWARE")) {
                currentAddress = hardwareSetup.firmwareStartAddress
                size = getNamedInt(subStrings[1], "SIZE")
                name = "Micro Firmware"
            }

            if (containsWordAtEnd(messageType, "WAVEFORM")) {
                configLoc = getNamedInt(subStrings[1], "LOCATION")
                // SIZE counts floats at 4 bytes each, as in TABLE_FLOAT.
                size = getNamedInt(subStrings[2], "SIZE") * 4
                name = getNamedString(subStrings[3], "NAME")
                data = parseStringToBytes(subStrings[4], size, FileFormat.Float)
                currentAddress = hardwareSetup.waveformStartAddress + (4096 * configLoc)
                val params = mutableListOf<FirmwareUpdateApi.ParamBase>()
                api.writeExtFlashBlock(hardwareSetup.productID, data, currentAddress, size,
                                       0xFFFF, true, params)
                val checksum = calculateChecksum(data)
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
            val checksum =
                api.getExternalFlashChecksum(fmi.address, fmi.size)
            // A mismatch makes the result false, but every remaining block is still checked, and
            // written blocks are not rolled back. An empty list returns true.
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
     * This returns the text from the first "FIRMWARE" up to, but not including, the first
     * "END_DATA" after it, keeping the start marker. It is empty when either marker is missing.
     * For example, "a FIRMWARE;x END_DATA" gives "FIRMWARE;x ".
     */
    fun extractFirmwareSection(input: String): String {
        val startMarker = "FIRMWARE"
        val endMarker = "END_DATA"

        // Locate starting index
        val startIndex = input.indexOf(startMarker)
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
     * This returns the text from the first "DISPLAY_FW" up to, but not including, the next
     * "END_DATA", keeping the start marker. It is empty when either marker is missing.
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
     * This splits at the first '\n', which neither part keeps. A '\r' before it stays in the first
     * line, and a trailing '\n' leaves the remainder empty.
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
}
