/*
 * Turns one parameter write into the matching pedal command object. The send type picks the
 * command class, which receives the control index, the value and, for array-aware types, an array
 * index. Every send type except UNKNOWN yields a command. UNKNOWN throws, so callers must resolve
 * the type before sending.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.domain.entities.SendType
import com.fentatec.neuromultiplatform.infrastructure.communication.command.LoadPresetCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write16BitControl
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write16BitControlSa250_251_248_249
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write16BitControlSa26x
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write16BitControlSa270EqLevel
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write16BitHardwareOption
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write32BitControlSa250_251_252_248_249
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write32BitControlSa26x
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write8BitControlSa250_251_248_249
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write8BitControlSa252
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write8BitControlSa26x
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write8BitHardwareOption
import com.fentatec.neuromultiplatform.infrastructure.communication.command.Write8BitSignedControl
import com.fentatec.neuromultiplatform.infrastructure.communication.command.WriteEngageControlSa263

/**
 * The command that writes value to this parameter, by its send type. A preset index is looked up
 * in indexToPresetIndexMap when there is one.
 */
internal fun ParametricSendInfo.getParametricSendCommand(value: Int): PedalCommand {
    // toByte keeps only the low 8 bits, so an index of 300 becomes 44, and indices from 128 up
    // turn negative.
    val controlIndex = index.toByte()
    // A missing array index counts as 0. Only the 8-bit and 16-bit SA26X and SA250 types pass it
    // on.
    val arrayIndex = arrayParameterIndex ?: 0
    return when (sendType) {
        SendType.CONTROL_8BIT_SIGNED -> Write8BitSignedControl(controlIndex, value)
        SendType.CONTROL_8BIT_SA26X -> Write8BitControlSa26x(controlIndex, value, arrayIndex)
        SendType.CONTROL_8BIT_SA250_251_248_249 -> Write8BitControlSa250_251_248_249(controlIndex, value, arrayIndex)
        SendType.CONTROL_8BIT_SA252 -> Write8BitControlSa252(controlIndex, value)
        SendType.CONTROL_16BIT -> Write16BitControl(controlIndex, value)
        SendType.CONTROL_16BIT_SA26X -> Write16BitControlSa26x(controlIndex, value, arrayIndex)
        SendType.CONTROL_16BIT_SA250_251_248_249 -> Write16BitControlSa250_251_248_249(controlIndex, value, arrayIndex)
        SendType.CONTROL_16BIT_SA270_EQ_LEVEL -> Write16BitControlSa270EqLevel(controlIndex, value)
        // The 32-bit variants take no array index, unlike their 8-bit and 16-bit counterparts.
        SendType.CONTROL_32BIT_SA26X -> Write32BitControlSa26x(controlIndex, value)
        SendType.CONTROL_32BIT_SA250_251_248_249 -> Write32BitControlSa250_251_252_248_249(controlIndex, value)
        // Any nonzero value engages, including negatives. This command takes the control index
        // second.
        SendType.ENGAGE_SA263 -> WriteEngageControlSa263(value != 0, controlIndex)
        SendType.HARDWARE_8BIT -> Write8BitHardwareOption(controlIndex, value)
        SendType.HARDWARE_16BIT -> Write16BitHardwareOption(controlIndex, value)
        // A null map, or a value missing from it, sends the value itself. Either way toByte wraps,
        // so 200 goes out as -56.
        SendType.PRESET_INDEX -> LoadPresetCommand((indexToPresetIndexMap?.get(value) ?: value).toByte())
        // The branches are listed in full rather than through else, so adding a SendType entry
        // makes this when fail to compile until it is handled.
        SendType.UNKNOWN -> throw IllegalArgumentException("No command for send type $sendType")
    }
}
