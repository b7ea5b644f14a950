/*
 * Models the ways of reading a pedal's hardware options. Each variant holds a length and response
 * offset given by the caller and builds its own read command. Callers choose a variant, then call
 * getReadCommand to get the command to send.
 */
package com.fentatec.neuromultiplatform.domain.entities

import com.fentatec.neuromultiplatform.infrastructure.communication.command.PedalCommand
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadHardwareOptionSa164Command
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadHardwareOptionsSa24xSa270Command
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadHardwareOptionsSa250Command
import com.fentatec.neuromultiplatform.infrastructure.communication.command.ReadHardwareOptionsSa26xCommand

sealed interface HardwareOptionsReadCommandType {
    val length: Int
    val responseOffset: Int

    /**
     * Builds a new command on each call. Sa26x is the only variant whose command depends on its
     * properties.
     */
    fun getReadCommand(): PedalCommand

    class Sa250(
        override val length: Int,
        override val responseOffset: Int
    ) : HardwareOptionsReadCommandType {
        override fun getReadCommand(): PedalCommand = ReadHardwareOptionsSa250Command()
    }

    class Sa26x(
        override val length: Int,
        override val responseOffset: Int
    ) : HardwareOptionsReadCommandType {
        /**
         * Passes 0 and length, so length 16 gives ReadHardwareOptionsSa26xCommand(0, 16). The
         * other variants ignore length when they build their command.
         */
        override fun getReadCommand(): PedalCommand =
            ReadHardwareOptionsSa26xCommand(0, length)
    }

    class Sa24xSa270(
        override val length: Int,
        override val responseOffset: Int
    ) : HardwareOptionsReadCommandType {
        override fun getReadCommand(): PedalCommand = ReadHardwareOptionsSa24xSa270Command()
    }

    class Sa164(
        override val length: Int,
        override val responseOffset: Int
    ) : HardwareOptionsReadCommandType {
        override fun getReadCommand(): PedalCommand = ReadHardwareOptionSa164Command()
    }
}
