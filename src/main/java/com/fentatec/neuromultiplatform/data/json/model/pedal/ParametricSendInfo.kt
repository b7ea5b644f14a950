/*
 * Send record typed with the domain SendType; index can be reassigned, and the Int-to-Int map
 * defaults to null.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.domain.entities.SendType

data class ParametricSendInfo(
    var index: Int,
    val sendType: SendType,
    val arrayParameterIndex: Byte?,
    val indexToPresetIndexMap: Map<Int, Int>? = null
)
