/*
 * Turns each hub connection into a stream of hardware-options editors: it decodes the pedal type's
 * JSON into an editor, sets little-endian byte order on each parameter's sendAll, emits that
 * editor at once, then, when a read message type exists, emits every editor built from the
 * repository's hardware-options read on the hub.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.editor.NewEditor
import com.fentatec.neuromultiplatform.data.json.neuroDefaultJson
import com.fentatec.neuromultiplatform.data.json.model.pedal.EndianType
import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalDto
import com.fentatec.neuromultiplatform.data.json.model.pedal.toHardwareOptionsEditor
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class HubHardwareOptionsEditorCollector(
    val flowCollector: FlowCollector<NewEditor>,
    val repo: PedalRepoImpl
) :
    FlowCollector<HubConnection> {
    override suspend fun emit(pedalConnection: HubConnection) {

        // Connections whose pedal type has no JSON produce no editor at all.
        val hardwareOptionsEditorJson =
            pedalConnection.pedalType.json ?: return

        val hardwareOptionsReadMessageType =
            pedalConnection.pedalType.hardwareOptionsReadMessageType

        // Malformed JSON makes decodeFromString throw, which ends the collection.
        val pedalDto = neuroDefaultJson.decodeFromString<PedalDto>(hardwareOptionsEditorJson)
        val hardwareOptionsEditor = pedalDto.toHardwareOptionsEditor()

        hardwareOptionsEditor.parameters.forEach { parameter ->
            parameter.value.sendAll?.byteEndianInParam = EndianType.LITTLE
        }

        // The decoded editor is emitted before any read, so downstream gets it even when no read
        // follows.
        flowCollector.emit(hardwareOptionsEditor)

        if (hardwareOptionsReadMessageType == null) return

        val hardwareOptionsEditorFlow = repo
            .hubHardwareOptionsRead(pedalConnection.hubApi, hardwareOptionsReadMessageType)
            .asHardwareOptionEditorFlow(hardwareOptionsEditor, repo)

        // emitAll suspends until the read flow completes, so the next connection is handled only
        // after that.
        flowCollector.emitAll(hardwareOptionsEditorFlow)
    }
}
