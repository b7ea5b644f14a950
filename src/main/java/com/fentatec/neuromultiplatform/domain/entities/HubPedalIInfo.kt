package com.fentatec.neuromultiplatform.domain.entities

/**
 * Read-only record of five Ints; equality compares every field.
 */
data class HubPedalIInfo(
    val product_id: Int,
    val midi_channel: Int,
    val fw_version: Int,
    val engaged: Int,
    val hubPort: Int
)
