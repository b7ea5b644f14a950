package com.fentatec.neuromultiplatform.data.repo.firmwareUpdate

import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat
import kotlinx.coroutines.delay

class FirmwareUpdateRepo(
    private val hardwareSetup: HardwareSetup,
    private val api: FirmwareUpdateApi
) {
    private val flashSectorSize = 32  // Size in bytes of a single flash update transaction

    /**
     * Updates firmware on the device by writing the provided firmware file.
     *
     * @param firmwareFile Firmware file data as a string.
     * @param applicationSize Expected image size, or -1 to use the product's application memory size.
     * @return True if the firmware update was successful, false otherwise.
     */
    suspend fun writeFirmwareToDevice(firmwareFile: String, showResults: Boolean, applicationSize: Int): Boolean {
        // Step 1: Load and prepare the firmware file
        // Decode the file if necessary (decode only if the file does not look like raw userbin data)
        val decodedFile = if (!firmwareFile.contains("START_DATA")) decodeFile(firmwareFile) else firmwareFile

        val mainSection = extractFirmwareSection(decodedFile)

        // The section's first line is dropped; the SIZE line follows it.
        val cutFile = extractFirstLine(mainSection).second
        val sizeLine = extractFirstLine(cutFile)

        // Strip ';' and '\r' so lines ending in CRLF still parse.
        val sizeRawData = sizeLine.first.replace(";", "").replace("\r", "")
        val userbinData = sizeLine.second

        // Step 2: Parse and validate the file size
        val size: Int = getNamedInt(sizeRawData, "SIZE")

        // -1 means use the product's own application memory size.
        val appSize = if (applicationSize == -1) hardwareSetup.applicationMemorySize else applicationSize

        println("appsize: $appSize filesize: $size")
        // The size must match exactly; a mismatch returns before any device command is sent.
        if (size != appSize) {// the user bin is not the correct size for this product
            return false
        }

        // Convert user binary data to a ByteArray
        val userbin = parseStringToBytes(userbinData, size, FileFormat.Firmware)

        // Step 3: Calculate checksum and prepare for communication
        val fecrc = calculateChecksum(userbin)
        var i = 0
        // Ceiling division so a partial final sector still gets its own block, e.g. size 100 gives
        // 100/32 = 3 plus 1 for the 4-byte remainder, 4 blocks.
        val totalBlocks: Int = (size / flashSectorSize) + ((if (size.mod(
                flashSectorSize
            ) != 0
        ) 1 else 0))
        // One buffer is reused for every block, so each chunk sent is always exactly
        // flashSectorSize bytes.
        val fileBuf = ByteArray(flashSectorSize) // Buffer for package data

        // Step 4: Enter boot mode and erase flash memory
        if (!api.enterBootMode()) return false
        delay(200)

        // Step 5: Interactive verification before erasing flash (if enabled)
        if (hardwareSetup.flashWriteSafe) {
            // Cleared first so only the reply to this query can let the update continue.
            api.bootMode = false
            api.getBootMode()
            if (!api.bootMode) return (false) //failed to boot
        }

        if (!api.eraseFlash()) return false
        delay(100)

        if (hardwareSetup.flashWriteSafe) {
            api.bootMode = false
            api.getBootMode()
            if (!api.bootMode) return (false) //failed to boot
        }
        delay(100)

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

                userbin.copyInto(fileBuf, 0, i, i + flashSectorSize)

                // Write data to flash

                var writeSuccess = api.writeBootFileChunk(fileBuf)

                if (!writeSuccess)
                    return false
                i += flashSectorSize; // Move to the next chunk
                // Only safe mode waits per block; blind mode sends blocks back to back.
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
        // On a mismatch the device is left in boot mode, since bootExit is never reached.
        if (readChecksum != fecrc) {
            return false
        }


        // Step 8: Boot from fresh image
        if (hardwareSetup.productID != 164) {
            // Product 164 is not told to leave boot mode here.
            api.bootExit()
        }

        return true  // Firmware update successful
    }

}
