/*
 * Holds a pedal backup layout decoded from JSON, with addresses kept as hex strings, and maps it
 * to the domain BackupStructure, turning those strings into integers.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.domain.entities.BackupStructure
import kotlinx.serialization.Serializable

/**
 * Fields without defaults must be present in the JSON or decoding fails; the others may be left
 * out.
 */
@Serializable
class BackupStructureDto(
    val productId: Int,
    val userMapAddressHex: String? = null,
    val userGlobalAddress: String? = null,
    val userEepromLength: Int? = null,
    val userPresetCount: Int,
    val userPresetStartAddress: String,
    val selectorPositionStartAddress: String? = null,
    val selectorPositions: List<String> = emptyList(),
    val fileType: String,
)

/**
 * Each address string goes through hexToInt; the nullable ones are converted only when present and
 * otherwise stay null, while selectorPositions and the other plain values pass through unchanged.
 */
fun BackupStructureDto.toEntity(): BackupStructure = BackupStructure(
    productId = productId,
    userMapAddressHex = userMapAddressHex?.hexToInt(),
    userGlobalAddress = userGlobalAddress?.hexToInt(),
    userEepromLength = userEepromLength,
    userPresetCount = userPresetCount,
    userPresetStartAddress = userPresetStartAddress.hexToInt(),
    selectorPositions = selectorPositions,
    selectorPositionStartAddress = selectorPositionStartAddress?.hexToInt(),
    fileType = fileType
)
