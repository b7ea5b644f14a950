/*
 * Turns each pedal connection into a stream of hardware-options editors. It decodes the pedal
 * type's JSON into a default editor and emits it first, then forwards one editor per pedal read,
 * built by merging the read bytes into those defaults.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.toHardwareOptionsEditor
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class HardwareOptionsEditorCollector<T>(
    private val flowCollector: FlowCollector<NewEditor?>,
    private val repo: PedalRepoImpl,
) : FlowCollector<PedalConnection> {
    override suspend fun emit(value: PedalConnection) {
        // Start by emitting the defaults
        val json = value.pedalType.json ?: return
        val hardwareOptionsReadMessageType = value.pedalType.hardwareOptionsReadMessageType
        val hardwareOptionsEditor: NewEditor = neuroDefaultJson.decodeFromString<PedalDto>(json)
                .toHardwareOptionsEditor()
        flowCollector.emit(hardwareOptionsEditor)
        // Without a read message type, the defaults are the only value emitted.
        if (hardwareOptionsReadMessageType == null) return

        // Then emit the editor updated with the values read from the pedal
        val flow = HardwareOptionsEditorMapFlow(
            repo.hardwareOptionsRead(value.pedalApi, hardwareOptionsReadMessageType),
            hardwareOptionsEditor,
            repo
        )
        // emitAll suspends until the read flow ends, and each failed read arrives here as null.
        flowCollector.emitAll(flow)
    }
}
