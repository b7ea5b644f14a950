/*
 * Picks the TRS-path command for one parameter write and gives every command the pedal's productId
 * along with the control index and value. Only seven send types have a TRS form here. The 8-bit
 * control types, the 16- and 32-bit SA26X types, PRESET_INDEX and UNKNOWN all fall to else and
 * throw IllegalArgumentException.
 */
package com.fentatec.neuromultiplatform.infrastructure.communication

import com.fentatec.neuromultiplatform.data.json.model.pedal.ParametricSendInfo
import com.fentatec.neuromultiplatform.data.json.model.pedal.SendAllInfo
import com.fentatec.neuromultiplatform.domain.entities.SendType
import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.Write16BitControlSa250_251_252TrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.Write16BitControlSa270EqLevelTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.Write16BitControlTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.Write16BitHardwareOptionsTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.Write32BitControlTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.Write8BitHardwareOptionsTrsCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.trs_commands.WriteControlEngageTrsCommand

/**
 * The TRS command that writes value to this parameter of the pedal with productId, by its send
 * type. Send types without a TRS command throw.
 */
internal fun getParametricTrsSendCommand(
    parametricSendInfo: ParametricSendInfo,
    sendAll: SendAllInfo,
    value: Int,
    productId: Int,
): PedalCommand {
    // This is truncated to one byte, so indices past 127 wrap the same way as in
    // getParametricSendCommand.
    val controlIndex = parametricSendInfo.index.toByte()
    // This defaults to 0 when absent, and only the 16-bit SA250 command below takes it.
    val arrayIndex = parametricSendInfo.arrayParameterIndex ?: 0
    return when (parametricSendInfo.sendType) {
        SendType.CONTROL_16BIT -> Write16BitControlTrsCommand(productId, controlIndex, value)
        SendType.CONTROL_16BIT_SA250_251_248_249 -> Write16BitControlSa250_251_252TrsCommand(productId, controlIndex, value, arrayIndex)
        SendType.CONTROL_16BIT_SA270_EQ_LEVEL -> Write16BitControlSa270EqLevelTrsCommand(productId, controlIndex, value)
        // No array index is passed for the 32-bit type.
        SendType.CONTROL_32BIT_SA250_251_248_249 -> Write32BitControlTrsCommand(productId, controlIndex, value)
        // The raw value goes through here, whereas the non-TRS path first reduces it to a Boolean.
        SendType.ENGAGE_SA263 -> WriteControlEngageTrsCommand(productId, controlIndex, value)
        // Hardware options use separate 8-bit and 16-bit commands, chosen by send type alone and
        // not by productId.
        SendType.HARDWARE_8BIT -> Write8BitHardwareOptionsTrsCommand(productId, controlIndex, value)
        SendType.HARDWARE_16BIT -> Write16BitHardwareOptionsTrsCommand(productId, controlIndex, value)
        else -> throw IllegalArgumentException("No TRS command for send type ${parametricSendInfo.sendType}")
    }
}
