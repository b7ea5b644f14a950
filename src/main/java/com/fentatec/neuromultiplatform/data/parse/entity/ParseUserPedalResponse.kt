/*
 * Holds one user pedal record decoded with kotlinx.serialization, where the nested presetFile and
 * pedalType values are decoded by their own serializers.
 */
package com.fentatec.neuromultiplatform.data.parse.entity

import kotlinx.serialization.Serializable

/**
 * Properties without defaults, such as objectId and effectName, must be in the input or decoding
 * throws. Defaulted ones may be absent, and under default Json settings values equal to their
 * defaults are left out when encoding.
 */
@Serializable
data class ParseUserPedalResponse(
    val objectId: String,
    val createdAt: String,
    val updatedAt: String,
    val creatorName: String,
    val description: String,
    val username: String,
    val name: String,
    val nickname: String = "",
    val appUUID: String = "",
    val effectId: Int = 0,
    val preset: String = "",
    val productID: Int = 0,
    val creatorID: String = "",
    val effectName: String,
    val presetFile: ParseFileResponse? = null,
    val neuroVersion: String = "3.0.33",
    val instrumentId: Int = 0,
    val moveTimestamp: Long = 0L,
    val parentID: String = "",
    val pedalType: ParsePedalType? = null,
    val originalCreatorId: String = "",
    val sampleUrl: String? = null,
    val isDeleted: Boolean = false,
    val defaultClipId: Int? = null,
    val isCabSimEnabled: Boolean? = null,
    val inputLevel: Float? = null,
)
