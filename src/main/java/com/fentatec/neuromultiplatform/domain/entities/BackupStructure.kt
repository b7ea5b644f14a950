/*
 * Carries one product's backup layout as plain values: preset count and start address, selector
 * positions and file type.
 */
package com.fentatec.neuromultiplatform.domain.entities

/**
 * The four nullable fields default to null; all other fields must be passed.
 */
class BackupStructure(
    val productId: Int,
    val userMapAddressHex: Int? = null,
    val userGlobalAddress: Int? = null,
    val userEepromLength: Int? = null,
    val userPresetCount: Int,
    val userPresetStartAddress: Int,
    val selectorPositions: List<String>,
    val selectorPositionStartAddress: Int? = null,
    val fileType: String
)
