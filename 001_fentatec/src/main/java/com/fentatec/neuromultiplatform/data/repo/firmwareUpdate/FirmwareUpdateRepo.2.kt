package com.fentatec.neuromultiplatform.data.repo.firmwareUpdate

import com.fentatec.neuromultiplatform.common.Version
import com.fentatec.neuromultiplatform.domain.entities.FirmwareUpdateResponse
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.infrastructure.file.SharedFileReader
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

/**
 * forcePedalType is used only when the boot USB PID is 768, and null falls back to product 240
 * there.
 */
class FirmwareUpdateRepo constructor(
    private val hardwareSetup: HardwareSetup,
    private val api: FirmwareUpdateApi,
    private val forcePedalType: Int? = null
) {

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
        if (bootMode) {
            /* This code for boot mode only */
            // set Product ID from boot USB PID
            var productID = hardwareSetup.productID

            // In boot mode this PID always means product 261, and hardwareSetup itself is changed
            // so that later steps and the product 164 check see the new values.
            if (hardwareSetup.usbPID == 515) {
                productID = 261
                hardwareSetup.productID = 261
                hardwareSetup.applicationMemorySize = 58368
            }

            if (hardwareSetup.usbPID == 768) {
                // Use the forced pedal type if given, otherwise product 240
                val pedalTypeToUpdate = this.forcePedalType ?: 240

                hardwareSetup.productID = pedalTypeToUpdate
                productID = pedalTypeToUpdate
                // Only product 247 gets a smaller memory size; other forced types keep whatever
                // applicationMemorySize already held.
                if (productID == 247) {
                    hardwareSetup.applicationMemorySize = 24576
                }
            }
            /* Select correct Firmware file for a product */
            val firmwareFile =
                firmwareFile.ifEmpty { getFirmwareFile(productID)
                    ?: return FirmwareUpdateResponse(false, "There is no suitable firmware.")
                }

            // A caller-supplied file is checked too, so a file built for another product is
            // rejected.
            if (!checkSaxfProductMatch(firmwareFile, productID)) {
                return FirmwareUpdateResponse(false, "There is no suitable firmware found for this device")
            }

            // Update the firmware

            var writeSuccess = false
            var updateRequirementSuccess = false
            // In boot mode the firmware is written before updateFirmware runs, and the boot wait
            // happens even when the write failed.
            val fwStatus = writeFirmwareToDevice(firmwareFile, false)
            delay(hardwareSetup.bootTimeMs)
            if (fwStatus) {
                if (hardwareSetup.hasProgram) {
                    if (updateFirmware(firmwareFile)) {
                        updateRequirementSuccess = true
                    }
                } else {
                    updateRequirementSuccess = true
                }
                // A failed updateFirmware still counts as a write, but the combined check below
                // then reports an error.
                writeSuccess = true
            }
            if (writeSuccess && updateRequirementSuccess)
            {
                // getting current firmware version from last updated
                val versionInfo = api.getFirmwareVersion()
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

            // Unlike boot mode, this maps the product only locally and leaves hardwareSetup
            // unchanged.
            if (hardwareSetup.usbPID == 515) {
                productID = 261
            }
            val sfr = SharedFileReader()

            /* Select correct Firmware file for a product */
            val firmwareFile = firmwareFile.ifEmpty {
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
            val pedalID = run {
                // If the read fails, 20 zero bytes are written back by setPedalId below.
                val result = api.getPedalId_IoAF18A()
                result.getOrNull() ?: ByteArray(20)
            }

            val isGen0Cube = hardwareSetup.hasProgram == false
            //
            var updateRequirementSuccess = false
            // Only the case where an update is required and updateFirmware fails leaves this
            // false.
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
            api.setPedalId(pedalID)

            // The firmware is only written when the update requirement step succeeded
            var writeSuccess = true
            // writeSuccess starts true so a skipped write does not mask the failure; the final
            // check fails on updateRequirementSuccess alone.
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
                // versionInfo was read after the write, so the 1.11 check applies to the version
                // now on the device.
                delay(2000.milliseconds)
                val displayWriteSuccess = writeDisplayFirmwareToDevice(firmwareFile)
                if (!displayWriteSuccess) {
                    writeSuccess = false
                }
            }

            // Product 164 is reset with bootReset, and the other products get a second bootTimeMs
            // wait before the refresh.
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
}
