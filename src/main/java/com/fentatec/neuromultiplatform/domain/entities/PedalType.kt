/*
 * Holds one pedal model as an immutable value: identity and display data, supported connections,
 * preset slot details, and optional hardware, MIDI-map and backup structures, with its raw JSON
 * kept alongside.
 */
package com.fentatec.neuromultiplatform.domain.entities

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap

data class PedalType(
    val id: String,
    val name: String,
    val shortName: String,
    val sortOrder: Int,
    val isNewPedal: Boolean,
    val effectName: String,
    val imageUrl: String,
    val smallImageUrl: String,
    val color: String,
    val productId: Int,
    val isBootMode: Boolean = false,
    val availableConnectionTypes: ImmutableList<ConnectionType>,
    val presetSlotsAmount: Int?,
    val defaultPresetSlotsName: ImmutableList<String>,
    val burnPresetAddressMap: ImmutableMap<Int, Int>? = null,
    val hardwareOptionsReadMessageType: HardwareOptionsReadCommandType? = null,
    val midiMapStructure: MidiMapStructure? = null,
    val backupStructure: BackupStructure? = null,
    val pedalHardwareSetup: HardwareSetup? = null,
    val json: String?
) {

    enum class ConnectionType(val value: String) {
        TRS("trs"),
        USB_MIDI("usb_midi"),
        USB_HID("usb_hid"),
        BLUETOOTH("bluetooth");

        companion object {
            /**
             * Compares each constant's value string exactly, so matching is case-sensitive:
             * "usb_midi" yields USB_MIDI, while "USB_MIDI" or an unknown string yields null.
             */
            fun findByValue(name: String): ConnectionType? {
                return values().find { it.value == name }
            }
        }
    }
}
