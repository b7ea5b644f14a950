package com.fentatec.neuromultiplatform.common

// Parameter ids of the external control settings per product family, as the pedal JSON names them
enum class ExtControlModeType(
    val enableId: String,
    val syncMidiClockId: String,
    val controlDestId: String,
    val controlSourceId: String,
    val extControlModeId: String = "ext_control",
) {
    MODULATOR("enable_external", "sync_midi_clock", "control_destination", "ext_control_source"),
    VERTIGO("ext_control_mode", "ext_midi_sync", "ext_control_destination", "ext_control_source"),
    NEMESIS("ext_control_enable", "ext_midi_sync", "ext_control_destination", "ext_control_source"),
}
