package com.fentatec.neuromultiplatform.domain.entities

/**
 * Five mutable Byte fields, each limited to the range -128 to 127.
 */
data class HubPresetRawInfo (
    var product_id: Byte,
    var midi_channel: Byte,
    var fw_version: Byte,
    var engaged: Byte,
    var data_size: Byte
)
