/*
 * Mutable record describing firmware knob-assignment data: an optional parameter list, a settings
 * flag, and where and how the data is read.
 */
package com.fentatec.neuromultiplatform.domain.entities.firmware

import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat
import kotlinx.collections.immutable.ImmutableList

/**
 * Only dataIndex and dataFormat have no defaults, so each instance must supply both.
 */
data class KnobAssignFirmwareData(
    var is262Settings: Boolean = false,
    var params: ImmutableList<FirmwareParam>? = null,
    var dataIndex: Int,
    var dataFormat: FileFormat
)
