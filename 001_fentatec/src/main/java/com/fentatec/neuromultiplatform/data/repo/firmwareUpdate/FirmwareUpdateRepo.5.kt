package com.fentatec.neuromultiplatform.data.repo.firmwareUpdate

import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat
import kotlinx.coroutines.delay

class FirmwareUpdateRepo(
    private val hardwareSetup: HardwareSetup,
    private val api: FirmwareUpdateApi
) {
    companion object {
        const val START_DATA = "START_DATA"
        const val SIZE = "SIZE"

        // Only display images of exactly this size are accepted
        private const val STORAGE_RESOURCE_SIZE = 14336
    }

    suspend fun writeDisplayFirmwareToDevice(file: String, applicationSize: Int = -1): Boolean {
        var fullFile = file
        // Input without the START_DATA marker is treated as encoded and decoded first.
        if (!fullFile.contains(START_DATA))
            fullFile = decodeFile(fullFile)
        val dispSection = extractDisplaySection(fullFile)
        val firmwareSectionWOHeader = extractFirstLine(dispSection).second
        // For a header line "SIZE=14336;", stripping ";" leaves "SIZE=14336", which getNamedInt
        // reads as 14336.
        val (headerStr, firmwareSection) = extractFirstLine(firmwareSectionWOHeader)
        val header = headerStr.replace(";", "")
        val dispFileSize = getNamedInt(header, SIZE)
  
        val maxSize = applicationSize.takeIf { it != -1 } ?: hardwareSetup.applicationMemorySize
        if (dispFileSize != STORAGE_RESOURCE_SIZE) {
            return false
        }
  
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
            return false
        }
  
        // Erase Display Memory 수행
        api.displayErase()
  
        delay(1500) // 1500ms
  
        // Write 수행
        val subData = ByteArray(64)
        var arrayIndex = 0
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
        success = (fileChecksum == result)
  
        // Boot Exit 수행
        api.displayBootExit()
        return success
      }
    
    fun getNamedString(source: String, name: String): String {
        var modifiedSource = source.replace("=", "")
        // Count occurrences
        val matches = modifiedSource.windowed(name.length).count { it == name }
        // Replace all occurrences
        modifiedSource = modifiedSource.replace(name, "")
        // Adjust results based on the count of occurrences
        if (matches == 0) {
            modifiedSource = ""
        }
        return modifiedSource
    }

    fun getNamedInt(source: String, name: String): Int {
        var modifiedSource = source.replace("=", "")
        modifiedSource = modifiedSource.replace(name, "")
        modifiedSource = modifiedSource.replace(" ", "")
        // For example, "SIZE = 14336" gives 14336. Text that isn't a number gives 0, which then
        // fails the size check.
        return modifiedSource.toIntOrNull() ?: 0
    }

     //ex) VERSION=1.0009
    fun getLeftInt(number: String): Int {
        val parts = number.split(".")
        if (parts.size == 2) {
            val leftPart = parts[0]
            return leftPart.toIntOrNull() ?: 0
        }
        return 0
    }

    //ex) VERSION=1.0009 -> 9
    fun getRightInt(number: String): Int {
        val parts = number.split(".")
        if (parts.size == 2) {
            val leftPart = parts[1]
            // For "1.0009" this gives 9, because leading zeros are dropped. No dot, or more than
            // one dot, gives 0.
            return leftPart.toIntOrNull() ?: 0
        }
        return 0
    }

    fun getNamedBool(source: String, name: String): Int {
        var modifiedSource = source.replace("=", "")
        modifiedSource = modifiedSource.replace(name, "")
        modifiedSource = modifiedSource.lowercase()
        // Spaces aren't removed, so " true" falls through to 0.
        return when (modifiedSource) {
            "false" -> 0
            "true" -> 1
            else -> 0
        }
    }
}
