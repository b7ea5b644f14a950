/*
 * Sends one control value to a pedal, through its direct API when one is connected, otherwise as a
 * TRS command queued from the parameter's send description.
 */
package com.fentatec.neuromultiplatform.data.repo

import com.fentatec.neuromultiplatform.data.json.model.pedal.PedalParameterDescription
import com.fentatec.neuromultiplatform.infrastructure.communication.getParametricTrsSendCommand
import kotlinx.coroutines.flow.first

internal suspend fun PedalRepoImpl.applyControlValue(pedalId: String, parameterDescription: PedalParameterDescription, value: Long) {
    // An unknown pedal id returns silently; a pedal behind a hub is known by its connection only.
    val pedal = getPedal(pedalId).first() ?: getConnectedPedals().first().find { it.id == pedalId } ?: return
    // A non-null API takes priority, and the TRS path runs only without one.
    val api = getConnectedPedalApi(pedalId).first()
    if (api != null) {
        api.setControlValue(parameterDescription, value.toInt())
    } else {
        val trsPlugged = trs.isPlugged.value
        val parametricSend = parameterDescription.parametricSend
        val sendAll = parameterDescription.sendAll
        // Without a plugged TRS link, or missing either send descriptor, the value is dropped with
        // no error.
        if ((!trsPlugged)||(parametricSend == null)||(sendAll == null)) {
            return
        } else {
            // The queue key pairs the send index with the array parameter index, which defaults to
            // 0 when absent.
            pedalCommandQueue.addCommand(
                parametricSend.index to (parametricSend.arrayParameterIndex?.toInt() ?: 0),
                getParametricTrsSendCommand(
                    parametricSendInfo = parametricSend,
                    sendAll = sendAll,
                    value = value.toInt(),
                    productId = pedal.type.productId,
                ) to pedal.type.productId
            )
        }
    }
}
