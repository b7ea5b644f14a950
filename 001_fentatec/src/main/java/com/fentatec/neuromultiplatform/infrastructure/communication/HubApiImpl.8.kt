package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.repo.firmwareUpdate.FirmwareUpdateApi
import com.fentatec.neuromultiplatform.domain.entities.ErrorEntity
import com.fentatec.neuromultiplatform.domain.entities.HardwareSetup
import com.fentatec.neuromultiplatform.domain.entities.HubScene
import com.fentatec.neuromultiplatform.infrastructure.result.Result
import org.koin.core.component.KoinComponent

class HubApiImpl : HubApi, KoinComponent, FirmwareUpdateApi {
	companion object {
		const val PRODUCT_ID = 0xa4
        private val GetStringFilter = listOf(0x00.toByte(), 0xff.toByte())
	}

	private var hardwareSetup: HardwareSetup? = null
    override suspend fun exportSceneToString(slotIndex: Int): Result<String> {
		val scene = getScene(slotIndex)

		// Any failure from getScene is reported as ErrorEntity.Unknown.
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
					appendLine("NAME=${scene.value.name};")
					// END_DATA
					appendLine("END_DATA")

					appendSceneData(this, scene.value, slotIndex)
				}.replace("\n", "\r\n")

				Result.Success(rawData)
			}
			is Result.Error -> Result.Error(ErrorEntity.Unknown)
		}
    }

    override suspend fun parseSceneFromExportString(sceneData: String, slotIndex: Int, sceneName: String): Result<HubScene> {
		// Splitting on "@" gives one chunk per START_DATA section. The first valid USER_SCENE
		// chunk is returned, and the SCENE_EXPORT header chunk never matches.
		sceneData
			.replace("START_DATA", "@")
			.replace("END_DATA", "")
			.replace("\r\n", "")
			.replace("\n", "")
			.split("@")
			.forEach {
				// Fields are read by position: 0 is USER_SCENE, 2 is SIZE, 4 is the hex block. A
				// ';' inside NAME moves the hex off index 4.
				it.split(";").let { splitData ->
					if (splitData.getOrNull(0)?.endsWith("USER_SCENE") == true) {
						splitData.getOrNull(2)?.replace("SIZE=", "")?.toIntOrNull().let { sizeInBytes ->
							if (sizeInBytes != null && sizeInBytes >= 0) {
								splitData.getOrNull(4)?.let { targetStringBlock ->
									val strBlock = targetStringBlock.trim().toString()
									// Each byte takes two hex characters, so SIZE=776 needs at
									// least 1552 characters.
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
		for (idx in 0 ..< 5) {
			scene.pedals.getOrNull(idx)?.let {
				val realSlot = it.slotIndex  // Use actual pedal position, not loop index
				// Each pedal block starts at 4 + 136 * its own slotIndex, so slot 2 begins at byte
				// 276. Empty slots stay zero. productId is written low byte first, while the
				// header fields are high byte first.
				sceneRawData[4 + (136 * realSlot)] = (it.productId and 0xFF).toByte()       			// Low byte
				sceneRawData[5 + (136 * realSlot)] = ((it.productId shr 8) and 0xFF).toByte() 			// High byte
				sceneRawData[6 + (136 * realSlot)] = (it.channel and 0xFF).toByte()         			// Channel
				sceneRawData[7 + (136 * realSlot)] = 1
				sceneRawData[8 + (136 * realSlot)] = (it.fwVersion and 0xFF).toByte()       			// FW version
				sceneRawData[9 + (136 * realSlot)] = (it.engaged and 0xFF).toByte()         			// Engaged
				sceneRawData[10 + (136 * realSlot)] = (it.dataSize and 0xFF).toByte()       			// Data size
				it.data.toByteArray().copyInto(sceneRawData, 11 + (136 * realSlot), 0, it.data.size)

			}
		}
		// Byte 729 holds the slot number, after the pedal region that ends at byte 684.
		sceneRawData[729] = (slotIndex and 0xFF).toByte()
		// 136 * 5 = 680
		// 729 + 1 = 730
		val sceneRawDataInHex = sceneRawData.toHexString(sceneSize * 2)
		appendLine(sceneRawDataInHex + ";")
		// END_DATA
		appendLine("END_DATA")
	}

	private fun parseHexStringToByteArray(TargetStringBlock: String, sizeInBytes: Int): ByteArray {
		val byteArray = ByteArray(sizeInBytes)
		for (i in 0 until sizeInBytes) {
			// Any byte beyond the available hex pairs is left as 0.
			byteArray[i] = if (i * 2 + 1 < TargetStringBlock.length) {
				TargetStringBlock.substring(i * 2, (i * 2) + 2).toInt(16).toByte()
			} else {
				0
			}
		}
		return byteArray
	}

	fun setHardwareSetup(hardwareSetup: HardwareSetup) {
		this.hardwareSetup = hardwareSetup
	}

	/**
	 * This is a 16-bit wrapping sum of unsigned bytes; 0xFF + 0x02 gives 0x0101. A length of -1
	 * means the whole array.
	 */
	private fun calculateChecksum(data: ByteArray, length: Int = -1): Int {
		val actualLength = if (length == -1) data.size else length
		var checksum: Short = 0x0000
		for (i in 0 ..< actualLength) {
			val unsignedByte = data[i].toUByte().toInt()
			checksum = (checksum + unsignedByte).toShort()
		}
		return checksum.toUShort().toInt()
	}

	// Helper function to extract unsigned byte from ByteArray
	private fun ByteArray.getUByte(index: Int): Int = this[index].toUByte().toInt()

	// Helper function to extract boolean from ByteArray
	private fun ByteArray.getBoolean(index: Int): Boolean =
		this[index] != 0.toByte()

	// Helper function to extract a UTF-8 string, dropping padding bytes
	private fun ByteArray.getString(start: Int, end: Int): String {
		val bytes = this.copyOfRange(start, end).toMutableList()
		// 0x00 and 0xFF bytes are dropped wherever they appear, before UTF-8 decoding.
		bytes.removeAll { it in GetStringFilter }
		return String(bytes.toByteArray(), Charsets.UTF_8)
			.trim('\u0000')
	}

	// Here we write the pedal data conversion code for pedals for hub backups that need it
	private fun hasPedalDataConversionForHubBackup(productId: Int): Boolean {
		// Only the listed product IDs return false; every other ID returns true.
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

}
