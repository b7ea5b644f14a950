/*
 * Holds BitField ids, a control index, a send type, a data flag and a UByte format; because two
 * fields are arrays, the generated equals compares them by reference.
 */
package com.fentatec.neuromultiplatform.data.json.model.pedal

import com.fentatec.neuromultiplatform.domain.entities.SendType

data class PedalCombinedParameterDescription(
    val ids: Array<BitField>,
    val controlIndex: Int,
    val sendType: SendType,
    val setAsData: Boolean,
    val dataFormat: Array<UByte>,
)
