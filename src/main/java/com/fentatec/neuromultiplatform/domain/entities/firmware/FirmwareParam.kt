/*
 * Mutable description of one firmware parameter: source index, name and two type classifications.
 */
package com.fentatec.neuromultiplatform.domain.entities.firmware

data class FirmwareParam(
    var sourceIndex: Int,
    var name: String,
    var paramType: FirmwareParamType,
    var namedType: FirmwareNamedType

)
