/*
 * Mutable description of firmware configuration data: integer indices plus the FileFormat of its
 * data.
 */
package com.fentatec.neuromultiplatform.domain.entities.firmware

import com.fentatec.neuromultiplatform.infrastructure.communication.FileFormat
import kotlinx.collections.immutable.ImmutableList

data class ConfigFirmwareData(
    var locationIndex: Int,
    var sizeIndex: Int,
    var dspAddressIndex: Int,
    var nameIndex: Int,
    var isSetConfigSizeNeeded: Boolean = false,
    var params: ImmutableList<FirmwareParam>? = null,
    var dataIndex: Int,
    var dataFormat: FileFormat
)
